/*
 * Drives the uploader end to end. Each test builds a fresh MainFrame on the event thread, acts on
 * its AWT buttons, text fields and file chooser by calling their listeners directly, then polls
 * tables and labels until the background jobs have answered. One Portal instance serves all tests,
 * with uploads landing under target/ftp. Static state in MainFrame and globalVars.gloVar carries
 * over between tests. The helpers at the end find components by type and button label, read
 * private fields by reflection and wait up to about 20 seconds for a condition.
 */
package cu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import portal.Portal;

// The jobs through the program's own classes, against the portal stand-in (stubs/portal/Portal.java).
public class MainFrameTest {

	static final File FTP = new File("target/ftp");
	/**
	 * The power test expects the shutdown command line to be written to this file.
	 */
	static final File POWER_LOG = new File("/tmp/uploader-power.log");
	MainFrame frame;

	@BeforeClass
	public static void startPortal() throws Exception {
		// Portal.start returns at once when its root is already set, so the servers start only
		// once.
		Portal.start(FTP);
	}

	@Before
	public void openWindow() throws Exception {
		// invokeAndWait makes sure frame is built and showing before the test body runs.
		EventQueue.invokeAndWait(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
		});
	}

	@After
	public void closeWindows() throws Exception {
		// the code field loses focus on closing: no lookup may run into the next test
		field("folder").setText("");
		// Disposes every window a test left open, file choosers and password dialogs included, so
		// none is still showing in the next test.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	// the main window is built with its table models, the progress renderer and its images
	@Test
	public void mainWindowOpens() throws Exception {
		assertTrue(frame.isShowing());
		assertTrue(frame.dtm instanceof UploadListModel);
		assertTrue(frame.dtmMyThemes instanceof MyThemesModel);
		assertEquals(5, frame.table.getColumnCount());
		// Column 2 is the status column, drawn as a bar.
		assertTrue(frame.table.getColumnModel().getColumn(2).getCellRenderer() instanceof ProgressCellRenderer);
		assertNotNull(frame.getIconImage());
		for (String image : new String[] { "logo", "favicon_upload", "favicon_upload_progress", "locked_closed",
				"locked_key", "locked_open" }) {
			// Each image is loaded from the classpath root; the image name is the assertion
			// message when one fails to load.
			assertTrue(image, new ImageIcon(MainFrame.class.getResource("/" + image + ".png")).getIconWidth() > 0);
		}
	}

	// a version older than the portal's disables Upload; the same version changes nothing
	@Test
	public void versionCheck() {
		// run() is called on the test thread, so the check has finished when it returns. With the
		// program's own version, Upload must stay enabled.
		new loadVersion(MainFrame.lblStatus, MainFrame.version, MainFrame.btnUpload).run();
		assertTrue(MainFrame.btnUpload.isEnabled());
		// "1.4" differs from the portal's "1.5", so the notice appears and Upload is disabled.
		new loadVersion(MainFrame.lblStatus, "1.4", MainFrame.btnUpload).run();
		assertEquals("Neue Version 1.5 verf\u00fcgbar - bitte zuerst aktualisieren", MainFrame.lblStatus.getText());
		assertFalse(MainFrame.btnUpload.isEnabled());
	}

	// the code field loses focus, the theme is looked up
	@Test
	public void themeLookup() throws Exception {
		lookUp("4711", "Sommerfest");
		assertEquals("4711", globalVars.gloVar.getFolder());
		assertEquals("OK", globalVars.gloVar.getAllowUpload());
		// 4712 is a theme whose upload the lookup refuses without its password.
		lookUp("4712", "Gr\u00fcnkohl-Essen");
		assertEquals("NOTOK", globalVars.gloVar.getAllowUpload());
	}

	// the chosen files fill the table, one row each with thumbnail, name, status 0, volume 0, empty comment
	@Test
	public void chooseFiles() throws Exception {
		File photo = new File("target/pics/foto.png");
		// A real 120x90 PNG is needed so a thumbnail can be made; the text file still gets a row.
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		photo.getParentFile().mkdirs();
		ImageIO.write(image, "png", photo);
		choose(photo, file("notiz.txt", 10));
		// The thumbnail is scaled to 70 pixels wide.
		assertEquals(70, ((ImageIcon) frame.dtm.getValueAt(0, 0)).getIconWidth());
		assertEquals("foto.png", frame.dtm.getValueAt(0, 1));
		assertEquals("notiz.txt", frame.dtm.getValueAt(1, 1));
		// Status is the String "0", volume the Integer 0 and the comment empty; assertArrayEquals
		// compares these types too.
		assertArrayEquals(new Object[] { "0", 0, "" }, new Object[] { frame.dtm.getValueAt(1, 2),
				frame.dtm.getValueAt(1, 3), frame.dtm.getValueAt(1, 4) });
	}

	// Upload's own checks: before any lookup it reports instead of throwing; an empty name is refused
	@Test
	public void uploadChecks() throws Exception {
		// A fresh globalVars has no permission from an earlier lookup, and Upload must then report
		// the password message instead of throwing.
		globalVars.gloVar = new globalVars();
		click(frame, "Upload");
		assertEquals("Falsches Passwort f\u00fcr Upload in dieses Thema", MainFrame.lblStatus.getText());
		lookUp("4711", "Sommerfest");
		// After an allowed lookup, the empty user name is the next check that fails.
		click(frame, "Upload");
		assertEquals("Bitte gib Deinen Namen zum Upload an", MainFrame.lblStatus.getText());
	}

	// two files go by FTP to /<code>/<name>/<file name without spaces and umlauts>, their rows reach 100%
	@Test
	public void uploadSendsFilesByFtp() throws Exception {
		// The space and the Ü must be turned into "Uber-mich.jpg" on the server.
		File a = file("\u00dcber mich.jpg", 300000);
		File b = file("b.jpg", 5000);
		File arrived = new File(FTP, "4711/Tester/Uber-mich.jpg");
		// Deleted first, so a file from an earlier run cannot satisfy the length wait.
		arrived.delete();
		lookUp("4711", "Sommerfest");
		field("userName").setText("Tester");
		choose(a, b);
		click(frame, "Upload");
		waitFor("upload done", () -> "Fertig, Programm kann geschlossen werden".equals(frame.lblRemaining.getText()));
		// The bytes are compared only once the full length has arrived.
		waitFor("file arrived", () -> arrived.length() == a.length());
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(arrived.toPath()));
		assertEquals(b.length(), new File(FTP, "4711/Tester/b.jpg").length());
		// Rows follow the order of the files given to choose.
		assertEquals("100%", frame.dtm.getValueAt(0, 2));
		assertEquals("100%", frame.dtm.getValueAt(1, 2));
	}

	// after the upload the portal registers the file with the comment of its row
	@Test
	public void postProcessingSendsComment() throws Exception {
		lookUp("4711", "Sommerfest");
		field("userName").setText("Tester");
		choose(file("c.jpg", 2000));
		// Column 4 is the only editable one; the "&" checks that the comment survives the query
		// string.
		frame.dtm.setValueAt("Am Strand & im Meer", 0, 4);
		click(frame, "Upload");
		waitFor("post-processing", () -> MainFrame.lblStatus.getText().equals("Nachbearbeitung c.jpg: OK"));
		assertEquals("Am Strand & im Meer", Portal.comments.get("/4711/Tester/c.jpg"));
	}

	// "Abbrechen" stops the upload threads and removes their rows, also those of a second upload
	@Test
	public void cancelStopsUpload() throws Exception {
		// 64 << 20 is 67,108,864 bytes, large enough that the upload is still running when it is
		// cancelled.
		File big = file("gross.jpg", 64 << 20);
		lookUp("4711", "Sommerfest");
		field("userName").setText("Tester");
		choose(big);
		click(frame, "Upload");
		// The status leaves "0" once the first progress is reported.
		waitFor("upload under way", () -> !"0".equals(frame.dtm.getValueAt(0, 2)));
		click(frame, "Abbrechen");
		// The label and the rows are checked right after the click, since the handler ran inside
		// invokeAndWait.
		assertEquals("Upload vom Benutzer abgebrochen", MainFrame.lblStatus.getText());
		assertEquals(0, frame.dtm.getRowCount());
		File arrived = new File(FTP, "4711/Tester/gross.jpg");
		// Two samples 500 ms apart; equal lengths show that no more bytes arrive after the stop.
		Thread.sleep(500);
		long length = arrived.length();
		Thread.sleep(500);
		assertEquals("no more bytes after the stop", length, arrived.length());
		assertTrue(length < big.length());
		// A second run checks that cancelling works again with the new upload's threads.
		choose(big);
		click(frame, "Upload");
		waitFor("second upload under way", () -> !"0".equals(frame.dtm.getValueAt(0, 2)));
		click(frame, "Abbrechen");
		assertEquals(0, frame.dtm.getRowCount());
	}

	// Upload into a protected theme asks for its password; only the right one allows the upload,
	// a wrong one with "#" too; an unreachable portal closes the dialog and refuses
	@Test
	public void uploadPassword() throws Exception {
		lookUp("4712", "Gr\u00fcnkohl-Essen");
		field("userName").setText("Tester");
		enterUploadPassword("falsch");
		assertEquals("Falsches Passwort f\u00fcr Upload in dieses Thema", MainFrame.lblStatus.getText());
		assertEquals("NOTOK", globalVars.gloVar.getAllowUpload());
		// The right password followed by "#1" must also be refused, so "#" must not cut the value
		// short.
		enterUploadPassword("sommer24#1");
		assertEquals("NOTOK", globalVars.gloVar.getAllowUpload());
		// Points the JDK's HTTP proxy at local port 9, so requests to the portal host fail to
		// connect.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			enterUploadPassword("sommer24");
		} finally {
			// Cleared in finally, so later requests reach the portal even if this step fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("NOTOK", globalVars.gloVar.getAllowUpload());
		// After the failed check no password dialog may still be showing.
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof enterUploadPassword && w.isShowing());
		}
		enterUploadPassword("sommer24");
		assertEquals("OK", globalVars.gloVar.getAllowUpload());
	}

	// "Login" shows the login part; a wrong password is refused, also one with "#", the right one lists my themes
	@Test
	public void loginListsMyThemes() throws Exception {
		click(frame, "Login");
		// Showing the login part widens the window to 1020 pixels.
		assertEquals(1020, frame.getWidth());
		login("falsch");
		waitFor("refusal", () -> MainFrame.lblStatus.getText().equals("Login: Login-Kennung oder Passwort falsch"));
		// The label is reset, so the second wait cannot be met by the first refusal.
		MainFrame.lblStatus.setText("");
		login("sommer24#1");
		waitFor("refusal", () -> MainFrame.lblStatus.getText().equals("Login: Login-Kennung oder Passwort falsch"));
		login("sommer24");
		assertEquals("Login: OK", MainFrame.lblStatus.getText());
		assertEquals("Gr\u00fcnkohl-Essen", frame.dtmMyThemes.getValueAt(1, 0));
		assertEquals("4712", frame.dtmMyThemes.getValueAt(1, 2));
		// Rows 0 to 2 carry the three lock images, one per access setting.
		assertIcon("locked_open", 0);
		assertIcon("locked_key", 1);
		assertIcon("locked_closed", 2);
	}

	// a click on one of my themes takes it over; the list still reloads whole after that
	@Test
	public void pickMyTheme() throws Exception {
		login("sommer24");
		int before = frame.dtmMyThemes.getRowCount();
		// Selecting on the event thread fires the table's selection listener as a user click
		// would.
		EventQueue.invokeAndWait(() -> frame.tableMy.setRowSelectionInterval(1, 1));
		waitFor("picked theme", () -> frame.lbThema.getText().equals("Thema: Gr\u00fcnkohl-Essen"));
		assertEquals("4712", field("folder").getText());
		assertEquals("anna", field("userName").getText());
		frame.newThema.setText("Ostern");
		click(frame, "Erstellen");
		// Creating a theme after the pick must still reload the full list, with the new theme
		// appended last.
		waitFor("reloaded list", () -> frame.dtmMyThemes.getRowCount() == before + 1);
		assertEquals("Ostern", frame.dtmMyThemes.getValueAt(before, 0));
	}

	// a created theme is stored and the list reloads with it; a refusal shows on the label
	@Test
	public void createTheme() throws Exception {
		login("sommer24");
		int before = frame.dtmMyThemes.getRowCount();
		frame.newThema.setText("Hochzeit M\u00fcller");
		// A password-protected theme must show the key lock.
		frame.choiceView.select("Passwortgesch\u00fctzt");
		click(frame, "Erstellen");
		waitFor("reloaded list", () -> frame.dtmMyThemes.getRowCount() == before + 1);
		assertEquals("Hochzeit M\u00fcller", frame.dtmMyThemes.getValueAt(before, 0));
		assertIcon("locked_key", before);
		// A blank name is trimmed to empty by the portal and refused.
		frame.newThema.setText(" ");
		click(frame, "Erstellen");
		waitFor("refusal", () -> MainFrame.lblStatus.getText().equals("Bitte gib einen Namen fuer das Thema an"));
	}

	// when all is done, "Ausschalten" runs the shutdown command
	@Test
	public void powerCommandWhenAllIsDone() throws Exception {
		// An old log is deleted, so the wait cannot be met by an earlier run.
		POWER_LOG.delete();
		frame.choice.select("Ausschalten");
		// An empty file array, as if every upload had already finished.
		new loadStatus(new File[0], MainFrame.lblStatus, frame.dtm, frame, frame.threads, frame.lblRemaining, frame.choice).run();
		waitFor("power log", () -> POWER_LOG.exists() && POWER_LOG.length() > 0);
		assertEquals("shutdown.exe -s -t 00", Files.readAllLines(POWER_LOG.toPath()).get(0));
	}

	/**
	 * Sets the code and calls each focus listener's focusLost directly on the event thread, then
	 * waits for the theme name on the label.
	 */
	void lookUp(String code, String thema) throws Exception {
		TextField folder = field("folder");
		EventQueue.invokeAndWait(() -> {
			folder.setText(code);
			for (FocusListener l : folder.getFocusListeners()) {
				l.focusLost(new FocusEvent(folder, FocusEvent.FOCUS_LOST));
			}
		});
		waitFor("theme " + code, () -> frame.lbThema.getText().equals("Thema: " + thema));
	}

	/**
	 * My themes are cleared first, so the row-count wait sees only this login's rows; only the
	 * right password waits for them.
	 */
	void login(String pw) throws Exception {
		frame.textLogin.setText("anna");
		frame.textPW.setText(pw);
		frame.dtmMyThemes.setRowCount(0);
		click(frame, "OK");
		if (pw.equals("sommer24")) {
			waitFor("my themes", () -> frame.dtmMyThemes.getRowCount() >= 3);
		}
	}

	/**
	 * Types the password into each showing password dialog and presses Weiter; if no dialog is
	 * showing, nothing is typed.
	 */
	void enterUploadPassword(String pw) throws Exception {
		click(frame, "Upload");
		for (Window w : Window.getWindows()) {
			if (w instanceof enterUploadPassword && w.isShowing()) {
				((enterUploadPassword) w).uploadPW.setText(pw);
				click(w, "Weiter");
			}
		}
	}

	// picks the files in the chooser that "Datei(en) auswählen" opens
	void choose(File... files) throws Exception {
		// The press goes through invokeLater, so the test thread is not held while the chooser is
		// open and can look for it.
		EventQueue.invokeLater(() -> press(find(frame, Button.class, "Datei(en) ausw\u00e4hlen")));
		// A one-element array lets the lambda hand the found chooser back.
		JFileChooser[] chooser = new JFileChooser[1];
		waitFor("file chooser", () -> {
			for (Window w : Window.getWindows()) {
				chooser[0] = w.isShowing() ? find(w, JFileChooser.class, null) : null;
				if (chooser[0] != null) {
					return true;
				}
			}
			return false;
		});
		EventQueue.invokeAndWait(() -> {
			chooser[0].setSelectedFiles(files);
			chooser[0].approveSelection();
		});
		// Expects the table to have been empty, with one row added per file.
		waitFor("rows", () -> frame.dtm.getRowCount() == files.length);
	}

	void assertIcon(String image, int row) {
		// ImageIcon built from a URL keeps that URL as its description, so the file name
		// identifies the image.
		assertTrue(((ImageIcon) frame.dtmMyThemes.getValueAt(row, 1)).getDescription().endsWith("/" + image + ".png"));
	}

	static File file(String name, int size) throws Exception {
		File dir = new File("target/pics");
		dir.mkdirs();
		byte[] bytes = new byte[size];
		// Random is seeded with the size, so a file of a given size has the same content on every
		// run.
		new Random(size).nextBytes(bytes);
		return Files.write(new File(dir, name).toPath(), bytes).toFile();
	}

	TextField field(String name) throws Exception {
		// The field is private in MainFrame, so it is read by reflection.
		Field f = MainFrame.class.getDeclaredField(name);
		f.setAccessible(true);
		return (TextField) f.get(frame);
	}

	static void click(Container in, String label) throws Exception {
		EventQueue.invokeAndWait(() -> press(find(in, Button.class, label)));
	}

	/**
	 * Calls the listeners directly instead of posting an event, so a disabled button still fires
	 * here.
	 */
	static void press(Button b) {
		for (ActionListener l : b.getActionListeners()) {
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
		}
	}

	/**
	 * Depth-first search that returns the first match. A non-null label is read through a Button
	 * cast, so it only works when looking for buttons.
	 */
	static <T extends Component> T find(Container in, Class<T> type, String label) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (label == null || label.equals(((Button) c).getLabel()))) {
				return type.cast(c);
			}
			T inside = c instanceof Container ? find((Container) c, type, label) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times every 20 ms, about 20 seconds, then asserts once more so a
		// timeout fails with the given text.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue("waited in vain for " + what, done.getAsBoolean());
	}
}

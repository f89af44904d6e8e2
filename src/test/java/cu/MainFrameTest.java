package cu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.ImageIcon;

import org.junit.After;
import org.junit.Test;

public class MainFrameTest {

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	// J1: the main window is built with its table models, the progress renderer and its images
	@Test
	public void mainWindowOpens() throws Exception {
		MainFrame[] frame = new MainFrame[1];
		EventQueue.invokeAndWait(() -> {
			frame[0] = new MainFrame();
			frame[0].setVisible(true);
		});
		MainFrame f = frame[0];
		assertTrue(f.isShowing());
		assertTrue(f.dtm instanceof UploadListModel);
		assertTrue(f.dtmMyThemes instanceof MyThemesModel);
		assertEquals(5, f.table.getColumnCount());
		assertTrue(f.table.getColumnModel().getColumn(2).getCellRenderer() instanceof ProgressCellRenderer);
		assertNotNull(f.getIconImage());
		for (String image : new String[] { "logo", "favicon_upload", "favicon_upload_progress", "locked_closed",
				"locked_key", "locked_open" }) {
			assertTrue(image, new ImageIcon(MainFrame.class.getResource("/" + image + ".png")).getIconWidth() > 0);
		}
	}
}

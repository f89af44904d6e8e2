/*
 * Builds a fixed-size Swing window for picking files, checking an upload code and user name, and
 * handing the upload to worker threads, plus a right-hand panel for logging in and creating
 * themes. Choosing files fills dtm with one row per file and stores the files in files. Upload
 * checks the inputs and the shared globalVars upload flag, creates one load thread per file and
 * passes that list to a loadStatus thread, while Abbrechen stops the listed threads. Network work
 * runs in Runnables started on new threads, which receive the labels, button and table models they
 * update.
 */
package cu;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class MainFrame extends JFrame {

	public JPanel contentPane;
	/**
	 * Static so that the static main method can hand it to loadVersion; it is only non-null after
	 * a MainFrame has been constructed.
	 */
	public static Label lblStatus;
	public JList list;
	public DefaultListModel model;
	public JTable table;
	public JTable tableMy;
	/**
	 * Holds one row per chosen file in the column order Image, Datei, Status, Volumen, Kommentar;
	 * row i belongs to files[i], and load receives that index i.
	 */
	public DefaultTableModel dtm=new UploadListModel(0, 0);
	public DefaultTableModel dtmMyThemes=new MyThemesModel(0, 0);
	/**
	 * Set by the file chooser and set to null by Abbrechen; the Upload loop reads its length, so a
	 * null value ends up in the "no files selected" branch.
	 */
	public File[] files;
	private TextField folder;
	private JLabel lblDeinName;
	private TextField userName;
	public JProgressBar pbStatus;
	public String err = "OK";
	  public Label lbThema;
    public MainFrame frame;
    public Button btnAbbruch;
    public Button btnDateiAuswahl;
    /**
     * Static for the same reason as lblStatus: main passes it to loadVersion after the frame
     * exists.
     */
    public static Button btnUpload;
    /**
     * Threads of the most recent Upload click only; Abbrechen walks this list, so it is cleared
     * before each new upload.
     */
    public List<Thread> threads= new ArrayList<Thread>();
    public JScrollPane scrollPane;
    public JScrollPane scrollPaneMy;
    private JScrollPane scrollPane_1;
    public Label lblRemaining;
    public Choice choice;
    public static String version="1.5";
    private Label lblWennFertig;
    /**
     * Passed to every loadThema lookup; it starts empty and is not reassigned within this class.
     */
    public String pw="";
    public JScrollPane panel1;
   public JScrollPane panel2;
   public Choice choiceUpload;
   public Choice choiceView;
   public TextField newThema;
   TextField textLogin;
   TextField textPW;
   public Checkbox cbNachbearbeitung;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
				
		           
		        	String nativeLF = UIManager.getSystemLookAndFeelClassName();
	            	// If the native look and feel cannot be set, the exception is swallowed and
	            	// the default look and feel stays in place.
	            	try {
						UIManager.setLookAndFeel(nativeLF);
					} catch (InstantiationException | ClassNotFoundException
							| UnsupportedLookAndFeelException | IllegalAccessException e) {			
					}
	            	MainFrame frame = new MainFrame();
					
					frame.setVisible(true);			
					
					
					// Must run after new MainFrame(), because lblStatus and btnUpload are only
					// assigned in the constructor.
					Thread t = new Thread(new loadVersion(lblStatus,version, btnUpload));
					t.start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MainFrame() {		
		setBackground(UIManager.getColor("activeCaption"));		
		setResizable(false);  
		setIconImage(Toolkit.getDefaultToolkit().getImage(MainFrame.class.getResource("/favicon_upload.png")));
		setForeground(new Color(95, 158, 160));
		setTitle("FOTOBOX Uploader");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 637, 503);
		contentPane = new JPanel();
        contentPane.setBackground(new Color(0, 153, 204));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		btnUpload = new Button("Upload");
		
		btnUpload.setBounds(536, 335, 70, 27);
		btnUpload.setActionCommand("Upload");		
		btnUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				err = "OK";
				// Commits a cell that is still being edited, for example a typed comment, into dtm
				// before the upload reads the rows.
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
				System.out.println("Name >" + userName.getText() + "<");
				
				// Each failing check overwrites err, so the last failure wins: with both code and
				// name empty, the name message is shown, and a refused upload flag beats both.
				if (folder.getText().length() < 2) {
					
					err = "Kein Fotobox-Code eingegeben (kein Upload m\u00f6glich)";
				}
				if (userName.getText().length() < 2) {
					err = "Bitte gib Deinen Namen zum Upload an";
				}

				System.out.println("ERR " + err);
				System.out.println("Name >" + userName.getText() + "<");				
				System.out.println("globale <" + globalVars.gloVar.getAllowUpload() + ">");	
				// Besides blocking this click, starts enterUploadPassword on its own thread;
				// nothing is uploaded now, and the user has to click Upload again afterwards.
				if (!globalVars.gloVar.getAllowUpload().equals("OK")){
					err = "Falsches Passwort f\u00fcr Upload in dieses Thema";
					Thread pwFrame = new Thread(new enterUploadPassword());
					pwFrame.start();
				}
				
				if (err == "OK") {
					// only the threads of this upload: "Abbrechen" removes one row for each
					threads.clear();

					// When files is null, files.length throws, the catch shows the "no files"
					// message, and the loadStatus thread below is still started.
					try{
					
					for (int i = 0; i <= files.length-1; i++) {
						
						
				        // The load threads are created here but not started; they reach loadStatus
				        // through the threads list. Each one carries its row index i and the
				        // post-processing checkbox.
				        Thread l = new Thread(new load(files[i].getAbsolutePath(),files[i].getName(), folder.getText(),  userName.getText(), lblStatus,i,dtm,cbNachbearbeitung));
						threads.add(l);						
					}
					
				  
					}catch(Exception ex){
						lblStatus.setText("Keine Dateien zum Upload ausgewählt");
					}
					
					// loadStatus gets everything it needs to drive and report the upload: the
					// files, both status labels, the row model, the unstarted thread list and the
					// after-finish choice.
					Thread m = new Thread(new loadStatus(files,lblStatus,dtm, frame,threads,lblRemaining,choice));				
					m.start();
				} else {
					lblStatus.setText(err);

				}
			}

		});
		// With a null layout every component is placed by setBounds in absolute pixels, so moving
		// one element means adjusting coordinates by hand.
		contentPane.setLayout(null);
		contentPane.add(btnUpload);
		
			
		lblStatus=new Label("Status");
		lblStatus.setForeground(Color.WHITE);
		
		lblStatus.setBackground(new Color(0, 153, 204));
		lblStatus.setBounds(10, 416, 414, 22);
		contentPane.add(lblStatus);
		btnDateiAuswahl = new Button("Datei(en) auswählen");
		btnDateiAuswahl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			
				// Empties the table before a new selection by removing the first row once per
				// existing row; setRowCount(0) afterwards makes sure nothing is left.
				int rowCount = dtm.getRowCount();
				for(int i = rowCount - 1; i >= 0; i--) {
					try{
				  dtm.removeRow(0);
					}catch(Exception ex){
						System.out.println("Keine weitere Zeile gefunden zum entfernen aus dtm"); 
					}
				}
				dtm.setRowCount(0);
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				chooser.setMultiSelectionEnabled(true);
				// The dialog result is not checked; files takes whatever the chooser reports as
				// selected.
				chooser.showOpenDialog(null);
				files = chooser.getSelectedFiles();
				
				for (int i=0; i<=files.length -1;i++){
					// Each path is loaded as an image and scaled to a 70×70 thumbnail for the
					// Image column; directories and non-image files still get a row.
					ImageIcon thumb = new ImageIcon(files[i].getPath());
					   Image img = thumb.getImage();  // transform it 
					    Image newimg = img.getScaledInstance(70, 70,  Image.SCALE_SMOOTH); // scale it the smooth way 
					    ImageIcon newIcon = new ImageIcon( newimg );
					    
					    // New rows start with Status "0", Volumen 0 and an empty comment.
					    dtm.addRow(new Object[]{newIcon,files[i].getName(),"0",0,""});
				}											
			}
		});
		btnDateiAuswahl.setBounds(10, 335, 192, 27);
		contentPane.add(btnDateiAuswahl);		
		
		table = new JTable();	
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(true);
		table.setBorder(null);
		table.setBounds(10,119, 600, 200);
		table.setRowHeight(50);
		    TableColumn column = null;
		  		 
		    String[] header = { "Image","Datei", "Status", "Volumen", "Kommentar" };   
		    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			dtm.setColumnIdentifiers(header);
			table.setModel(dtm);			
			 // The scroll pane gets the same bounds as the table and is the component added to the
			 // window.
			 scrollPane = JTable.createScrollPaneForTable(table);
			scrollPane.setAutoscrolls(true);
			scrollPane.setViewportView(table);			
			scrollPane.setBounds(10,119, 600, 200);
					 column = table.getColumnModel().getColumn(1);
	   column.setPreferredWidth(120);
	   column = table.getColumnModel().getColumn(2);
	   column.setPreferredWidth(150);
       column = table.getColumnModel().getColumn(4);
	   column.setPreferredWidth(280);     
	   // The Status column (index 2) is drawn by ProgressCellRenderer instead of as plain text.
	   table.getColumnModel().getColumn(2).setCellRenderer(new ProgressCellRenderer());
		contentPane.add(scrollPane);				
		JLabel lblIhrCounocode = new JLabel("FOTOBOX-Code");
		lblIhrCounocode.setForeground(SystemColor.text);
		lblIhrCounocode.setBackground(new Color(0, 153, 204));
		lblIhrCounocode.setFont(new Font("Arial", Font.PLAIN, 15));
		lblIhrCounocode.setBounds(308, 16, 123, 27);
		contentPane.add(lblIhrCounocode);
		folder = new TextField();		 
		folder.setFont(new Font("Arial", Font.PLAIN, 15));
		folder.setBounds(441, 16, 165, 27);
		contentPane.add(folder);
		folder.setColumns(10);
		folder.addFocusListener(new FocusListener() {
	        @Override
	        public void focusGained(FocusEvent e) {
	               
	        }
	        @Override
	        public void focusLost(FocusEvent e) {
	        System.out.println("Lost Focus --> Suche jetzt nach dem Thema");
	                // Leaving the code field with non-empty text starts a loadThema lookup on a
	                // new thread, passing the theme label, the code, the upload button and pw.
	                if (folder.getText().length()>0){
	              	  Thread t = new Thread(new loadThema(lbThema, folder.getText(),btnUpload,pw));
	        			t.start();
	                }
	                
	        }
	    });
		lblDeinName = new JLabel("Dein Name");
		lblDeinName.setForeground(SystemColor.text);
		lblDeinName.setBackground(new Color(0, 153, 204));
		lblDeinName.setFont(new Font("Arial", Font.PLAIN, 15));
		lblDeinName.setBounds(308, 54, 123, 27);
		contentPane.add(lblDeinName);
		userName=new TextField();
		userName.setFont(new Font("Arial", Font.PLAIN, 15));
		userName.setColumns(10);
        userName.setBounds(441, 54, 165, 27);
		contentPane.add(userName);
		
		JLabel lblLogo = new JLabel("");
		lblLogo.setIcon(new ImageIcon(MainFrame.class.getResource("/logo.png")));
		lblLogo.setBounds(10, 19, 250, 57);
		contentPane.add(lblLogo);
		
		lbThema=new Label("Thema");
        lbThema.setForeground(SystemColor.text);
		lbThema.setBackground(new Color(0, 153, 204));
		lbThema.setFont(new Font("Arial", Font.PLAIN, 15));
		lbThema.setBounds(10, 87, 431, 26);
		contentPane.add(lbThema);
		
		btnAbbruch = new Button("Abbrechen");
		btnAbbruch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			
				System.out.println("------------------- Versuche abzubrechen ..." + threads.size());
				// Stops every thread of the last upload and removes one row from the top for each;
				// with 3 files, 3 threads are stopped and rows 0–2 are removed.
				for (Thread thread : threads) {

					thread.stop();
					dtm.removeRow(0);
				}
				
				// With files null, a later Upload click reports that no files are selected until
				// new files are chosen.
				files = null;

				lblStatus.setText("Upload vom Benutzer abgebrochen");
				
				}
			});
		btnAbbruch.setBounds(451, 335, 70, 27);
		
		contentPane.add(btnAbbruch);
		
		Label ver = new Label("Copyright FOTOBOX, Ver " + version);
		ver.setAlignment( Label.RIGHT );
		ver.setFont(new Font("Arial", Font.PLAIN, 9));
		ver.setForeground(Color.WHITE);
		
		ver.setBounds(488, 444, 118, 22);
		contentPane.add(ver);
		
		lblRemaining = new Label("");
		lblRemaining.setForeground(Color.WHITE);
		lblRemaining.setBackground(new Color(0, 153, 204));
		
		lblRemaining.setBounds(10, 444, 414, 22);
		contentPane.add(lblRemaining);
		
		lblWennFertig = new Label("Wenn alles fertig:");
		lblWennFertig.setForeground(Color.WHITE);
		lblWennFertig.setBounds(10, 380, 93, 22);
		contentPane.add(lblWennFertig);
		
		// The list of actions to run when everything is finished; the Choice itself is passed to
		// loadStatus, which reads the selection.
		choice = new Choice();
		choice.setBounds(109, 380, 93, 20);
		choice.setBackground(Color.WHITE);
		choice.setForeground(new Color(0, 153, 204));
		choice.addItem("Nichts machen");
		choice.addItem("Standby");
		choice.addItem("Hibernate");
		choice.addItem("Lockoff");
		choice.addItem("Neustart");
		choice.addItem("Ausschalten");
		choice.addItem("Ruhemodus (ohne R\u00fcckfrage)");
		contentPane.add(choice);
		
		
		Button btnLoginAnzeigen = new Button("Login");
				
				btnLoginAnzeigen.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Widens the window from 637 to 1020 pixels, which brings the login and
						// theme controls placed at x 653 and beyond into view.
						setBounds(100, 100, 1020, 503);
					}});
				
				
		btnLoginAnzeigen.setBounds(536, 87, 70, 27);
		contentPane.add(btnLoginAnzeigen);
		
		textLogin= new TextField();
		 
		textLogin.setBounds(765, 16, 165, 27);
		contentPane.add(textLogin);
		
		JLabel lblLoginKennung = new JLabel("Login-Kennung");
		lblLoginKennung.setForeground(Color.WHITE);
		lblLoginKennung.setFont(new Font("Arial", Font.PLAIN, 15));
		lblLoginKennung.setBackground(new Color(0, 153, 204));
		lblLoginKennung.setBounds(653, 16, 102, 27);
		contentPane.add(lblLoginKennung);
		
		JLabel lblPasswort = new JLabel("Passwort");
		lblPasswort.setForeground(Color.WHITE);
		lblPasswort.setFont(new Font("Arial", Font.PLAIN, 15));
		lblPasswort.setBackground(new Color(0, 153, 204));
		lblPasswort.setBounds(653, 54, 102, 27);
		contentPane.add(lblPasswort);
		
		textPW = new TextField();
		// Both calls set '*' as the echo character, so the password is masked.
		textPW.setEchoChar('*');
		textPW.setEchoCharacter('*');
		textPW.setBounds(765, 54, 165, 27);
		contentPane.add(textPW);
		
		Button btnLogin = new Button("OK");
		
		btnLogin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			
				// loadLogin gets the typed login and password and fills dtmMyThemes, the model
				// behind the "Meine Themen" table.
				Thread t = new Thread(new loadLogin(lblStatus, textLogin.getText(), textPW.getText(), dtmMyThemes));
				t.start();
				
				}
			});
		btnLogin.setBounds(936, 55, 56, 26);
		contentPane.add(btnLogin);
		
		tableMy = new JTable();	
		tableMy.setShowVerticalLines(false);
		tableMy.setShowHorizontalLines(true);
		tableMy.setBorder(null);
		tableMy.setBounds(653,119, 339, 200);
		tableMy.setRowHeight(25);
		    TableColumn columnMy = null;
		  		 
		    String[] headerMy = { "Meine Themen", "Sichtbarkeit", "Code" };   
		    tableMy.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		    
		    
		    tableMy.getSelectionModel().addListSelectionListener(
		            new ListSelectionListener() {
		              public void valueChanged(ListSelectionEvent event) {
		            	// take over the code of the selected theme and look it up
		            	if (!event.getValueIsAdjusting() && tableMy.getSelectedRow() >= 0) {
		            		// Column 2 holds the theme code; it is copied into the code field, and
		            		// the login name becomes the upload name.
		            		folder.setText(tableMy.getValueAt(tableMy.getSelectedRow(), 2).toString());
		            		userName.setText(textLogin.getText());
		            		// Resets the flag that Upload checks to a value other than "OK", so
		            		// uploads into the newly selected theme are refused until that flag is
		            		// set back to "OK".
		            		globalVars.gloVar.setAllowUpload("NOTOK");
		            		if (folder.getText().length()>0){
		                  	  Thread tc = new Thread(new loadThema(lbThema, folder.getText(),btnUpload,pw));
		            			tc.start();
		                    }
		            	}
		              }
		            });
		    
			dtmMyThemes.setColumnIdentifiers(headerMy);
			tableMy.setModel(dtmMyThemes);
			 // The Code column gets a preferred width of 0, so the code stays out of sight while
			 // it is still read on selection.
			 TableColumn col = tableMy.getColumnModel().getColumn(2);
			 col.setPreferredWidth(0);
			  scrollPaneMy = JTable.createScrollPaneForTable(tableMy);
			scrollPaneMy.setAutoscrolls(true);
			scrollPaneMy.setViewportView(tableMy);		
			scrollPaneMy.setBounds(653,119, 339, 200);
			columnMy = tableMy.getColumnModel().getColumn(0);
			columnMy.setPreferredWidth(350);
			contentPane.add(scrollPaneMy);
		
		newThema = new TextField();	
		newThema.setBounds(765, 335, 165, 22);
		contentPane.add(newThema);
		
		JLabel lblNeuesThema = new JLabel("Neues Thema");
		lblNeuesThema.setForeground(Color.WHITE);
		lblNeuesThema.setFont(new Font("Arial", Font.PLAIN, 15));
		lblNeuesThema.setBackground(new Color(0, 153, 204));
		lblNeuesThema.setBounds(653, 335, 102, 27);
		contentPane.add(lblNeuesThema);
		
		 choiceView = new Choice();
		choiceView.setBounds(765, 380, 165, 20);
		choiceView.add("Public");
		choiceView.add("Versteckt");
		choiceView.add("Passwortgesch\u00fctzt");
		contentPane.add(choiceView);
		
		JLabel lblSichtbarkeit = new JLabel("Sichtbarkeit");
		lblSichtbarkeit.setForeground(Color.WHITE);
		lblSichtbarkeit.setFont(new Font("Arial", Font.PLAIN, 15));
		lblSichtbarkeit.setBackground(new Color(0, 153, 204));
		lblSichtbarkeit.setBounds(653, 373, 102, 27);
		contentPane.add(lblSichtbarkeit);
		
		 choiceUpload = new Choice();
		choiceUpload.setBounds(765, 402, 165, 20);
		choiceUpload.add("Public");
		choiceUpload.add("Passwortgesch\u00fctzt");
		contentPane.add(choiceUpload);
		
		JLabel lblUploadErlaubnis = new JLabel("Upload");
		lblUploadErlaubnis.setForeground(Color.WHITE);
		lblUploadErlaubnis.setFont(new Font("Arial", Font.PLAIN, 15));
		lblUploadErlaubnis.setBackground(new Color(0, 153, 204));
		lblUploadErlaubnis.setBounds(653, 401, 102, 27);
		contentPane.add(lblUploadErlaubnis);
		
		Button buttonCreateThema= new Button("Erstellen");
		buttonCreateThema.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
							// Passes the typed name and the selected Sichtbarkeit and Upload
							// options as their display strings, together with the status label and
							// the theme model.
							Thread r = new Thread(new createThema(newThema.getText(), choiceView.getSelectedItem(), choiceUpload.getSelectedItem(),  lblStatus, dtmMyThemes));
				r.start();
				
				}
			});
		buttonCreateThema.setBounds(765, 428, 165, 22);
		contentPane.add(buttonCreateThema);
		
		cbNachbearbeitung = new Checkbox("Upload-Nachbearbeitung");
		// On by default; each load thread receives the checkbox itself and so sees its state.
		cbNachbearbeitung.setState(true);
		cbNachbearbeitung.setForeground(Color.WHITE);
		cbNachbearbeitung.setBounds(451, 368, 170, 22);
		contentPane.add(cbNachbearbeitung);
		
	}
}

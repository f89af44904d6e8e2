/*
 * Shows a small window that asks for the upload password of the current folder. The "Weiter"
 * handler sends the password, together with the folder from globalVars.gloVar, to a server check
 * over HTTP GET. It stores the server's answer back in globalVars.gloVar as the upload permission,
 * or "NOTOK" if the request fails, and then hides the window. "Abbrechen" only hides the window
 * and leaves the stored permission as it was. Callers read the result through getAllowUpload once
 * the window is closed.
 */
package cu;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class enterUploadPassword extends JFrame implements Runnable{

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	public static enterUploadPassword frame;
	public TextField uploadPW;
	public String pw;
	/**
	 * Holds the raw response body, including the trailing newline that doHttpUrlConnectionAction
	 * adds after each line.
	 */
	public String allowUpload;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame = new enterUploadPassword();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public enterUploadPassword() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(enterUploadPassword.class.getResource("/favicon_upload_progress.png")));
		setTitle("Upload Passwort");
		setResizable(false);
		setBounds(100, 100, 394, 186);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JLabel lblDerUploadVerlangt = new JLabel("Der Upload in dieses Thema verlangt ein Passwort  ...");
		lblDerUploadVerlangt.setBounds(10, 11, 369, 50);
		contentPane.add(lblDerUploadVerlangt);
		
		uploadPW = new TextField();
		// The echo character only changes what is drawn; getText still returns the typed text.
		uploadPW.setEchoCharacter('*');
		uploadPW.setFont(new Font("Arial", Font.PLAIN, 15));
		uploadPW.setBounds(10, 67, 369, 31);
		contentPane.add(uploadPW);
		
		Button nextButton = new Button("Weiter");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Only the password goes through createThema.encode; the folder value is inserted
				// into the query as stored.
				String myUrl = "http://fotoportal.example/checkUploadPassword.php?f="+globalVars.gloVar.getFolder()+"&pw="+createThema.encode(uploadPW.getText());

				try {
					// the password is masked in the log output
					System.out.println("Suche nach URL -> "+myUrl.replaceAll("pw=[^&]*", "pw=***"));
					allowUpload = doHttpUrlConnectionAction(myUrl);
					System.out.println("Antwort vom Server "+allowUpload);
				}catch(Exception e){
					System.out.println("Kann leider nicht nach dem Passwort checken ... "+e);
					// Any failure, such as a timeout or an error status that makes getInputStream
					// throw, is stored as "NOTOK", the same value globalVars starts with, so a
					// failed check looks like a refused password.
					allowUpload = "NOTOK";
				}

				// setAllowUpload strips newlines, so a body of "OK\n" is stored as "OK".
				globalVars.gloVar.setAllowUpload(allowUpload);
				// The request runs on the event dispatch thread, so the window does not respond
				// until the server answers or the 15 second read timeout expires.
				setVisible(false);
				System.out.println("Globale Variable: "+globalVars.gloVar.getAllowUpload());
			}
		});
		nextButton.setBounds(271, 113, 108, 32);
		contentPane.add(nextButton);
		
		Button cancelButton = new Button("Abbrechen");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
			}
		});
		cancelButton.setBounds(10, 113, 117, 32);
		contentPane.add(cancelButton);
		// The constructor shows the window itself, so creating an instance is enough to display
		// the prompt.
		setVisible(true);
	}
	
	/**
	 * Sends a GET and returns the whole body with "\n" after every line, e.g. a one-line answer OK
	 * gives "OK\n". Exceptions are printed and rethrown so the caller picks the fallback; the
	 * reader is closed in finally on both paths.
	 */
	private String doHttpUrlConnectionAction(String desiredUrl)
			throws Exception
		{
			URL url = null;
			BufferedReader reader = null;
			StringBuilder stringBuilder;

			try
			{
				// create the HttpURLConnection
				url = new URL(desiredUrl);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				
				// just want to do an HTTP GET here
				connection.setRequestMethod("GET");
				
				// give it 15 seconds to respond
				connection.setReadTimeout(15*1000);
				connection.connect();

				// read the output from the server
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				stringBuilder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null)
				{
					stringBuilder.append(line + "\n");
				}
				return stringBuilder.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				// close the reader; this can throw an exception too, so
				// wrap it in another try/catch block.
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}
		}

	/**
	 * Does nothing; all work happens in the button handlers.
	 */
	@Override
	public void run() {
	}
}

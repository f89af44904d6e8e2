/*
 * Creates a theme on a server with an HTTP GET, run on its own thread. The constructor only stores
 * the theme name, the two option strings, the status label and the theme table model, and run does
 * the request. Only the text before the first ">>>" counts as the answer: "OK" starts loadLogin
 * with the stored user name and password to fill the theme table again, and any other text is
 * shown on the label.
 */
package cu;

import java.awt.Label;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.table.DefaultTableModel;

public class createThema implements  Runnable {
	public String themaName;
	public String optionView;
	public String optionUpload;
	public String success;
	/**
	 * A field initializer runs when the object is constructed, so this is the hash stored at
	 * construction, not at the time run executes.
	 */
	public  String userHash=globalVars.gloVar.getUserHash();
	public Label label;
	public DefaultTableModel dtmMyThemes;
	@Override
	public void run() {
		// Only the theme name goes through encode; the option strings and the hash are appended as
		// they are.
		String myUrl = "http://uploader.example/createThema.php?themaName="+encode(this.themaName)+"&optionView="+this.optionView+"&optionUpload="+this.optionUpload+"&userHash="+userHash;
	         try {
				String results = doHttpUrlConnectionAction(myUrl);
	       		// For the body "OK\n>>>data\n", elems[0] is "OK\n", and removing the newline gives
	       		// "OK"; a body without ">>>" is used whole.
	       		String[] elems = results.split(">>>");			
				this.success= elems[0].replace("\n", "");
				System.out.println("Success <" + success + ">");
				if (this.success.equals("OK")){
					// After a successful create, the user's themes are loaded again through
					// loadLogin with the stored credentials, which fills dtmMyThemes.
					Thread rl = new Thread(new loadLogin(label, globalVars.gloVar.getUserName(), globalVars.gloVar.getUserPW(), dtmMyThemes));
					rl.start();
				}else{
					label.setText(success);
				}
			} catch (Exception ex) {
				System.out.println("Fehler im RUN -> " + ex);
				label.setText("Thema konnte nicht erstellt werden (kein Netzwerk?)");
			}
		
			
		
	
	}
	

	
	public createThema(String themaName, String optionView, String optionUpload, Label label, DefaultTableModel dtmMyThemes) {
		System.out.println("Thread createThema gestartet -> ");
		this.optionView = optionView;
		this.optionUpload = optionUpload;		
		this.themaName = themaName;
		this.label = label;
		this.dtmMyThemes =dtmMyThemes;
	}
	

	// escape free text for use as a query parameter
	static String encode(String value) {
		// A null value comes back unchanged. Otherwise the value is form-encoded as UTF-8, so
		// "Mein Thema" becomes "Mein+Thema". Every Java platform supports UTF-8, so the catch
		// branch only returns the raw text as a fallback.
		if (value == null) {
			return value;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	
	/**
	 * Sends a GET with a 15-second read timeout and no connect timeout, then returns the whole
	 * body. Any exception is printed and rethrown to run.
	 */
	private String doHttpUrlConnectionAction(String desiredUrl) throws Exception {
		URL url = null;
		BufferedReader reader = null;
		StringBuilder stringBuilder;

		try {
			System.out.println("Suche nach createThema --> " + desiredUrl);
			// create the HttpURLConnection
			url = new URL(desiredUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			// just want to do an HTTP GET here
			connection.setRequestMethod("GET");

			// give it 15 seconds to respond
			connection.setReadTimeout(15 * 1000);
			connection.connect();

			// read the output from the server
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			stringBuilder = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" appended; the body
				// therefore always ends with a newline, which run removes again.
				stringBuilder.append(line + "\n");
			}
			return stringBuilder.toString();

		} catch (Exception e) {
			 e.printStackTrace();
			throw e;
		} finally {
			// close the reader; this can throw an exception too, so
			// wrap it in another try/catch block.
			if (reader != null) {
				try {
					// Closing happens in finally, so it is attempted whether reading succeeded or
					// failed.
					reader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}	
	
}

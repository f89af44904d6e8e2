/*
 * Checks a name and password against a server login endpoint and, on success, fills a table model
 * with that user's themes. run sends both values URL-encoded by GET, splits the answer at ">>>"
 * into a status and a user hash, and shows the status on the label. With status "OK" it stores
 * hash, name and password in globalVars.gloVar, clears the table, and adds one row per "--EOL--"
 * record with the decoded title, a visibility icon and the first field. Otherwise it stores an
 * empty user hash. Any exception is only printed, leaving the label and table as they were at that
 * point.
 */
package cu;

import java.awt.Button;
import java.awt.Label;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class loadLogin implements Runnable {
	public String name;
	public String pw; 
	public String userHash; 
	public Label label;
	public Button button;
	public DefaultTableModel dtmMyThemes;
	
	@Override
	public void run() {
		String myUrl = "http://fotoportal.example/getLogin.php?name="+createThema.encode(name)+"&pw="+createThema.encode(pw);
		String an;
		try {
			an = doHttpUrlConnectionAction(myUrl);
			System.out.println("Ergebnis im Login-Check: "+an);
			String[] elems = an.split(">>>");
			// For an answer "OK>>>abc\n" this gives status "OK" and hash "abc\n"; an answer
			// without ">>>" throws ArrayIndexOutOfBoundsException, which the outer catch prints.
			String loginStatus = elems[0];
			userHash = elems[1];	
			
			System.out.println("Thema: "+name+" loginStatus ->"+loginStatus+"<- und userHash "+userHash);
				
			label.setText("Login: "+loginStatus);
			// Only the exact text "OK" counts as a success; the status carries no newline, because
			// the newline follows the hash.
			if (loginStatus.equals("OK")){
				//Make the userHash accessible 
				globalVars.gloVar.setUserHash(userHash);
				globalVars.gloVar.setUserName(name);
				globalVars.gloVar.setUserPW(pw);
				
				//Getting the visibility icon
				ImageIcon hiddenIcon = new ImageIcon(MainFrame.class.getResource("/locked_closed.png"));
				ImageIcon protectedIcon = new ImageIcon(MainFrame.class.getResource("/locked_key.png"));
				ImageIcon publicIcon = new ImageIcon(MainFrame.class.getResource("/locked_open.png"));

				System.out.println("CCount im Login -> "+dtmMyThemes.getRowCount());
				
				//Remove all rows!
				dtmMyThemes.setRowCount(0);
				// The old rows are removed before the themes request, so if that request fails the
				// table stays empty.
				dtmMyThemes.fireTableDataChanged();

				//Search the themes of this user
				String myTUrl = "http://fotoportal.example/getThemes.php?userHash="+userHash;

				String myT = doHttpUrlConnectionAction(myTUrl);

				System.out.println("Meine Themen empfangen aus Server: "+myT);
				// Records are separated by "--EOL--"; the trailing "\n" from the helper ends up in
				// the last piece.
				String[] tElems = myT.split("--EOL--");

				for(int u=0; u <= tElems.length-1; u++){
					System.out.println(tElems[u]);
					// Fields are split at commas: field 1 is the title shown in column 0, field 2
					// picks the icon, and field 0 goes to column 2. A record with fewer than three
					// fields throws and ends the loop, keeping the rows added so far.
					String[] tLine = tElems[u].split(",");
					// the third field holds the visibility of the theme
					ImageIcon icon = hiddenIcon;
					if(tLine[2].equals("hidden") ) icon = hiddenIcon;
					if(tLine[2].equals("public") ) icon = publicIcon;
					if(tLine[2].equals("protected") ) icon = protectedIcon;
					dtmMyThemes.addRow(new Object[] {html2umlaute(tLine[1]), icon, tLine[0]});
				}
			}else {
				//Clear the userHash
				globalVars.gloVar.setUserHash("");
				}
			} catch (Exception e) {
				System.out.println("Fehler im RUN -> "+e);
			}
	}
	
	public loadLogin(Label label, String name, String pw, DefaultTableModel dtmMyThemes){
		System.out.println("Thread loadLogin gestartet -> ");
		this.label = label;
		this.pw = pw;
		this.name = name;
		this.dtmMyThemes = dtmMyThemes;
	}
	
	/**
	 * Replaces only the seven HTML entities for German umlauts and ß; any other entity, such as
	 * &amp;, stays as it is.
	 */
	static String html2umlaute(String string) {
		string = string.replace("&uuml;", "ü");
		string = string.replace("&ouml;", "ö");
		string = string.replace("&auml;", "ä");
		string = string.replace("&Uuml;", "Ü");
		string = string.replace("&Ouml;", "Ö");
		string = string.replace("&Auml;", "Ä");
		string = string.replace("&szlig;", "ß");
		return string;
	}
	
	/**
	 * Static GET helper that logs the URL with the pw value masked and returns the body with "\n"
	 * after every line. Failures are printed and then rethrown to run.
	 */
	static String doHttpUrlConnectionAction(String desiredUrl)
			throws Exception
		{
			URL url = null;
			BufferedReader reader = null;
			StringBuilder stringBuilder;

			try
			{
				// create the HttpURLConnection; the password is masked in the log output
				System.out.println("Suche nach checkLogin --> "+desiredUrl.replaceAll("pw=[^&]*", "pw=***"));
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

}

/*
 * Fetches the theme for a folder code and password from the portal, whose answer is split on ">>>"
 * into name and upload permission. It stores both in globalVars.gloVar and shows the name on the
 * label. If the answer has no ">>>", reading elems[1] throws before anything is stored, and the
 * error is only printed.
 */
package cu;

import java.awt.Button;
import java.awt.Label;

public class loadThema implements Runnable {
	public Label lbThema;
	public String folder;
	public Button button;
	public String pw;

	@Override
	public void run() {
		String myUrl = "http://fotoportal.example/getThema.php?f=" + createThema.encode(folder) + "&pw=" + createThema.encode(pw);
		try {
			String[] elems = loadLogin.doHttpUrlConnectionAction(myUrl).split(">>>");
			System.out.println("Thema: " + elems[0] + " Upload erlaubt: " + elems[1]);
			globalVars.gloVar.setFolder(folder);
			globalVars.gloVar.setAllowUpload(elems[1]);
			lbThema.setText("Thema: " + loadLogin.html2umlaute(elems[0]));
		} catch (Exception e) {
			System.out.println("Fehler im RUN -> " + e);
		}
	}

	public loadThema(Label lbThema, String folder, Button button, String pw) {
		System.out.println("Thread loadThema gestartet -> " + folder);
		this.lbThema = lbThema;
		this.folder = folder;
		this.button = button;
		this.pw = pw;
	}
}

/*
 * After a file has been uploaded, sends its folder, user name, file name and comment to the
 * portal's post-processing page. The portal's answer is shown on the label together with the file
 * name. A failed request is only printed, and the label keeps its text.
 */
package cu;

import java.awt.Label;

public class setMediaUpload implements Runnable {
	public String folder;
	public String userName;
	public String filename;
	public Label label;
	public String comment;

	@Override
	public void run() {
		String myUrl = "http://fotoportal.example/setMediaUpload.php?f=" + createThema.encode(folder) + "&name="
				+ createThema.encode(userName) + "&file=" + createThema.encode(filename) + "&comment="
				+ createThema.encode(comment);
		try {
			// Line breaks are stripped so the answer fits on one label line; an answer "OK" for
			// c.jpg gives "Nachbearbeitung c.jpg: OK".
			String answer = loadLogin.doHttpUrlConnectionAction(myUrl).replace("\n", "");
			label.setText("Nachbearbeitung " + filename + ": " + answer);
		} catch (Exception e) {
			System.out.println("Fehler im RUN -> " + e);
		}
	}

	public setMediaUpload(String folder, String userName, String filename, Label label, String comment) {
		System.out.println("Thread setMediaUpload gestartet -> " + filename);
		this.folder = folder;
		this.userName = userName;
		this.filename = filename;
		this.label = label;
		this.comment = comment;
	}
}

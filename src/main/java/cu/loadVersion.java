/*
 * Compares the portal's version with this program's version. On any difference it shows an update
 * notice and disables the button. An equal version or a failed request leaves label and button as
 * they are.
 */
package cu;

import java.awt.Button;
import java.awt.Label;

public class loadVersion implements Runnable {
	public Label label;
	public String version;
	public Button button;

	@Override
	public void run() {
		try {
			// Line breaks are stripped first, so a trailing newline in the answer is not counted
			// as a different version.
			String newest = loadLogin.doHttpUrlConnectionAction("http://fotoportal.example/getVersion.php").replace("\n", "");
			System.out.println("Version im Portal: " + newest + " / diese Version: " + version);
			if (!newest.equals(version)) {
				label.setText("Neue Version " + newest + " verf\u00fcgbar - bitte zuerst aktualisieren");
				button.setEnabled(false);
			}
		} catch (Exception e) {
			System.out.println("Kann die Version nicht pr\u00fcfen -> " + e);
		}
	}

	public loadVersion(Label label, String version, Button button) {
		System.out.println("Thread loadVersion gestartet -> ");
		this.label = label;
		this.version = version;
		this.button = button;
	}
}

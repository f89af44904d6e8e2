/*
 * Uploads one local file over FTP into a per-user directory under a folder and reports progress in
 * one row of a shared table model. After each 4096-byte chunk it writes the percentage to column 2
 * and the byte count sent to column 3 of row idx; loadStatus sums these cells. It also reads the
 * comment from column 4. Once the server confirms the transfer, and if the Nachbearbeitung
 * checkbox is ticked, it starts a setMediaUpload thread with the cleaned filename and the last
 * comment it read.
 */
package cu;

import java.awt.Checkbox;
import java.awt.Label;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class load implements Runnable {

	public String filename;
	public String path;
	public String folder;
	public String userName;
	public Label label;
	public int idx;
	public DefaultTableModel dtm;
	public Checkbox cbNachbearbeitung;
	public String comment;

	@Override
	public void run() {
		System.out.println("Thread gestartet -> " + filename);
		String server = "ftp.fotoportal.example";
		int port = FTP.DEFAULT_PORT;
		String user = "FTP_USER";
		String pass = "FTP_PASSWORD";
		long bytesSend = 0;
		double pz = 0;
		long fs = 0;
		
		//Filenames are fixed here
		filename = filename.replace(' ', '-');
		// Umlauts become their base vowel, so together with the dash swap above "Schöne Tür.jpg"
		// becomes "Schone-Tur.jpg"; ß and other non-ASCII characters pass through unchanged.
		filename = filename.replace('ä', 'a');
		filename = filename.replace('ö', 'o');
		filename = filename.replace('ü', 'u');
		filename = filename.replace('Ü', 'U');
		filename = filename.replace('Ä', 'A');
		filename = filename.replace('Ö', 'O');
		System.out.println("Dateiname --> " + filename);
		
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(server, port);
			ftpClient.login(user, pass);
			// Passive mode makes the client open the data connection; it is set after login and
			// before any transfer.
			ftpClient.enterLocalPassiveMode();
			// Binary type sends the image bytes unchanged, where the default ASCII type could
			// alter line-end bytes.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			File localFile = new File(path);

			// upload to the userName Folder
			ftpClient.makeDirectory("/" + folder + "/" + userName);
			// The return value of makeDirectory is ignored, so a directory that already exists
			// does not stop the upload.
			String remoteFile = "/" + folder + "/" + userName + "/" + filename;

			InputStream inputStream = new FileInputStream(localFile);

			System.out.println("Start uploading file");
			// storeFileStream opens the STOR data stream; the transfer counts as finished only
			// after the stream is closed and completePendingCommand confirms it.
			OutputStream outputStream = ftpClient.storeFileStream(remoteFile);
			byte[] bytesIn = new byte[4096];
			int read = 0;

			while ((read = inputStream.read(bytesIn)) != -1) {
				try {
					outputStream.write(bytesIn, 0, read);
					// this is the file size of the local file
					fs = localFile.length();
					// this will be the bytes already uploaded
					bytesSend = bytesSend + read;
					// Share of the local size sent so far, e.g. 8192 of 20000 bytes gives 40.96,
					// which %.0f formats as "41"; loadStatus parses this cell as an integer after
					// removing "%".
					pz = ((double) bytesSend / fs) * 100;

					String result = String.format("%.0f", pz);

					dtm.setValueAt(result + "%", idx, 2);
					// enforce cell refresh
					dtm.fireTableCellUpdated(idx, 2);

					dtm.setValueAt(bytesSend, idx, 3);
					// enforce cell refresh
					dtm.fireTableCellUpdated(idx, 3);

					// read Comment
					comment = dtm.getValueAt(idx, 4).toString();

				} catch (Exception e) {
					// A failing chunk marks the row "Error", but the loop goes on reading and
					// writing the remaining chunks.
					System.out.println("Error ..." + e);
					label.setText("Error Uploading ... Fotoportal-Code nicht vorhanden oder kein Netzwerk");
					dtm.setValueAt("Error", idx, 2);
					// enforce cell refresh
					dtm.fireTableCellUpdated(idx, 2);
				}
			}

			inputStream.close();
			outputStream.close();

			// Reads the server's final reply to the store command; post-processing starts only
			// when it reports success.
			boolean completed = ftpClient.completePendingCommand();
			if (completed) {
				System.out.println("The file is uploaded successfully.");
				boolean isNachbearbeitung = cbNachbearbeitung.getState();
				System.out.println("Status Nachbearbeitung: " + isNachbearbeitung);
				if (isNachbearbeitung) {
					System.out.println("Setting mediaUpload Comment > " + comment + " bei idx " + idx);
					// Post-processing runs in its own thread, so this run goes on to the finally
					// block and disconnects without waiting for it.
					Thread mediaThread = new Thread(new setMediaUpload(folder, userName, filename, label, comment));
					mediaThread.start();
				}
			}

		} catch (IOException ex) {
			System.out.println("Error: " + ex.getMessage());
			ex.printStackTrace();

		} finally {
			try {
				// Logout and disconnect run on both the success path and the IOException path, but
				// only if the connection was made.
				if (ftpClient.isConnected()) {
					ftpClient.logout();
					ftpClient.disconnect();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only stores references; nothing runs until a thread calls run, and comment stays null until
	 * the first chunk is written.
	 */
	public load(String path, String filename, String folder, String userName, Label label, int idx,
			DefaultTableModel dtm, Checkbox cbNachbearbeitung) {
		this.filename = filename;
		this.folder = folder;
		this.userName = userName;
		this.path = path;
		this.label = label;
		this.idx = idx;
		this.dtm = dtm;
		this.cbNachbearbeitung = cbNachbearbeitung;
	}

}

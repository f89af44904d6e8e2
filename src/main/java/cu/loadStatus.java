/*
 * Supervises a batch of upload threads and shows their combined progress until every file reports
 * 100 percent. On each loop pass it starts threads from the shared list that are neither runnable
 * nor terminated, while fewer than two are counted as running. It then sums the percentage in
 * column 2 and the byte count in column 3 of every table row, which the load threads update. From
 * the byte totals and the time elapsed since construction it estimates the remaining time and
 * writes the status to both labels. When all files are done it runs the power action selected in
 * the Choice, using Windows commands.
 */
package cu;

import java.awt.Choice;
import java.awt.Label;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

public class loadStatus implements Runnable {

	public Label label;
	public JProgressBar pbStatus;
	public int idx;
	public DefaultTableModel dtm;
	public File[] files;
	/**
	 * Sum of all row percentages; the loop ends when it reaches files.length * 100, e.g. 300 for
	 * three files.
	 */
	public int statAll = 0;
	public double pzAll = 0;
	public int entries;
	public int stat;
	public int maxPZ;
	public MainFrame frame;
	public long maxSize;
	public List<Thread> threads = new ArrayList<Thread>();
	/**
	 * Limit on the threads counted as running, or started, within one pass.
	 */
	public int maxThreadsRunning = 2;
	public int nowThreadsRunning = 0;
	public Thread thread;
	public long gesBytes;
	public long nowBytes;
	public String einheit;
	public long start;
	public long now;
	public long diff;
	public double restMillisekunden;
	public double restStunden;
	public Label lblRemaining;
	public double restSekunden;
	public double restMinuten;
	public double restrestMinuten;
	public String remainingText;
	public Choice choice;

	@Override
	public void run() {
		maxPZ = files.length * 100;
		while (statAll < maxPZ) {
			// Reset the Thread-Quantum
			nowThreadsRunning = 0;

			//Reset the Bytes
			nowBytes = 0;
			for (Thread thread : threads) {
				boolean startThisThread = true;
				// A NEW thread gets started, a RUNNABLE one counts toward the limit, and a
				// TERMINATED one is skipped. A blocked or waiting thread stays eligible, its start
				// throws IllegalThreadStateException, and the catch still counts it.
				if (thread.getState() == Thread.State.RUNNABLE) {
					nowThreadsRunning++;
					// don't start the thread ;-)
					startThisThread = false;
				}
				if (thread.getState() == Thread.State.TERMINATED) {
					// don't start the thread ;-)
					startThisThread = false;
				}

				if ((nowThreadsRunning < maxThreadsRunning) && startThisThread) {
					System.out.println("Starte Thread --> " + nowThreadsRunning);
					try {
						thread.start();
						nowThreadsRunning++;
					} catch (Exception e) {
						System.out.println("Konnte den Thread nicht starten... " + e);
						nowThreadsRunning++;
					}
				}

			}

			stat = 0;
			statAll = 0;

			for (int i = 0; i <= files.length - 1; i++) {
				// Column 2 of each row must parse as an integer once "%" is removed, e.g. "41%"
				// gives 41; other text throws NumberFormatException, which ends run.
				stat = Integer.parseInt(dtm.getValueAt(i, 2).toString().replace("%", ""));
				statAll = statAll + stat;
			}

			// Integer division of the average, e.g. 150 summed over 2 files gives 75.
			int statPercent = statAll / (files.length);

			for (int i = 0; i <= files.length - 1; i++) {
				// Column 3 must hold a Number, such as the long that load writes there.
				nowBytes = nowBytes + ((Number) dtm.getValueAt(i, 3)).longValue();
			}

			einheit = "KB";
			// Decimal units with truncation, e.g. 2,500,000 bytes is 2500 KB, which is over 1000,
			// so it is shown as 2 MB.
			gesBytes = maxSize / 1000;
			if (gesBytes > 1000) {
				gesBytes = maxSize / 1000000;
				einheit = "MB";
			}
			if (gesBytes > 1000) {
				gesBytes = maxSize / 1000000000;
				einheit = "GB";
			}

			// restBytes stays in bytes for the time estimate and is scaled for display only
			// afterwards.
			long restBytes = maxSize - nowBytes;

			// Calculating the remaining time
			now = System.currentTimeMillis();
			diff = now - start;

			// now bytes * diff / ratio = for the rest of bytes ...
			try {
				// Linear estimate that scales elapsed time by the ratio of remaining to sent
				// bytes, e.g. 30 s for 10 MB with 50 MB left gives 150 s. While nowBytes is 0 the
				// long division throws ArithmeticException, and the previous text stays.
				restMillisekunden = (restBytes * diff) / nowBytes;
				restSekunden = restMillisekunden / 1000;
				restMinuten = restSekunden / 60;
				restStunden = restMinuten / 60;
				// Turns the fractional hours back into minutes, e.g. 1.5 h shows as "1h 30m".
				restrestMinuten = (restStunden - (int) restStunden) * 60;
				remainingText = "verbleibende Zeit " + (int) restStunden + "h " + (int) restrestMinuten + "m ";
				if (restStunden < 1 && restrestMinuten < 1) {
					// When less than a minute is left, seconds are shown instead.
					remainingText = "verbleibende Zeit weniger als eine Minute (" + (int) restSekunden + " Sekunden)";
				}
			} catch (Exception e) {
				System.out.println("Div durch NULL bei RestMS-Berechnung -> nowBytes:" + nowBytes);
				// Just ignore this - works in the next one!
			}

			String einheitRB = "Bytes";
			// The remaining size is shown only in bytes or KB, never in MB.
			if (restBytes > 1000) {
				restBytes = restBytes / 1000;
				einheitRB = "KB";
			}

			label.setText("Upload-Status: " + statPercent + "% von " + gesBytes + " " + einheit + " (Rest: " + restBytes
					+ " " + einheitRB + ")");

			// Setting the remaining time to the matching Label
			lblRemaining.setText(remainingText);

		}
		// All uploads are done
		lblRemaining.setText("Fertig, Programm kann geschlossen werden");

		System.out.println("Choice -> " + choice);

		// The selected item is compared by exact text against six options, each running one
		// Windows command through exec; if none matches, nothing runs, and any exec failure only
		// sets the label.
		if (choice.getSelectedItem().equals("Standby")) {
			try {
				Runtime.getRuntime().exec("Rundll32.exe powrprof.dll,SetSuspendState Sleep");
			} catch (Exception e) {
				label.setText("Konnte Standby-Modus nicht betreten");
			}
		}

		if (choice.getSelectedItem().equals("Hibernate")) {
			try {
				Runtime.getRuntime().exec("Rundll32.exe powrprof.dll,SetSuspendState Hibernate");
			} catch (Exception e) {
				label.setText("Konnte Standby-Modus nicht betreten");
			}
		}

		if (choice.getSelectedItem().equals("Lockoff")) {
			try {
				Runtime.getRuntime().exec("shutdown.exe -l");
			} catch (Exception e) {
				label.setText("Konnte Standby-Modus nicht betreten");
			}
		}

		if (choice.getSelectedItem().equals("Neustart")) {
			try {
				Runtime.getRuntime().exec("shutdown.exe -r");
			} catch (Exception e) {
				label.setText("Konnte Standby-Modus nicht betreten");
			}
		}

		if (choice.getSelectedItem().equals("Ausschalten")) {
			try {
				// Powers the machine off with a zero-second delay.
				Runtime.getRuntime().exec("shutdown.exe -s -t 00");
			} catch (Exception e) {
				label.setText("Konnte Standby-Modus nicht betreten");
			}
		}

		if (choice.getSelectedItem().equals("Ruhemodus (ohne Rückfrage)")) {
			try {
				Runtime.getRuntime().exec("shutdown.exe -h /f");
			} catch (Exception e) {
				label.setText("Konnte Standby-Modus nicht betreten");
			}
		}
	}

	/**
	 * The start time is taken here, so the estimate counts from construction, not from when run
	 * begins. maxSize is the summed length of all files, and threads refers to the caller's list
	 * object, not a copy.
	 */
	public loadStatus(File[] files, Label label, DefaultTableModel dtm, MainFrame frame, List<Thread> inthreads,
			Label lblRemaining, Choice choice) {
		System.out.println("Thread loadStatus gestartet -> ");
		this.label = label;
		this.dtm = dtm;
		this.files = files;
		this.frame = frame;
		this.threads = inthreads;
		this.lblRemaining = lblRemaining;
		this.choice = choice;

		// get the Date at Start
		start = System.currentTimeMillis();
		System.out.println("Date @Start -> " + start);

		//Get files and sizes of the upload
		for (File f : files) {
			maxSize = maxSize + f.length();
		}

	}

}

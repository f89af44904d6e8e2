package cu;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public ProgressCellRenderer() {
		// Range 0..100 matches the parsed percent; larger values are clamped to a full bar.
		super(0, 100);
		setStringPainted(true);
	}

	// the cell holds "0", "37%" or a text such as "Error"
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String text = String.valueOf(value);
		int percent = 0;
		try {
			// "37%" gives 37 and "0" gives 0; a null cell becomes the text "null" on an empty bar.
			percent = Integer.parseInt(text.replace("%", ""));
		} catch (NumberFormatException e) {
			// no number ("Error"): its text on an empty bar
		}
		setValue(percent);
		setString(text);
		// One component paints every cell, so each call sets both value and text.
		return this;
	}
}

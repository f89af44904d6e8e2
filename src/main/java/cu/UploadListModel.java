package cu;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class UploadListModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public UploadListModel(int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}

	// the thumbnail is drawn as an image
	@Override
	public Class<?> getColumnClass(int column) {
		if (column == 0) {
			return ImageIcon.class;
		}
		return Object.class;
	}

	// only the comment can be typed in
	@Override
	public boolean isCellEditable(int row, int column) {
		// Columns 0 to 3 (thumbnail, name, status, volume) stay read-only.
		return column == 4;
	}
}

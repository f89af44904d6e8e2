package cu;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

/**
 * Column 1 as ImageIcon makes JTable paint the icon instead of printing its text.
 */
public class MyThemesModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public MyThemesModel(int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}

	// the visibility is drawn as an icon
	@Override
	public Class<?> getColumnClass(int column) {
		if (column == 1) {
			return ImageIcon.class;
		}
		return Object.class;
	}

	// a click selects the theme, nothing is edited
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}

package de.lorsavan.util.gui.table;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells cannot be edited.
 **/
public class ProtectedTableModel extends DefaultTableModel {
	private static final long serialVersionUID = -5846656911880944171L;

	/**
	 * Returns false.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		// JTable never opens an editor here, whatever the column.
		return false;
	}
}

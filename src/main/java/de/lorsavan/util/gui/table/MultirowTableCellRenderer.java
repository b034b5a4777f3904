/*
 * Draws cell text in a word-breaking, line-wrapping text area sized to the column, and makes the
 * row taller when the wrapped text needs more room.
 */
package de.lorsavan.util.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public class MultirowTableCellRenderer implements TableCellRenderer {
	private final JTextArea textArea;

	public MultirowTableCellRenderer() {
		super();
		this.textArea = new JTextArea();
		this.textArea.setWrapStyleWord(false);
		this.textArea.setLineWrap(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Cell values must be Strings or null, or the cast fails.
		this.textArea.setText((String) value);
		int colWidth = table.getColumnModel().getColumn(column).getWidth()
				- table.getColumnModel().getColumnMargin();
		// A height of 1 makes the preferred height report what wrapping at this width needs.
		this.textArea.setSize(colWidth, 1);
		int rowHeight = this.textArea.getPreferredSize().height
				+ table.getRowMargin();
		// Rows only grow here, never shrink.
		if (rowHeight > table.getRowHeight(row))
			table.setRowHeight(row, rowHeight);
		if (isSelected)
			this.textArea.setBackground(Color.lightGray);
		else
			this.textArea.setBackground(Color.white);
		return this.textArea;
	}
}

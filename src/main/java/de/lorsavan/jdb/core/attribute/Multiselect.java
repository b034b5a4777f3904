/*
 * An attribute whose value is a ", "-joined subset of an ordered, user-configured list of entries.
 * The outer class owns entryList, and the input, display and filter classes read it when they are
 * constructed, so each one reflects the list as it was at that moment. The configuration dialog
 * copies entryList into a table, lets the user add, edit, reorder and delete rows, and writes the
 * rows back, together with the display and search flags, only when OK is pressed. Stored values
 * look like "Red, Blue", and the filter builds a pattern that matches one chosen entry as a whole
 * item.
 */
package de.lorsavan.jdb.core.attribute;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.util.gui.button.EnterButton;
import de.lorsavan.util.gui.handler.ScrollAdapter;
import de.lorsavan.util.gui.table.ProtectedTableModel;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class Multiselect extends Attribute {
	private static final long serialVersionUID = -882060418026081256L;
	
	/**
	 * The ordered choices offered by input and filter. Only the dialog's OK handler replaces its
	 * contents, and nothing there stops duplicate entries from being added.
	 */
	private List<String> entryList = new ArrayList<String>();

	/**
	 * Filter made from a combo box whose index 0 is a localized "no filter" item, followed by the
	 * entries in list order.
	 */
	private class MultiselectJDBSearch extends JDBFilter{
		private JComboBox<String> field;
		
		public MultiselectJDBSearch() {
			// The array is one longer than the list so that slot 0 holds the no-filter label and
			// entry i lands at index i+1.
			String[] entries = new String[entryList.size()+1];
			entries[0] = gui.getLocaleString("NoFilter");
			for(int i=0; i<entryList.size(); i++) {
				entries[i+1] = entryList.get(i);
			}
			this.field = new JComboBox<String>(entries);
		}

		@Override
		public JComponent getComponent() {
			return field;
		}
		
		@Override
		public void setValue(Object p_value) {
			// Only a Pattern is applied. Every entry the pattern fully matches is selected in
			// turn, so if several match, the last one in list order stays selected. A non-Pattern
			// value or no match leaves the selection unchanged. A pattern from getValue fully
			// matches its own entry through the ^ and $ alternatives, so values round-trip.
			if(p_value instanceof Pattern)
				for(String entry : entryList)
					if(((Pattern)p_value).matcher(entry).matches())
						this.field.setSelectedItem(entry);
		}
		
		@Override
		public Pattern getValue() {
			// Index 0 gives null, meaning no filter. Otherwise the entry is quoted so regex
			// characters are literal, and it is bounded by start or ", " and by ", " or end. For
			// example, searching "Blue, Red" with the pattern for "Red" succeeds via ", " and end,
			// while the pattern for "Re" cannot match, because "Re" is followed by "d" rather than
			// ", " or end.
			return field.getSelectedIndex()==0? null : Pattern.compile("(^|, )" + Pattern.quote((String)this.field.getSelectedItem()) + "(, |$)");
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
		
	}
	
	public Multiselect(String p_name) {
		super(p_name);	
	}
	
	@Override
	public String getTypeName() {
		return "AttrMultiselectName";
	}
	
	@Override
	public JDBInput getJDBInput() {
		return new MultiselectJDBInput();
	}

	@Override
	public JDBDisplay getJDBDisplay() {
		return new MultiselectJDBDisplay();
	}
	
	@Override
	public JDBFilter getJDBSearch(){
		return new MultiselectJDBSearch();
	}

	@Override
	public void showConfigurationDialog() {
		// The dialog is modal, so showDialog blocks until OK, Cancel or closing the window
		// disposes it.
		ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}

	private class ConfigurationDialog extends JDialog{
		private static final long serialVersionUID = -8889664496499750249L;

		public ConfigurationDialog() {
			super();
			this.setTitle(gui.getLocaleString("Configuration"));
			// A null layout means every component below is placed by the fixed pixel bounds set on
			// it, which fit the 440x255 window.
			this.setLayout(null);
			this.setModal(true);
			this.setResizable(false);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setSize(440, 255);
			
			EnterButton buttonAdd = new EnterButton(gui.getLocaleString("ButtonAdd"));
			EnterButton buttonEdit = new EnterButton(gui.getLocaleString("ButtonEdit"));
			EnterButton buttonUp = new EnterButton(gui.getLocaleString("ButtonUp"));
			EnterButton buttonDown = new EnterButton(gui.getLocaleString("ButtonDown"));
			EnterButton buttonDelete = new EnterButton(gui.getLocaleString("ButtonDelete"));
			EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
			EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			
			// Whenever the dialog gains focus, the root window of gui is brought to the front and
			// repainted on a later event-queue pass. The cast requires that root to be a JFrame,
			// or a ClassCastException is thrown.
			this.addWindowFocusListener(new WindowFocusListener() {
				
				@Override
				public void windowLostFocus(WindowEvent event) {}
				
				@Override
				public void windowGainedFocus(WindowEvent event) {
					final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							frame.toFront();
							frame.repaint();
						}
					});
				}
			});
				
			// A working copy of entryList. Edits here do not reach the attribute unless OK copies
			// them back.
			final ProtectedTableModel model_list = new ProtectedTableModel(); 
			model_list.addColumn(gui.getLocaleString("Entry"));
			
			final JTable table_list = new JTable(model_list);
			table_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table_list.setColumnSelectionAllowed(false);
			table_list.setRowSelectionAllowed(true);
			table_list.getTableHeader().setReorderingAllowed(false);
			table_list.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
			// Enter edits the selected row in the same way as a double-click and the Edit button.
			// A cancelled (null) or empty answer keeps the old text.
			table_list.registerKeyboardAction(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					int row = table_list.getSelectedRow();
	
					if (row == -1) {
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					} 
					String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"), model_list.getValueAt(row, 0));
					if(entry!= null && !entry.isEmpty()) {
						model_list.setValueAt(entry, row, 0);
					}
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComboBox.WHEN_FOCUSED);
			// Tab and Shift-Tab are rebound to leave the table for the Add and Cancel buttons,
			// instead of moving between cells.
			table_list.registerKeyboardAction(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					buttonAdd.requestFocus();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), JComboBox.WHEN_FOCUSED);
			
			table_list.registerKeyboardAction(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					buttonCancel.requestFocus();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK, false), JComboBox.WHEN_FOCUSED);
			
			table_list.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						int row = table_list.getSelectedRow();
		
						if (row == -1) {
							JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
							return;
						}
						String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"), model_list.getValueAt(row, 0));
						if(entry!= null && !entry.isEmpty()) {
							model_list.setValueAt(entry, row, 0);
						}
					}
				}
			});
				
			ScrollAdapter scrollAdapter = new ScrollAdapter(table_list);
			table_list.addMouseListener(scrollAdapter.getMouseAdapter());
			table_list.addMouseMotionListener(scrollAdapter.getMouseAdapter());
			table_list.getSelectionModel().addListSelectionListener(scrollAdapter.getListSelectionListener());
				
			JScrollPane scrollpane_list = new JScrollPane(table_list);
			scrollpane_list.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
			scrollpane_list.setBounds(10, 10, 305, 150);
			this.add(scrollpane_list);
			
			// The rows start in entryList order, and that order is what OK writes back.
			for(String entry : entryList) {
				model_list.addRow(new Object[] {entry});
			}
			
			buttonAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"));
					if(entry!= null && !entry.isEmpty()) {	
						model_list.addRow(new Object[] {entry});
					}
				}
			});
			buttonAdd.setBounds(325, 10, 100, 25);
			this.add(buttonAdd);
			
			buttonEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					int row = table_list.getSelectedRow();

					if (row == -1) {
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					} 
					String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"), model_list.getValueAt(row, 0));
					if(entry!= null && !entry.isEmpty()) {
						model_list.setValueAt(entry, row, 0);
					}
				}
			});
			buttonEdit.setBounds(325, 40, 100, 25);
			this.add(buttonEdit);
			
			buttonUp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					int row = table_list.getSelectedRow();

					if (row == -1) {
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					} 
					// At row 0 nothing moves. Otherwise the selection follows the moved row and
					// the row is scrolled into view.
					if(row>0) {
						model_list.moveRow(row, row, row-1);
						table_list.getSelectionModel().setSelectionInterval(row-1, row-1);
						table_list.scrollRectToVisible(new Rectangle(table_list.getCellRect(row-1, 0, true)));
					}
					
				}
			});
			buttonUp.setBounds(325, 70, 100, 25);
			this.add(buttonUp);
			
			buttonDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					int row = table_list.getSelectedRow();
					
					if (row == -1) {
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					} 
					// The bottom row cannot move down. Otherwise the row moves, and the selection
					// and scroll position follow it, as with Up.
					if(row<model_list.getRowCount()-1) {
						model_list.moveRow(row, row, row+1);
						table_list.getSelectionModel().setSelectionInterval(row+1, row+1);
						table_list.scrollRectToVisible(new Rectangle(table_list.getCellRect(row+1, 0, true)));
					}
				}
			});
			buttonDown.setBounds(325, 100, 100, 25);
			this.add(buttonDown);
			
			buttonDelete.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					int row = table_list.getSelectedRow();

					if (row == -1) {
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					}
	
					// After removal, the same index now holds the next row and stays selected. If
					// the last row was removed, the new last row is selected: with rows 0 to 4,
					// deleting row 4 selects row 3. An emptied table keeps no selection.
					model_list.removeRow(row);
					if(table_list.getRowCount() > row) {
						table_list.setRowSelectionInterval(row, row);
					}
					else if(table_list.getRowCount() > 0) {
						table_list.setRowSelectionInterval(row-1, row-1);
					}
				}
			});
			buttonDelete.setBounds(325, 130, 100, 25);
			this.add(buttonDelete);

			final JCheckBox check_display = new JCheckBox(gui.getLocaleString("Show"));
			// display and search are flags inherited from Attribute. They start from their current
			// values and change only on OK.
			check_display.setSelected(display);
			check_display.setBounds(10, 165, 90, 25);
			this.add(check_display);
			
			final JCheckBox check_search = new JCheckBox(gui.getLocaleString("Filter"));
			check_search.setSelected(search);
			check_search.setBounds(110, 165, 90, 25);
			this.add(check_search);
			
			buttonOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Commits in a fixed order: both flags first, then entryList is cleared and
					// refilled in table order. Cancel and the window close button discard every
					// change.
					display = check_display.isSelected();
					search = check_search.isSelected();
					entryList.clear();
					for(int i=0; i<model_list.getRowCount(); i++) {
						entryList.add((String)model_list.getValueAt(i, 0));
					}
					ConfigurationDialog.this.setVisible(false);
					ConfigurationDialog.this.dispose();
				}
			});
			buttonOk.setBounds(220, 195, 100, 25);
			this.add(buttonOk);
			
			buttonCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					ConfigurationDialog.this.setVisible(false);
					ConfigurationDialog.this.dispose();
				}
			});
			buttonCancel.setBounds(325, 195, 100, 25);
			this.add(buttonCancel);
			
		}
		
		public void showDialog() {
			this.setLocationRelativeTo(gui);
			this.setVisible(true);
		}
	}
	
	/**
	 * Input made from a multi-selection JList, filled with a snapshot of entryList taken at
	 * construction.
	 */
	private class MultiselectJDBInput extends JDBInput{
		private JList<String> field;
		
		public MultiselectJDBInput() {
			String[] entries = new String[entryList.size()];
			this.field = new JList<String>(entryList.toArray(entries));
		}

		@Override
		public JComponent getComponent() {
			// Each call wraps the same list in a new scroll pane.
			return new JScrollPane(this.field);
		}
		
		@Override
		public void setValue(String p_value) {
			// Splitting on ", " means an entry that itself contains ", " breaks into pieces that
			// do not match the entry. Reversing the items makes the first stored item the last one
			// added, so it becomes the selection's anchor and lead.
			String[] selectedItems = p_value.split(", ");
			Collections.reverse(Arrays.asList(selectedItems));
			for(String item : selectedItems){
				int index = entryList.indexOf(item);
				this.field.addSelectionInterval(index, index);
			}
		}
		
		@Override
		public String getValue() {
			StringBuilder selectedBuilder = new StringBuilder("");
			
			// The selected values come back in list index order, not click order. The result
			// therefore follows entryList order, for example "A, C", which setValue can read back.
			// An empty selection yields "".
			for(String selectedItem : field.getSelectedValuesList()){
				if(selectedBuilder.length() > 0){
					selectedBuilder.append(", ");
				}
				selectedBuilder.append(selectedItem);
			}
			
			return selectedBuilder.toString();
		}
		
		@Override
		public int getPreferedHeight() {
			return 52;
		}
		
	}
	
	private class MultiselectJDBDisplay extends JDBDisplay {
		private JLabel label;
		
		public MultiselectJDBDisplay() {
			this.label = new JLabel();
		}

		@Override
		public JComponent getComponent() {
			return label;
		}
		
		@Override
		public void setValue(String p_value) {
			// The raw stored string is also set as the tooltip, so text cut off in the label can
			// still be read in full.
			this.label.setText(p_value);
			this.label.setToolTipText(p_value);
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
		
	}

}

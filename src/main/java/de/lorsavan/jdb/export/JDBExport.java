/*
 * Builds and shows a modal Swing dialog that writes selected attributes of a JDB, in a chosen
 * order, into a new .jdb file. Two single-column tables hold attribute names: the left one lists
 * those available and the right one those enabled. Transfer buttons move names between the tables,
 * and up and down buttons reorder the right table. On export, the right table's order is matched
 * by name against p_jdb.attributeList, the entries are taken either all or from p_shownEntries,
 * and they are saved through a fresh JDB. The static lastDir carries the chosen folder from one
 * export to the next.
 */
package de.lorsavan.jdb.export;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.Entry;
import de.lorsavan.jdb.core.JDB;
import de.lorsavan.util.gui.LocaleFrame;
import de.lorsavan.util.gui.button.EnterButton;
import de.lorsavan.util.gui.handler.ScrollAdapter;
import de.lorsavan.util.gui.table.ProtectedTableModel;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public final class JDBExport {

	/**
	 * Shared by every dialog opened in this JVM. It starts as null, and JFileChooser then opens in
	 * the user's default directory. It is updated only after a file is approved in the save
	 * dialog.
	 */
	private static File lastDir = null;

	/**
	 * Not instantiable; the class only offers the static dialog method.
	 */
	private JDBExport() {
	}

	/**
	 * Because the dialog is APPLICATION_MODAL, the setVisible(true) call at the end blocks until
	 * the dialog is disposed. p_shownEntries holds indices into p_jdb.entryList and is used only
	 * when the filtered option is chosen.
	 */
	public static void showExportDialog(final LocaleFrame p_gui, final JDB p_jdb, final List<Integer> p_shownEntries) {
		final JDialog dialog = new JDialog();

		dialog.setTitle(p_gui.getLocaleString("ExportJDBTitle"));
		dialog.setLayout(null);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setResizable(false);
		// Each time the dialog gains focus, the root window of p_gui is brought to front and
		// repainted. This is deferred with invokeLater so it runs after the current focus event is
		// handled. The root must be a JFrame, or the cast throws ClassCastException.
		dialog.addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				final JFrame frame = (JFrame) SwingUtilities.getRoot(p_gui);

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						frame.toFront();
						frame.repaint();
					}
				});
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
			}
		});

		// Anzeige und verwaltung des Listneninhaltes - zeigt alle Attribute
		// untereinander an
		final ProtectedTableModel model_available_list = new ProtectedTableModel();
		// Rows in this table always keep the relative order of p_jdb.attributeList, because the
		// "<" and "<<" handlers rely on it to put names back in place.
		model_available_list.addColumn(p_gui.getLocaleString("Available"));

		final JTable table_available_list = new JTable(model_available_list);
		table_available_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_available_list.setCellSelectionEnabled(false);
		table_available_list.setColumnSelectionAllowed(false);
		table_available_list.setRowSelectionAllowed(true);
		table_available_list.getTableHeader().setReorderingAllowed(false);

		final ScrollAdapter scrollAdapter_available = new ScrollAdapter(table_available_list);
		table_available_list.addMouseListener(scrollAdapter_available.getMouseAdapter());
		table_available_list.addMouseMotionListener(scrollAdapter_available.getMouseAdapter());
		table_available_list.getSelectionModel().addListSelectionListener(scrollAdapter_available.getListSelectionListener());

		final JScrollPane scrollpane_available_list = new JScrollPane(table_available_list);
		scrollpane_available_list.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollpane_available_list.setBounds(10, 10, 150, 240);
		dialog.add(scrollpane_available_list);

		// Anzeige und verwaltung des Listneninhaltes - zeigt die aktivierten
		// Attribute untereinander an
		final ProtectedTableModel model_enable_list = new ProtectedTableModel();
		model_enable_list.addColumn(p_gui.getLocaleString("Enabled"));

		final JTable table_enable_list = new JTable(model_enable_list);
		table_enable_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_enable_list.setCellSelectionEnabled(false);
		table_enable_list.setColumnSelectionAllowed(false);
		table_enable_list.setRowSelectionAllowed(true);
		table_enable_list.getTableHeader().setReorderingAllowed(false);

		final ScrollAdapter scrollAdapter_enable = new ScrollAdapter(table_enable_list);
		table_enable_list.addMouseListener(scrollAdapter_enable.getMouseAdapter());
		table_enable_list.addMouseMotionListener(scrollAdapter_enable.getMouseAdapter());
		table_enable_list.getSelectionModel().addListSelectionListener(scrollAdapter_enable.getListSelectionListener());

		final JScrollPane scrollpane_enable_list = new JScrollPane(table_enable_list);
		scrollpane_enable_list.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollpane_enable_list.setBounds(220, 10, 150, 240);
		dialog.add(scrollpane_enable_list);

		// Every attribute starts as available and the enabled table starts empty, so nothing is
		// exported until the user moves at least one name across.
		for (Attribute attribute : p_jdb.attributeList) {
			model_available_list.addRow(new Object[] { attribute.getName() });
		}

		{
			final EnterButton button = new EnterButton(">>");
			button.setBounds(162, 75, 55, 25);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Row 0 is taken repeatedly until the table is empty, so the names are
					// appended to the enabled table in their current order, after any names
					// already there.
					while (model_available_list.getRowCount() > 0) {
						final String entry = (String) model_available_list.getValueAt(0, 0);

						model_available_list.removeRow(0);

						model_enable_list.addRow(new Object[] { entry });
					}
				}
			});
			dialog.add(button);
		}

		{
			final EnterButton button = new EnterButton(">");
			button.setBounds(162, 105, 55, 25);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// getSelectedRow returns -1 when nothing is selected, and the handler shows an
					// error instead of moving anything. A moved name is always appended at the end
					// of the enabled table.
					final int row = table_available_list.getSelectedRow();

					if (row == -1) {
						JOptionPane.showMessageDialog(dialog, p_gui.getLocaleString("DialogNoEntryDesc"), p_gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					final String entry = (String) model_available_list.getValueAt(row, 0);

					model_available_list.removeRow(row);

					model_enable_list.addRow(new Object[] { entry });
				}
			});
			dialog.add(button);
		}

		{
			final EnterButton button = new EnterButton("<");
			button.setBounds(162, 135, 55, 25);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final int row = table_enable_list.getSelectedRow();

					if (row == -1) {
						JOptionPane.showMessageDialog(dialog, p_gui.getLocaleString("DialogNoEntryDesc"), p_gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					final String entry = (String) model_enable_list.getValueAt(row, 0);

					model_enable_list.removeRow(row);

					// Finds where the returned name belongs by walking attributeList and counting
					// the available rows that match, in order, the attributes before it. Example:
					// with attributes A,B,C,D, available rows A,D, and C returned: A matches row 0
					// so index becomes 1; B does not match row 1 (D); C equals the entry, so the
					// loop breaks and C goes between A and D. When index reaches the row count,
					// the loop stops and the name goes to the end.
					int index = 0;
					for (Attribute attribute : p_jdb.attributeList) {
						if ((index >= model_available_list.getRowCount()) || attribute.getName().equals(entry)) {
							break;
						}

						if (model_available_list.getValueAt(index, 0).toString().equals(attribute.getName())) {
							index++;
						}
					}

					// The row is first appended and then moved to index. index is at most the old
					// row count, which is the new last row, so moveRow stays in range.
					model_available_list.addRow(new Object[] { entry });
					model_available_list.moveRow(model_available_list.getRowCount() - 1, model_available_list.getRowCount() - 1, index);
				}
			});
			dialog.add(button);
		}

		{
			final EnterButton button = new EnterButton("<<");
			button.setBounds(162, 165, 55, 25);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Applies the same ordered placement to each enabled row from the top, so the
					// available table ends in attributeList order again.
					while (model_enable_list.getRowCount() > 0) {
						final String entry = (String) model_enable_list.getValueAt(0, 0);

						model_enable_list.removeRow(0);

						int index = 0;
						for (Attribute attribute : p_jdb.attributeList) {
							if ((index >= model_available_list.getRowCount()) || attribute.getName().equals(entry)) {
								break;
							}

							if (model_available_list.getValueAt(index, 0).toString().equals(attribute.getName())) {
								index++;
							}
						}

						model_available_list.addRow(new Object[] { entry });
						model_available_list.moveRow(model_available_list.getRowCount() - 1, model_available_list.getRowCount() - 1, index);
					}
				}
			});
			dialog.add(button);
		}

		{
			// up
			final EnterButton button = new EnterButton(p_gui.getLocaleString("ButtonUp"));
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final int row = table_enable_list.getSelectedRow();

					if (row == -1) {
						JOptionPane.showMessageDialog(dialog, p_gui.getLocaleString("DialogNoEntryDesc"), p_gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Row 0 cannot move up. After a move, the selection follows the row and the
					// table scrolls so it stays visible, which lets repeated clicks keep moving
					// the same name.
					if (row > 0) {
						model_enable_list.moveRow(row, row, row - 1);

						table_enable_list.getSelectionModel().setSelectionInterval(row - 1, row - 1);
						table_enable_list.scrollRectToVisible(new Rectangle(table_enable_list.getCellRect(row - 1, 0, true)));
					}
				}
			});
			button.setBounds(375, 10, 100, 25);
			dialog.add(button);
		}

		{
			// down
			final EnterButton button = new EnterButton(p_gui.getLocaleString("ButtonDown"));
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final int row = table_enable_list.getSelectedRow();

					if (row == -1) {
						JOptionPane.showMessageDialog(dialog, p_gui.getLocaleString("DialogNoEntryDesc"), p_gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The last row cannot move down.
					if (row < (model_enable_list.getRowCount() - 1)) {
						model_enable_list.moveRow(row, row, row + 1);

						table_enable_list.getSelectionModel().setSelectionInterval(row + 1, row + 1);
						table_enable_list.scrollRectToVisible(new Rectangle(table_enable_list.getCellRect(row + 1, 0, true)));
					}
				}
			});
			button.setBounds(375, 40, 100, 25);
			dialog.add(button);
		}

		// The all option is preselected when the shown entries cover every entry or none are
		// shown. Otherwise the filtered option is preselected, and the ButtonGroup keeps exactly
		// one of them on.
		final JRadioButton radioAll = new JRadioButton(p_gui.getLocaleString("ExportJDBAll", p_jdb.entryList.size()));
		radioAll.setSelected(p_jdb.entryList.size() == p_shownEntries.size() || p_shownEntries.isEmpty());
		radioAll.setBounds(10, 255, 200, 25);
		dialog.add(radioAll);

		final JRadioButton radioFilter = new JRadioButton(p_gui.getLocaleString("ExportJDBFiltered", p_shownEntries.size()));
		radioFilter.setSelected(p_jdb.entryList.size() != p_shownEntries.size() && !p_shownEntries.isEmpty());
		radioFilter.setBounds(10, 275, 200, 25);
		dialog.add(radioFilter);

		final ButtonGroup group_radio = new ButtonGroup();
		group_radio.add(radioAll);
		group_radio.add(radioFilter);

		{
			final EnterButton button = new EnterButton(p_gui.getLocaleString("ButtonExport"));
			button.setBounds(255, 305, 110, 25);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// prüfen ob Attribute exportiert werden
					if (model_enable_list.getRowCount() == 0) {
						JOptionPane.showMessageDialog(dialog, p_gui.getLocaleString("DialogNoEntryDesc"), p_gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					// prüfen ob überhaupt ein Eintrag vorhanden ist
					if ((radioAll.isSelected() && p_jdb.entryList.size() == 0)
							|| (radioFilter.isSelected() && p_shownEntries.size() == 0)) {
						JOptionPane.showMessageDialog(dialog, p_gui.getLocaleString("DialogNoExportDesc"), p_gui.getLocaleString("DialogNoExport"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The chooser opens in lastDir, the folder of the previous approved save.
					final JFileChooser filechooser = new JFileChooser();
					filechooser.setCurrentDirectory(lastDir);

					final int returnVal = filechooser.showSaveDialog(dialog);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File output = filechooser.getSelectedFile();
						lastDir = output.getParentFile();
						// The suffix test ignores case, so "Data.JDB" is kept as is while "data"
						// becomes "data.jdb". The existence check below runs on this final name,
						// so it checks the file that will actually be written.
						if (!output.getName().toLowerCase().endsWith(".jdb")) {
							output = new File(output.getAbsolutePath() + ".jdb");
						}

						if (output.exists()) {
							final int result = JOptionPane.showConfirmDialog(dialog, p_gui.getLocaleString("DialogOverwriteDesc", output.getName()), p_gui
									.getLocaleString("DialogOverwrite"), JOptionPane.YES_NO_OPTION);

							// Any answer other than Yes, including closing the confirm box, leaves
							// the export dialog open without writing.
							switch (result) {
							case JOptionPane.YES_OPTION:
								break;
							default:
								return;
							}
						}

						// jetzt Liste mit zu exportierenden Attributen
						// generieren
						final List<Attribute> attributeList = new ArrayList<Attribute>();
						// The export order is the enabled table's order. Each row is compared with
						// every attribute, so if two attributes share a name, both are added for
						// that row.
						for (int row = 0; row < model_enable_list.getRowCount(); row++) {
							for (Attribute attribute : p_jdb.attributeList) {
								if (attribute.getName().equals(model_enable_list.getValueAt(row, 0))) {
									attributeList.add(attribute);
								}
							}
						}

						// jetzt Liste mit zu exportierenden Eintraegen generieren
						final List<Entry> entryList = new ArrayList<Entry>();
						// In filtered mode, each index is looked up in p_jdb.entryList, and an
						// index outside that list throws IndexOutOfBoundsException. In all mode,
						// the full entry list is taken in its stored order.
						if (!radioAll.isSelected()) {
							for (int index : p_shownEntries) {
								entryList.add(p_jdb.entryList.get(index));
							}
						} else {
							entryList.addAll(p_jdb.entryList);
						}

						// The new JDB is bound to the output file and filled only with the chosen
						// attributes and entries. The dialog closes only after save returns.
						final JDB jdb = new JDB(p_gui, output);
						jdb.attributeList.addAll(attributeList);
						jdb.entryList.addAll(entryList);
						jdb.save();

						dialog.setVisible(false);
						dialog.dispose();
					}
				}
			});
			dialog.add(button);
		}

		{
			final EnterButton button = new EnterButton(p_gui.getLocaleString("ButtonCancel"));
			button.setBounds(375, 305, 100, 25);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancelling writes nothing and leaves lastDir unchanged.
					dialog.setVisible(false);
					dialog.dispose();
				}
			});
			dialog.add(button);
		}

		dialog.pack();
		// The layout is null and every component has absolute bounds, so the dialog is given a
		// fixed 490 by 370 size that fits them. It is then centred on p_gui.
		dialog.setBounds(0, 0, 490, 370);
		dialog.setLocationRelativeTo(p_gui);
		dialog.setVisible(true);
	}
}

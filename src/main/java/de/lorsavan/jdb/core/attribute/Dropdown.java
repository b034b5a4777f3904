/*
 * Stores an ordered list of allowed text values for an attribute and provides the Swing components
 * for editing, showing and filtering by that attribute. showConfigurationDialog opens a modal
 * dialog that edits a working copy of entryList in a one-column table. Only OK writes the rows
 * back to entryList, together with the display and search flags. The input and filter components
 * copy entryList into their combo boxes when they are built, so they show the list as it stood at
 * that moment.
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class Dropdown extends Attribute {

  private static final long serialVersionUID = 7644012759315653621L;

  /**
   * The allowed values in their display order. It is only replaced as a whole, by the
   * configuration dialog's OK action. Components built earlier keep their own copy.
   */
  private List<String> entryList = new ArrayList<String>();

  public Dropdown(String name) {
    super(name);
  }

  public String getTypeName() {
    return "AttrDropdownName";
  }

  public JDBInput getJDBInput() {
    return new DropdownJDBInput();
  }

  public JDBDisplay getJDBDisplay() {
    return new DropdownJDBDisplay();
  }

  public JDBFilter getJDBSearch() {
    return new DropdownJDBSearch();
  }

  /**
   * The dialog is modal, so this call blocks until OK, Cancel or closing the window disposes it.
   * By then entryList has either been rewritten (OK) or left untouched.
   */
  public void showConfigurationDialog() {
    ConfigurationDialog configurationDialog = new ConfigurationDialog();
    configurationDialog.showDialog();
  }

  /**
   * Uses absolute positioning (null layout) with fixed bounds on every child, sized to the fixed
   * 440x255 window. Edits go to the table model only, never straight to entryList.
   */
  private class ConfigurationDialog extends JDialog {

    private static final long serialVersionUID = -8571006519427386145L;

    public ConfigurationDialog() {
      setTitle(gui.getLocaleString("Configuration"));
      setLayout(null);
      setModal(true);
      setResizable(false);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(440, 255);

      final EnterButton buttonAdd = new EnterButton(gui.getLocaleString("ButtonAdd"));
      final EnterButton buttonEdit = new EnterButton(gui.getLocaleString("ButtonEdit"));
      final EnterButton buttonUp = new EnterButton(gui.getLocaleString("ButtonUp"));
      final EnterButton buttonDown = new EnterButton(gui.getLocaleString("ButtonDown"));
      final EnterButton buttonDelete = new EnterButton(gui.getLocaleString("ButtonDelete"));
      final EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
      final EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));

      //Window focus fix.
      this.addWindowFocusListener(new WindowFocusListener() {
        public void windowGainedFocus(WindowEvent event) {
          final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              frame.toFront();
              frame.repaint();
            }
          });
        }

        public void windowLostFocus(WindowEvent event) {
          // not needed
        }
      });

      // Holds the working copy of the entries. Row order here is the order OK writes back.
      final ProtectedTableModel modelList = new ProtectedTableModel();
      modelList.addColumn(gui.getLocaleString("Entry"));
      final JTable tableList = new JTable(modelList);
      tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      tableList.setColumnSelectionAllowed(false);
      tableList.setRowSelectionAllowed(true);
      tableList.getTableHeader().setReorderingAllowed(false);
      tableList.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
      // Enter on the focused table edits the selected row, the same as a double-click or the Edit
      // button. With no selection an error message is shown. A cancelled (null) or empty answer
      // leaves the row as it was.
      tableList.registerKeyboardAction(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          int row = tableList.getSelectedRow();
          if (row == -1) {
            JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"), modelList.getValueAt(row, 0));
          if (entry != null && !entry.isEmpty()) {
            modelList.setValueAt(entry, row, 0);
          }
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
      // Tab and Shift+Tab are rebound, so instead of moving between cells they move focus out of
      // the table, to Add or to Cancel.
      tableList.registerKeyboardAction(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          buttonAdd.requestFocus();
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), JComponent.WHEN_FOCUSED);
      tableList.registerKeyboardAction(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          buttonCancel.requestFocus();
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, false), JComponent.WHEN_FOCUSED);
      tableList.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2) {
            int row = tableList.getSelectedRow();
            if (row == -1) {
              JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
              return;
            }
            String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"), modelList.getValueAt(row, 0));
            if (entry != null && !entry.isEmpty()) {
              modelList.setValueAt(entry, row, 0);
            }
          }
        }
      });
      // The one ScrollAdapter receives mouse presses, mouse motion and selection changes of the
      // table.
      ScrollAdapter scrollAdapter = new ScrollAdapter(tableList);
      tableList.addMouseListener(scrollAdapter.getMouseAdapter());
      tableList.addMouseMotionListener(scrollAdapter.getMouseAdapter());
      tableList.getSelectionModel().addListSelectionListener(scrollAdapter.getListSelectionListener());
      JScrollPane scrollPaneList = new JScrollPane(tableList);
      scrollPaneList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPaneList.setBounds(10, 10, 305, 150);
      add(scrollPaneList);

      // Zeige bestehende Dropdownlist.
      for (String entry : entryList) {
        modelList.addRow(new Object[] { entry });
      }

      // Appends the new entry as the last row. Cancelled or empty input is ignored. Duplicates are
      // not checked and are accepted.
      buttonAdd.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"));
          if (entry != null && !entry.isEmpty()) {
            modelList.addRow(new Object[] { entry });
          }
        }
      });
      buttonAdd.setBounds(325, 10, 100, 25);
      add(buttonAdd);

      buttonEdit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          int row = tableList.getSelectedRow();
          if (row == -1) {
            JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          String entry = JOptionPane.showInputDialog(gui, gui.getLocaleString("Entry"), modelList.getValueAt(row, 0));
          if (entry != null && !entry.isEmpty()) {
            modelList.setValueAt(entry, row, 0);
          }
        }
      });
      buttonEdit.setBounds(325, 40, 100, 25);
      add(buttonEdit);

      buttonUp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          int row = tableList.getSelectedRow();
          if (row == -1) {
            JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          // The top row cannot move up. Otherwise the row is swapped with the one above, and the
          // selection and scroll position follow it: for example, selected row 3 becomes row 2 and
          // row 2 stays selected.
          if (row > 0) {
            modelList.moveRow(row, row, row - 1);
            tableList.getSelectionModel().setSelectionInterval(row - 1, row - 1);
            tableList.scrollRectToVisible(new Rectangle(tableList.getCellRect(row - 1, 0, true)));
          }
        }
      });
      buttonUp.setBounds(325, 70, 100, 25);
      add(buttonUp);

      buttonDown.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          int row = tableList.getSelectedRow();
          if (row == -1) {
            JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          // The last row (index getRowCount() - 1) cannot move down. Otherwise the row is moved
          // one place down and stays selected and visible.
          if (row < modelList.getRowCount() - 1) {
            modelList.moveRow(row, row, row + 1);
            tableList.getSelectionModel().setSelectionInterval(row + 1, row + 1);
            tableList.scrollRectToVisible(new Rectangle(tableList.getCellRect(row + 1, 0, true)));
          }
        }
      });
      buttonDown.setBounds(325, 100, 100, 25);
      add(buttonDown);

      buttonDelete.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          int row = tableList.getSelectedRow();
          if (row == -1) {
            JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          // After removal the same index is selected again, which now holds the following entry.
          // If the last row was deleted, the new last row is selected: with 5 rows, deleting index
          // 4 leaves 4 rows and selects index 3. If the table is now empty, nothing is selected.
          modelList.removeRow(row);
          if (tableList.getRowCount() > row) {
            tableList.setRowSelectionInterval(row, row);
          } else if (tableList.getRowCount() > 0) {
            tableList.setRowSelectionInterval(row - 1, row - 1);
          }
        }
      });
      buttonDelete.setBounds(325, 130, 100, 25);
      add(buttonDelete);

      final JCheckBox checkDisplay = new JCheckBox(gui.getLocaleString("Show"));
      checkDisplay.setSelected(display);
      checkDisplay.setBounds(10, 165, 90, 25);
      add(checkDisplay);

      final JCheckBox checkSearch = new JCheckBox(gui.getLocaleString("Filter"));
      checkSearch.setSelected(search);
      checkSearch.setBounds(110, 165, 90, 25);
      add(checkSearch);

      // Copies both check boxes into the inherited flags, then clears entryList and refills it
      // from the table in row order. The String cast holds because every row comes either from
      // entryList or from an input dialog answer.
      buttonOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          display = checkDisplay.isSelected();
          search = checkSearch.isSelected();
          entryList.clear();
          for (int i = 0; i < modelList.getRowCount(); i++) {
            entryList.add((String) modelList.getValueAt(i, 0));
          }
          setVisible(false);
          dispose();
        }
      });
      buttonOk.setBounds(220, 195, 100, 25);
      add(buttonOk);

      // Discards the table's working copy together with the dialog, so entryList, display and
      // search keep their previous values.
      buttonCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          setVisible(false);
          dispose();
        }
      });
      buttonCancel.setBounds(325, 195, 100, 25);
      add(buttonCancel);
    }

    public void showDialog() {
      setLocationRelativeTo(gui);
      setVisible(true);
    }
  }

  private class DropdownJDBInput extends JDBInput {

    private JComboBox<String> field;

    /**
     * toArray fills a fresh array of exactly entryList.size() elements. The combo box therefore
     * holds a snapshot of the entries.
     */
    public DropdownJDBInput() {
      // Dropdownlist befüllen
      String[] entries = new String[entryList.size()];
      field = new JComboBox<String>(entryList.toArray(entries));
    }

    public JComponent getComponent() {
      return field;
    }

    /**
     * On this non-editable combo box, a value that is not among the entries leaves the current
     * selection unchanged.
     */
    public void setValue(String value) {
      field.setSelectedItem(value);
    }

    /**
     * Returns null when nothing is selected, for example when entryList was empty at construction.
     * Otherwise the first entry is preselected by default.
     */
    public String getValue() {
      return (String) field.getSelectedItem();
    }

    public int getPreferedHeight() {
      return 25;
    }
  }

  private class DropdownJDBDisplay extends JDBDisplay {

    private JLabel label;

    public DropdownJDBDisplay() {
      label = new JLabel();
    }

    public JComponent getComponent() {
      return label;
    }

    /**
     * The tooltip repeats the text, so a value cut off by the label's width can still be read in
     * full on hover.
     */
    public void setValue(String value) {
      label.setText(value);
      label.setToolTipText(value);
    }

    public int getPreferedHeight() {
      return 25;
    }
  }

  private class DropdownJDBSearch extends JDBFilter {

    private JComboBox<String> field;

    /**
     * Index 0 is reserved for the localized no-filter label, and the entries are shifted up by
     * one. For example, entries [a, b] become [NoFilter, a, b].
     */
    public DropdownJDBSearch() {
      // Dropdownlist befüllen
      String[] entries = new String[entryList.size() + 1];
      entries[0] = gui.getLocaleString("NoFilter");
      for (int i = 0; i < entryList.size(); i++) {
        entries[i + 1] = entryList.get(i);
      }
      field = new JComboBox<String>(entries);
    }

    public JComponent getComponent() {
      return field;
    }

    /**
     * Non-String values are ignored and keep the current selection. A String that is not in the
     * list also leaves the selection unchanged.
     */
    public void setValue(Object value) {
      if (value instanceof String) {
        field.setSelectedItem(value);
      }
    }

    /**
     * Index 0 means no filter and is returned as null. Any other index returns the chosen entry
     * text.
     */
    public String getValue() {
      return (field.getSelectedIndex() == 0) ? null : (String) field.getSelectedItem();
    }

    public int getPreferedHeight() {
      return 25;
    }
  }
}

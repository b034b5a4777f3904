/*
 * Boolean attribute whose values are stored as the localized "Yes" and "No" strings, so stored
 * values and filter choices are compared through gui's current locale strings. The outer object
 * keeps the default value and the show and filter flags, which the modal configuration dialog
 * edits. The input widget reads the default and gui on every call, the filter builds its choices
 * from gui, and the display only shows text. setGUI must therefore have run before the dialog, an
 * input or a filter is created.
 */
package de.lorsavan.jdb.core.attribute;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.util.gui.button.EnterButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Checkbox extends Attribute {
	private static final long serialVersionUID = -3953889925499367051L;
	
	/**
	 * When true, an input given an empty value starts checked.
	 */
	private boolean defaultValue;
	
	public Checkbox(final String p_name) {
		super(p_name);
		
		this.defaultValue = false;
	}
	
	@Override
	public String getTypeName() {
		return "AttrCheckboxName";
	}
	
	@Override
	public JDBInput getJDBInput() {
		return new CheckboxJDBInput();
	}
	
	@Override
	public JDBDisplay getJDBDisplay() {
		return new CheckboxJDBDisplay();
	}
	
	@Override
	public JDBFilter getJDBSearch() {
		return new CheckboxJDBSearch();
	}
	
	@Override
	public void showConfigurationDialog() {
		final ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}
	
	private class ConfigurationDialog extends JDialog {
		private static final long serialVersionUID = -6882610477686140706L;
		
		public ConfigurationDialog() {
			super();
			
			// With a null layout every child is placed by setBounds, so the widths below must fit
			// the fixed 235 by 102 size.
			setTitle(gui.getLocaleString("Configuration"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(235, 102);
			
			addWindowFocusListener(new WindowFocusListener() {
				@Override
				public void windowGainedFocus(final WindowEvent arg0) {
					// Each time the dialog gains focus, the frame at the root of gui is raised and
					// repainted on a later event-loop turn; the cast requires that root to be a
					// JFrame.
					final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							frame.toFront();
							frame.repaint();
						}
					});
				}
				@Override
				public void windowLostFocus(final WindowEvent arg0) {
				}
			});
			
			final JCheckBox check_default = new JCheckBox(gui.getLocaleString("Default"));
			check_default.setSelected(defaultValue);
			check_default.setBounds(10, 10, 80, 25);
			add(check_default);
			final JCheckBox check_display = new JCheckBox(gui.getLocaleString("Show"));
			check_display.setSelected(display);
			check_display.setBounds(90, 10, 75, 25);
			add(check_display);
			final JCheckBox check_search = new JCheckBox(gui.getLocaleString("Filter"));
			check_search.setSelected(search);
			check_search.setBounds(165, 10, 75, 25);
			add(check_search);
			
			final EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
			// OK copies the three boxes into the shared fields; Cancel or closing the window
			// leaves them unchanged.
			buttonOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent arg0) {
					defaultValue = check_default.isSelected();
					display = check_display.isSelected();
					search = check_search.isSelected();
					setVisible(false);
					dispose();
				}
			});
			buttonOk.setBounds(10, 40, 100, 25);
			add(buttonOk);
			final EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			buttonCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent arg0) {
					setVisible(false);
					dispose();
				}
			});
			buttonCancel.setBounds(120, 40, 100, 25);
			add(buttonCancel);
		}
		
		/**
		 * Because the dialog is modal, setVisible blocks until OK, Cancel or close disposes it.
		 */
		public void showDialog() {
			setLocationRelativeTo(gui);
			setVisible(true);
		}
	}
	
	private class CheckboxJDBInput extends JDBInput {
		private JCheckBox checkbox;
		
		public CheckboxJDBInput() {
			super();
			
			this.checkbox = new JCheckBox();
		}
		
		@Override
		public JComponent getComponent() {
			return this.checkbox;
		}
		
		@Override
		public void setValue(String p_value) {
			// p_value must not be null. An empty value with defaultValue set counts as "Yes"; any
			// other text that is not the localized "Yes", including "No", leaves the box
			// unchecked.
			if (p_value.length() == 0 && defaultValue) {
				p_value = gui.getLocaleString("Yes");
			}
			this.checkbox.setSelected(p_value.equals(gui.getLocaleString("Yes")));
		}
		@Override
		public String getValue() {
			// Never returns an empty string, so an untouched box yields "No", which
			// Entry.setAttribute keeps instead of dropping.
			return this.checkbox.isSelected() ? gui.getLocaleString("Yes") : gui.getLocaleString("No");
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}
	private class CheckboxJDBDisplay extends JDBDisplay {
		private JLabel label;
		
		public CheckboxJDBDisplay() {
			super();
			
			this.label = new JLabel();
		}
		
		@Override
		public JComponent getComponent() {
			return this.label;
		}
		
		@Override
		public void setValue(final String p_value) {
			this.label.setText(p_value);
			this.label.setToolTipText(p_value);
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}
	private class CheckboxJDBSearch extends JDBFilter {
		private JComboBox<String> field;
		
		public CheckboxJDBSearch() {
			super();
			
			// Index 0 means no filter; indices 1 and 2 hold the same localized strings the input
			// writes.
			final String[] entries = { gui.getLocaleString("NoFilter"), gui.getLocaleString("Yes"), gui.getLocaleString("No") };
			this.field = new JComboBox<>(entries);
		}
		
		@Override
		public JComponent getComponent() {
			return this.field;
		}
		
		@Override
		public void setValue(Object p_value) {
			// Anything other than a String is ignored and keeps the current selection.
			if (p_value instanceof String)
				this.field.setSelectedItem(p_value);
		}
		@Override
		public String getValue() {
			// Returns null for the no-filter choice, otherwise the localized "Yes" or "No",
			// comparable with stored values as text.
			return this.field.getSelectedIndex() == 0 ? null : (String)this.field.getSelectedItem();
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
		
	}
	
}

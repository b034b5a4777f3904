/*
 * Defines a free-text attribute whose three Swing editors each wrap a single text field or label:
 * the input edits the raw string, the display shows it, and the filter compiles the typed text
 * into a regular expression. A modal dialog sets the inherited display and search flags, with OK
 * writing both and Cancel leaving them unchanged.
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
import java.io.Serializable;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Text extends Attribute implements Serializable {
	private static final long serialVersionUID = 3701256545757513755L;

	public Text(String p_name) {
		super(p_name);
	}

	@Override
	public String getTypeName() {
		return "AttrTextName";
	}

	@Override
	public JDBInput getJDBInput() {
		return new TextJDBInput();
	}

	@Override
	public JDBDisplay getJDBDisplay() {
		return new TextJDBDisplay();
	}

	@Override
	public JDBFilter getJDBSearch() {
		return new TextJDBSearch();
	}
	
	@Override
	public void showConfigurationDialog() {
		// Blocks until the modal dialog is disposed by OK, Cancel or the close button.
		ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}
	
	/**
	 * The checkboxes start from the inherited flags. Only OK writes them back, and Cancel or the
	 * close button discards any changes.
	 */
	private class ConfigurationDialog extends JDialog {
		private static final long serialVersionUID = -3027299485717513820L;

		public ConfigurationDialog() {
			this.setTitle(gui.getLocaleString("Configuration"));
			this.setLayout(null);
			this.setModal(true);
			this.setResizable(false);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			this.setSize(235, 102);
			// When the dialog gains focus, the frame at the root of gui is raised and repainted
			// after the current event is handled. The cast requires that root to be a JFrame.
			this.addWindowFocusListener(new WindowFocusListener() {
				@Override
				public void windowGainedFocus(WindowEvent arg0) {
					final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							frame.toFront();
							frame.repaint();
						}
					});
				}

				@Override
				public void windowLostFocus(WindowEvent arg0) {
					
				}
			});

			final JCheckBox check_display = new JCheckBox(gui.getLocaleString("Show"));
			check_display.setSelected(display);
			check_display.setBounds(10, 10, 100, 25);
			this.add(check_display);

			final JCheckBox check_search = new JCheckBox(gui.getLocaleString("Filter"));
			check_search.setSelected(search);
			check_search.setBounds(120, 10, 100, 25);
			this.add(check_search);

			EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
			buttonOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					display = check_display.isSelected();
					search = check_search.isSelected();
					ConfigurationDialog.this.setVisible(false);
					ConfigurationDialog.this.dispose();
				}
			});
			buttonOk.setBounds(10, 40, 100, 25);
			this.add(buttonOk);

			EnterButton button_cancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			button_cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					ConfigurationDialog.this.setVisible(false);
					ConfigurationDialog.this.dispose();
				}
			});
			button_cancel.setBounds(120, 40, 100, 25);
			this.add(button_cancel);
		}
		
		public void showDialog() {
			this.setLocationRelativeTo(gui);
			this.setVisible(true);
		}
	}

	@SuppressWarnings("serial")
	private class TextJDBInput extends JDBInput {
		private JTextField field;

		public TextJDBInput() {
			field = new JTextField();
		}

		@Override
		public JComponent getComponent() {
			return field;
		}
		
		@Override
		public void setValue(String p_value) {
			field.setText(p_value);
		}

		/**
		 * The text is returned exactly as typed, with no trimming or validation.
		 */
		@Override
		public String getValue() {
			return field.getText();
		}

		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}

	@SuppressWarnings("serial")
	private class TextJDBDisplay extends JDBDisplay {
		private JLabel label = new JLabel();

		public TextJDBDisplay() {
		}

		@Override
		public JComponent getComponent() {
			return label;
		}
		
		@Override
		public void setValue(String p_value) {
			// The tooltip repeats the value so long text cut off by the label can still be read.
			label.setText(p_value);
			label.setToolTipText(p_value);
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}
	
	@SuppressWarnings("serial")
	private class TextJDBSearch extends JDBFilter {
		private JTextField field;
		
		public TextJDBSearch() {
			field = new JTextField();
		}
		
		@Override
		public JComponent getComponent() {
			return field;
		}
		
		/**
		 * Shows the pattern's source text, so getValue compiles the same expression again. Null
		 * and non-Pattern values leave the field unchanged.
		 */
		@Override
		public void setValue(Object p_value) {
			if (p_value instanceof Pattern)
				field.setText(((Pattern) p_value).pattern());
		}
		
		@Override
		public Pattern getValue() {
			// An empty field yields null, meaning no pattern. Otherwise the text is compiled as
			// typed, so characters such as . or * act as regex operators. Text that is not a valid
			// expression makes Pattern.compile throw PatternSyntaxException.
			return (field.getText().isEmpty()) ? null : Pattern.compile(field.getText());
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}
}

/*
 * Stores a file path as plain text and gives the attribute its Swing editor, viewer, search filter
 * and settings dialog. The editor fills a read-only field from a file chooser or clears it.
 * getValue returns that text, so an empty string means no file. The viewer shows the path and
 * offers Open and Edit buttons that hand the file to the desktop's associated application, but
 * only for actions the desktop supports. The filter maps a combo choice to null, "^$" or ".+" in
 * the same way as the Image attribute. The static lastDir is shared only among Link editors.
 */
package de.lorsavan.jdb.core.attribute;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.util.gui.button.EnterButton;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.Serializable;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A jDatabase link attribute.
 */
public class Link extends Attribute implements Serializable {
	private static final long serialVersionUID = -8878017279389598132L;
	
	/**
	 * Search container for <code>Link</code> values.
	 */
	private class LinkJDBSearch extends JDBFilter {		
		/**
		 * Index 0 means no filter, 1 means no file linked and 2 means file linked. setValue and
		 * getValue rely on this order.
		 */
		private JComboBox<String> field;
		
		/**
		 * Constructor. Initializes all components.
		 */
		public LinkJDBSearch() {
			String[] entries = new String[]{gui.getLocaleString("NoFilter"),gui.getLocaleString("AttrLinkFileUnset"),gui.getLocaleString("AttrLinkFileSet")};
			field = new JComboBox<String>(entries);
		}
		
		@Override
		public JComponent getComponent() {
			return field;
		}

		@Override
		public void setValue(Object p_value) {
			// A Pattern whose source is exactly "^$" selects index 1, and any other Pattern
			// selects index 2. Null or a non-Pattern value leaves the selection unchanged.
			if( p_value != null && p_value instanceof Pattern ) {
				Pattern pattern = (Pattern) p_value;
				
				if( pattern.pattern().equals("^$") ) {
					field.setSelectedIndex(1);
				}
				else {
					field.setSelectedIndex(2);
				}
			}
		}

		@Override
		public Pattern getValue() {
			// "^$" matches the empty text stored after Delete or before any file is chosen. ".+"
			// matches any non-empty path.
			switch(field.getSelectedIndex()) {
			case 0: return null;
			case 1: return Pattern.compile("^$");
			default: return Pattern.compile(".+");
			}
		}
		
		@Override
		public int getPreferedHeight() {
			// One combo row of 25 pixels.
			return 25;
		}
	}
	
	
	/**
	 * The last load directory.
	 */
	private static File lastDir = null;
	
	
	/**
	 * Constructor. Does not initialize any components.
	 * @param p_name	The attribute name
	 */
	public Link(String p_name) {
		super(p_name);
	}

	@Override
	public String getTypeName() {
		return "AttrLinkName";
	}

	@Override
	public JDBInput getJDBInput() {
		return new LinkJDBInput();
	}

	@Override
	public JDBDisplay getJDBDisplay() {
		return new LinkJDBDisplay();
	}

	@Override
	public JDBFilter getJDBSearch() {
		return new LinkJDBSearch();
	}
	
	@Override
	public void showConfigurationDialog() {
		// Modal, so this call returns only once the dialog has been disposed.
		ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}
	
	/**
	 * The Configuration dialog for a link attribute.
	 */
	private class ConfigurationDialog extends JDialog {
		private static final long serialVersionUID = 1265184252685534241L;
		
		/**
		 * Constructor. Initializes all components.
		 */
		public ConfigurationDialog() {
			//Initialize
			setTitle(gui.getLocaleString("Configuration"));
			// With a null layout, the two checkboxes sit side by side at x 10 and x 120 above the
			// two buttons.
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(235,102);
			
			addWindowFocusListener(new WindowFocusListener() {
				@Override
				public void windowLostFocus(WindowEvent event) {}
				
				@Override
				public void windowGainedFocus(WindowEvent event) {
					// gui's root must be a JFrame for this cast to succeed.
					final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);

					// Deferred with invokeLater, so the main frame is raised and repainted after
					// each focus gain of the dialog has been processed.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							frame.toFront();
							frame.repaint();
						}
					});
				}
			});
			
			
			//Add all GUI components to the dialog
			JCheckBox check_display = new JCheckBox(gui.getLocaleString("Show"));
			// Both checkboxes start from the current display and search flags.
			check_display.setSelected(display);
			check_display.setBounds(10,10,100,25);
			add(check_display);
			
			JCheckBox check_search = new JCheckBox(gui.getLocaleString("Filter"));
			check_search.setSelected(search);
			check_search.setBounds(120,10,100,25);
			add(check_search);
			
			EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
			buttonOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Both flags are written only on OK. Cancel or the close box leaves them
					// untouched.
					display = check_display.isSelected();
					search = check_search.isSelected();
					
					setVisible(false);
					dispose();
				}
			});
			buttonOk.setBounds(10,40,100,25);
			add(buttonOk);
			
			EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			buttonCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					setVisible(false);
					dispose();
				}
			});
			buttonCancel.setBounds(120,40,100,25);
			add(buttonCancel);
		}
		
		/**
		 * Show this Configuration dialog.
		 */
		public void showDialog() {
			setLocationRelativeTo(gui);
			setVisible(true);
		}
	}
	
	
	/**
	 * Input container for <code>Link</code> values.
	 */
	private class LinkJDBInput extends JDBInput {
		private JTextField field;
		private EnterButton buttonSet;
		private EnterButton buttonDelete;
		private JPanel panel = new JPanel();

		/**
		 * Constructor. Initializes all components.
		 */
		public LinkJDBInput() {
			//Initialize components
			field = new JTextField();
			// The field is read-only, so its text changes only through the chooser, the Delete
			// button or setValue.
			field.setEditable(false);
			buttonSet = new EnterButton(gui.getLocaleString("ButtonSet"));
			buttonDelete = new EnterButton(gui.getLocaleString("ButtonDelete"));
			
			panel.setLayout(null);
			panel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// The field fills the top 25-pixel row, and the buttons meet at the midpoint
					// below it. For example, a width of 400 puts Set at x 100 to 200 and Delete at
					// 200 to 300.
					final int halfWidth = LinkJDBInput.this.panel.getWidth() / 2;
					
					field.setBounds(0,0,LinkJDBInput.this.panel.getWidth(),25);
					buttonSet.setBounds(halfWidth-100,25,100,25);
					buttonDelete.setBounds(halfWidth,25,100,25);
				}
			});
			
			
			//Add all GUI components to the dialog
			buttonSet.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					JFileChooser filechooser = new JFileChooser();
					// lastDir is static and separate from Image's own, so Link editors reopen the
					// last used folder. While it is null, the chooser starts in the user's default
					// directory.
					filechooser.setCurrentDirectory(Link.lastDir);
					filechooser.setApproveButtonText(gui.getLocaleString("AttrLinkSet"));
					filechooser.setApproveButtonToolTipText(gui.getLocaleString("AttrLinkSetDesc"));
					int returnVal = filechooser.showOpenDialog(gui);
					
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						// No file filter is set, so any file can be linked. The absolute path is
						// what gets stored.
						File file = filechooser.getSelectedFile();
						lastDir = file.getParentFile();
						field.setText(file.getAbsolutePath());
					}
				}
			});
			
			buttonDelete.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent event) {
					// An empty path is what the "^$" filter matches.
					field.setText("");
				}
			});
			
			panel.add(field);
			panel.add(buttonSet);
			panel.add(buttonDelete);
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}

		@Override
		public void setValue(String p_value) {
			// Null or empty input keeps the text that is already shown.
			if( p_value != null && !p_value.isEmpty() ) {
				field.setText(p_value);
			}
		}

		@Override
		public String getValue() {
			// Returns the raw path, or "" when none is set.
			return field.getText();
		}
		
		@Override
		public int getPreferedHeight() {
			// 50 is the 25-pixel field row plus the 25-pixel button row.
			return 50;
		}
	}
	
	/**
	 * Display container for <code>Link</code> values.
	 */
	private class LinkJDBDisplay extends JDBDisplay {
		private JTextField field;
		private EnterButton buttonOpen;
		private EnterButton buttonEdit;
		private JPanel panel = new JPanel();

		/**
		 * Constructor. Initializes all components.
		 */
		public LinkJDBDisplay() {
			//Initialize components
			field = new JTextField();
			// Read-only, so the viewer can only show the path and act on it.
			field.setEditable(false);
			buttonOpen = new EnterButton(gui.getLocaleString("ButtonOpen"));
			buttonEdit = new EnterButton(gui.getLocaleString("ButtonEdit"));
			
			panel.setLayout(null);
			panel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					int halfWidth = LinkJDBDisplay.this.panel.getWidth() / 2;

					field.setBounds(0,0,LinkJDBDisplay.this.panel.getWidth(),25);
					buttonOpen.setBounds(halfWidth-100,25,100,25);
					buttonEdit.setBounds(halfWidth,25,100,25);
				}
			});
			
			
			//Add all GUI components to the dialog
			buttonOpen.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// An empty path does nothing, and desktop support is checked again at click
					// time before opening.
					if( field.getText() != null && !field.getText().isEmpty() ) {
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
						
						if( desktop != null && desktop.isSupported(Desktop.Action.OPEN) ) {
							try {
								// A File built from a relative path resolves against the working
								// directory. Any exception from the desktop call is reported in a
								// dialog.
								desktop.open(new File(field.getText()));
							}
							catch(Exception e) {
								JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			});
			
			buttonEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if( field.getText() != null && !field.getText().isEmpty() ) {
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
						
						// Same checks as Open, but for the desktop's edit action on the file.
						if( desktop != null && desktop.isSupported(Desktop.Action.EDIT) ) {
							try {
								desktop.edit(new File(field.getText()));
							}
							catch(Exception e) {
								JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			});
			
			panel.add(field);
			
			// A button is added only when the desktop supports its action. Otherwise the panel
			// shows just the path field, although the resize listener still sets the missing
			// button's bounds.
			Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			
			if( desktop != null && desktop.isSupported(Desktop.Action.OPEN) ) {
				panel.add(buttonOpen);
			}
			
			if( desktop != null && desktop.isSupported(Desktop.Action.EDIT) ) {
				panel.add(buttonEdit);
			}
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}
		
		@Override
		public void setValue(String p_value) {
			// Null or empty input keeps the current text, so a viewer reused for an empty value
			// still shows the previous path.
			if( p_value != null && !p_value.isEmpty() ) {
				field.setText(p_value);
			}
		}

		@Override
		public int getPreferedHeight() {
			// Field row plus button row, each 25 pixels high.
			return 50;
		}
	}
}

/*
 * Stores a picture as a Base64 string of PNG bytes and gives the attribute its Swing editor,
 * viewer, search filter and settings dialog. In the editor, the user picks a GIF, JPEG or PNG
 * file, which is scaled to fit a 300-pixel-high label. Reading the value paints that label's icon
 * into an ARGB image and encodes it as PNG, then Base64. The viewer decodes the same string back
 * into an icon. The filter turns a combo choice into a regex on the stored string: null for no
 * filter, "^$" for no picture, ".+" for a picture. The static lastDir is shared by every Image
 * editor.
 */
package de.lorsavan.jdb.core.attribute;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.util.gui.button.EnterButton;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A jDatabase image attribute.
 */
public class Image extends Attribute implements Serializable {
	private static final long serialVersionUID = 8041886875720258509L;
	
	/**
	 * Search container for <code>Image</code> values.
	 */
	private class ImageJDBSearch extends JDBFilter {
		/**
		 * Index 0 means no filter, 1 means no picture and 2 means picture set. Both setValue and
		 * getValue depend on this order.
		 */
		private JComboBox<String> field;
		
		/**
		 * Constructor. Initializes all components.
		 */
		public ImageJDBSearch() {
			// The entry order must stay in step with the index switch in getValue and the index
			// choice in setValue.
			String[] entries = new String[]{gui.getLocaleString("NoFilter"),gui.getLocaleString("AttrImagePictUnset"),gui.getLocaleString("AttrImagePictSet")};
			field = new JComboBox<String>(entries);
		}
		
		@Override
		public JComponent getComponent() {
			return field;
		}

		@Override
		public void setValue(Object p_value) {
			// Only a Pattern changes the selection. A source of exactly "^$" selects index 1, and
			// any other pattern, for example ".+", selects index 2. Null or a non-Pattern value
			// leaves the current selection as it is.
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
			// Null stands for no filter. "^$" matches only the empty string that the editor stores
			// when no icon is set. ".+" needs at least one character, so it matches any stored
			// Base64 picture.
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
	 * @param p_name	The attribute name.
	 */
	public Image(String p_name) {
		super(p_name);
	}

	@Override
	public String getTypeName() {
		return "AttrImageName";
	}

	@Override
	public JDBInput getJDBInput() {
		return new ImageJDBInput();
	}

	@Override
	public JDBDisplay getJDBDisplay() {
		return new ImageJDBDisplay();
	}

	@Override
	public JDBFilter getJDBSearch() {
		return new ImageJDBSearch();
	}
	
	@Override
	public void showConfigurationDialog() {
		// The dialog is modal, so showDialog returns only after OK, Cancel or the close box
		// disposes it.
		ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}
	
	/**
	 * The Configuration dialog for an image attribute.
	 */
	private class ConfigurationDialog extends JDialog {
		private static final long serialVersionUID = 6004244869584987139L;
		
		/**
		 * Constructor. Initializes all components.
		 */
		public ConfigurationDialog() {
			//Initialize
			setTitle(gui.getLocaleString("Configuration"));
			// With a null layout, every component is placed by setBounds. The 235x102 size leaves
			// room for two 100-wide buttons at x 10 and x 120.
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
					// The root of gui must be a JFrame, or this cast throws on each focus gain.
					final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);

					// The call is queued with invokeLater, so the frame is raised and repainted
					// after the current focus event has been processed. This happens every time
					// the dialog gains focus.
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
			JCheckBox check_search = new JCheckBox(gui.getLocaleString("Filter"));
			// The checkbox starts from the current search flag. Only OK writes it back, so Cancel
			// or closing the window keeps the old value.
			check_search.setSelected(search);
			check_search.setBounds(10,10,100,25);
			add(check_search);
			
			EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
			buttonOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Store the checkbox state before disposing, because the dialog and its
					// checkbox are gone afterwards.
					search = check_search.isSelected();
					
					setVisible(false);
					dispose();
				}
			});
			buttonOk.setBounds(10,40,100,25);
			add(buttonOk);
			
			EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			buttonCancel.addActionListener(new ActionListener() {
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
	 * Input container for <code>Image</code> values.
	 */
	private class ImageJDBInput extends JDBInput {
		private JLabel label;
		private EnterButton buttonSet;
		private EnterButton buttonDelete;
		private JPanel panel = new JPanel();

		/**
		 * Constructor. Initializes all components.
		 */
		public ImageJDBInput() {
			//Initialize
			label = new JLabel();
			buttonSet = new EnterButton(gui.getLocaleString("ButtonSet"));
			buttonDelete = new EnterButton(gui.getLocaleString("ButtonDelete"));
			
			panel.setLayout(null);
			panel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// The label spans the full panel width and is 300 high. The two 100-wide
					// buttons meet at the midpoint below it. For example, a width of 400 gives
					// halfWidth 200, so Set covers x 100 to 200 and Delete covers 200 to 300 at y
					// 300.
					int width = ImageJDBInput.this.panel.getWidth();
					int halfWidth = width / 2;
					
					label.setBounds(0,0,ImageJDBInput.this.panel.getWidth(),300);
					buttonSet.setBounds(halfWidth-100,300,100,25);
					buttonDelete.setBounds(halfWidth,300,100,25);
					
				}
			});
			
			
			//Add all GUI components to the dialog
			label.setHorizontalAlignment(SwingConstants.CENTER);
			
			buttonSet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					JFileChooser filechooser = new JFileChooser();
					// lastDir is static, so every Image editor opens in the folder of the last
					// chosen picture. While it is null, JFileChooser falls back to the user's
					// default directory.
					filechooser.setCurrentDirectory(Image.lastDir);
					filechooser.setFileFilter(new FileNameExtensionFilter(gui.getLocaleString("FileFilterPicture"),"gif","jpeg","jpg","png"));
					filechooser.addChoosableFileFilter(new FileNameExtensionFilter(gui.getLocaleString("FileFilterGIF"),"gif"));
					filechooser.addChoosableFileFilter(new FileNameExtensionFilter(gui.getLocaleString("FileFilterJPG"),"jpeg","jpg"));
					filechooser.addChoosableFileFilter(new FileNameExtensionFilter(gui.getLocaleString("FileFilterPNG"),"png"));
					filechooser.setApproveButtonText(gui.getLocaleString("AttrImageSet"));
					filechooser.setApproveButtonToolTipText(gui.getLocaleString("AttrImageSetDesc"));
					int returnVal = filechooser.showOpenDialog(gui);
					
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						try {
							File fileSource = filechooser.getSelectedFile();
							// The folder is remembered before the file is read, so it is kept even
							// if reading fails.
							lastDir = fileSource.getParentFile();
							final BufferedImage imageSource = ImageIO.read(fileSource);
							// ImageIO.read returns null when no reader recognises the file. This
							// turns that case into an IOException carrying the path, so it reaches
							// the same error dialog.
							if (imageSource == null) throw new IOException(fileSource.getPath());
							int height = imageSource.getHeight();
							int width = imageSource.getWidth();
							
							// The picture is fitted to the label's current size, height first and
							// then width, keeping the aspect ratio. With a 400x300 label, 1200x600
							// first becomes 600x300, then 400x200. 800x600 becomes 400x300 and
							// needs no second step.
							if( height > ImageJDBInput.this.label.getHeight() ) {
								width = (int)((float)width * ((float)ImageJDBInput.this.label.getHeight() / (float)height) );
								height = ImageJDBInput.this.label.getHeight();
							}
							
							if( width > ImageJDBInput.this.label.getWidth() ) {
								height = (int)((float)height * ((float)ImageJDBInput.this.label.getWidth() / (float)width) );
								width = ImageJDBInput.this.label.getWidth();
							}
							
							// The icon holds this scaled copy, so getValue later stores the scaled
							// pixels, not the original file.
							final java.awt.Image resizedImage = imageSource.getScaledInstance(width, height, BufferedImage.SCALE_SMOOTH);
							ImageJDBInput.this.label.setIcon(new ImageIcon(resizedImage));
						}
						catch(IOException e) {
							JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
			
			buttonDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// With no icon, getValue returns "", which the "^$" filter matches.
					label.setIcon(null);
				}
			});
			
			panel.add(label);
			panel.add(buttonSet);
			panel.add(buttonDelete);
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}

		@Override
		public void setValue(String p_value) {
			// Null or empty input leaves whatever icon is already shown.
			if( p_value != null && !p_value.isEmpty() ) {
				// The stored string is Base64 of encoded image bytes, which ImageIO decodes from
				// memory.
				byte[] imageInByte = Base64.getDecoder().decode(p_value);
				InputStream in = new ByteArrayInputStream(imageInByte);
				
				try {
					BufferedImage image = ImageIO.read(in);
					label.setIcon(new ImageIcon(image));
				}
				catch(Exception e) {
					JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		@Override
		public String getValue() {
			Icon icon = label.getIcon();
			
			if( icon != null ) {
				// The icon is redrawn at its displayed size into a fresh ARGB image. This yields a
				// BufferedImage that ImageIO can write whatever kind of Image the icon wraps, and
				// the alpha channel is kept.
				BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = image.createGraphics();
				icon.paintIcon(null, g2d, 0,0);
				g2d.dispose();
				
				try {
					try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
						try(ImageOutputStream ios = ImageIO.createImageOutputStream(baos)) {
							// The ImageOutputStream is closed before baos.toByteArray is called,
							// so its buffered bytes are flushed into baos first.
							ImageIO.write(image, "png", ios);
						}
						
						byte[] bytes = baos.toByteArray(); 
						// The PNG bytes become a single Base64 string, which setValue in both the
						// editor and the viewer can decode again.
						return Base64.getEncoder().encodeToString(bytes);
					}
				}
				catch(Exception e) {
					JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			
			// Reached when there is no icon, or after an encoding error has been reported. Either
			// way the stored value is empty.
			return "";
		}
		
		@Override
		public int getPreferedHeight() {
			// 325 is the 300-pixel label plus the 25-pixel button row.
			return 325;
		}
	}
	
	/**
	 * Display container for <code>Image</code> values.
	 */
	private class ImageJDBDisplay extends JDBDisplay {
		private JLabel label = new JLabel();

		/**
		 * Constructor. Initializes all components.
		 */
		public ImageJDBDisplay() {
			// The icon is centred horizontally in whatever width the viewer is given.
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public JComponent getComponent() {
			return label;
		}

		@Override
		public void setValue(String p_value) {
			// Same decoding as the editor. Null or empty input leaves the label unchanged, and
			// errors show a dialog.
			if( p_value != null && !p_value.isEmpty() ) {
				byte[] imageInByte = Base64.getDecoder().decode(p_value);
				InputStream in = new ByteArrayInputStream(imageInByte);
				
				try {
					BufferedImage image = ImageIO.read(in);
					label.setIcon(new ImageIcon(image));
				}
				catch(Exception e) {
					JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		@Override
		public int getPreferedHeight() {
			// Matches the editor's 300-pixel label height, with no button row.
			return 300;
		}
	}
}

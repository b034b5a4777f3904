/*
 * Defines a star-rating attribute whose value is a string of 0 to 5 repeated glyph characters, so
 * the string's length is the rating. The attribute hands out a fresh Swing editor on each call: an
 * input of five toggling buttons, a label display, or a filter that builds a regex on the value's
 * length from a min, equal or max choice. The input's getValue and the filter's getValue share
 * this encoding, so a value of length n matches any pattern built to accept rating n. A modal
 * dialog sets the inherited display and search flags.
 */
package de.lorsavan.jdb.core.attribute;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.util.gui.button.EnterButton;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.Serializable;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Rating extends Attribute implements Serializable {
	private static final long serialVersionUID = -5111600721720337004L;

	public Rating(String p_name) {
		super(p_name);
	}

	@Override
	public String getTypeName() {
		return "AttrRatingName";
	}
	
	@Override
	public JDBInput getJDBInput() {
		return new RatingJDBInput();
	}

	@Override
	public JDBDisplay getJDBDisplay() {
		return new RatingJDBDisplay();
	}
	
	@Override
	public JDBFilter getJDBSearch() {
		return new RatingJDBSearch();
	}
	
	@Override
	public void showConfigurationDialog() {
		// The dialog is modal, so showDialog blocks until OK or Cancel disposes it, and this
		// method returns only after that.
		ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}
	
	/**
	 * Edits the inherited display and search flags. The checkboxes start from their current
	 * values, OK copies both back, and Cancel or closing the window leaves them as they were.
	 */
	private class ConfigurationDialog extends JDialog {
		private static final long serialVersionUID = -2110614010764526467L;

		public ConfigurationDialog() {
			this.setTitle(gui.getLocaleString("Configuration"));
			// With a null layout each child is placed only by its setBounds call, so the fixed
			// 235x102 size has to fit the rows at y 10 and y 40.
			this.setLayout(null);
			this.setModal(true);
			this.setResizable(false);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			this.setSize(235, 102);
			// Each time the dialog gains focus, the frame at the root of gui is raised and
			// repainted, and invokeLater runs this after the current event is handled. The root of
			// gui must be a JFrame, or the cast throws ClassCastException.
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
					// The flags are written only here, so Cancel and the window close button
					// discard any checkbox changes.
					display = check_display.isSelected();
					search = check_search.isSelected();
					ConfigurationDialog.this.setVisible(false);
					ConfigurationDialog.this.dispose();
				}
			});
			buttonOk.setBounds(10, 40, 100, 25);
			this.add(buttonOk);

			EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			buttonCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					ConfigurationDialog.this.setVisible(false);
					ConfigurationDialog.this.dispose();
				}
			});
			buttonCancel.setBounds(120, 40, 100, 25);
			this.add(buttonCancel);
		}
		
		public void showDialog() {
			this.setLocationRelativeTo(gui);
			this.setVisible(true);
		}
	}
	
  	@SuppressWarnings("serial")
	private class RatingJDBInput extends JDBInput {
		/**
		 * Five buttons, each showing the glyph black when it counts toward the rating and grey
		 * when it does not. Their names 1 to 5 are what ratingAction switches on.
		 */
		private EnterButton button_1, button_2, button_3, button_4, button_5;
		private JPanel panel;
		private int rating;

		/**
		 * Clicking button n turns every button below it black and every button above it grey. If
		 * the rating is already n, button n turns grey and the rating drops to n-1, so a second
		 * click on the top star removes one star. Otherwise button n turns black and the rating
		 * becomes n. Example: at rating 3, clicking 3 gives rating 2 with buttons 1 and 2 black,
		 * and clicking 3 again gives 3.
		 */
		private ActionListener ratingAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				// Sources that are not EnterButtons are ignored, and names outside 1 to 5 fall to
				// the default branch and change nothing.
				if (source instanceof EnterButton) {
					switch (((EnterButton) source).getName()) {
					case "1":
						button_2.setText("<html><font color=\"#999999\">\u272A</font></html>");
						button_3.setText("<html><font color=\"#999999\">\u272A</font></html>");
						button_4.setText("<html><font color=\"#999999\">\u272A</font></html>");
						button_5.setText("<html><font color=\"#999999\">\u272A</font></html>");
						if (rating == 1) {
							button_1.setText("<html><font color=\"#999999\">\u272A</font></html>");
							rating = 0;
						} else {
							button_1.setText("<html><font color=\"#000000\">\u272A</font></html>");
							rating = 1;
						}
						break;
					case "2":
						button_1.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_3.setText("<html><font color=\"#999999\">\u272A</font></html>");
						button_4.setText("<html><font color=\"#999999\">\u272A</font></html>");
						button_5.setText("<html><font color=\"#999999\">\u272A</font></html>");
						if (rating == 2) {
							button_2.setText("<html><font color=\"#999999\">\u272A</font></html>");
							rating = 1;
						} else {
							button_2.setText("<html><font color=\"#000000\">\u272A</font></html>");
							rating = 2;
						}
						break;
					case "3":
						button_1.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_2.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_4.setText("<html><font color=\"#999999\">\u272A</font></html>");
						button_5.setText("<html><font color=\"#999999\">\u272A</font></html>");
						if (rating == 3) {
							button_3.setText("<html><font color=\"#999999\">\u272A</font></html>");
							rating = 2;
						} else {
							button_3.setText("<html><font color=\"#000000\">\u272A</font></html>");
							rating = 3;
						}
						break;
					case "4": 
						button_1.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_2.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_3.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_5.setText("<html><font color=\"#999999\">\u272A</font></html>");
						if (rating == 4) {
							button_4.setText("<html><font color=\"#999999\">\u272A</font></html>"); 
							rating = 3;	
						} else {
							button_4.setText("<html><font color=\"#000000\">\u272A</font></html>");	
							rating = 4;						
						}		
						break;
					case "5":
						button_1.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_2.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_3.setText("<html><font color=\"#000000\">\u272A</font></html>");
						button_4.setText("<html><font color=\"#000000\">\u272A</font></html>");
						if (rating == 5) {
							button_5.setText("<html><font color=\"#999999\">\u272A</font></html>"); 
							rating = 4;	
						} else {
							button_5.setText("<html><font color=\"#000000\">\u272A</font></html>");	
							rating = 5;						
						}	
						break;
					default:
						break;
					}
				}
			}
		};

		/**
		 * All buttons start grey with rating 0, which getValue turns into the empty string.
		 */
		public RatingJDBInput() {
			rating = 0;
			panel = new JPanel();
			button_1 = new EnterButton();
			button_2 = new EnterButton();
			button_3 = new EnterButton();
			button_4 = new EnterButton();
			button_5 = new EnterButton();

			// With a null layout the buttons are placed only by setBounds, side by side 25 pixels
			// apart in a 125-pixel row.
			panel.setLayout(null);

			button_1.setText("<html><font color=\"#999999\">\u272A</font></html>");
			button_2.setText("<html><font color=\"#999999\">\u272A</font></html>");
			button_3.setText("<html><font color=\"#999999\">\u272A</font></html>");
			button_4.setText("<html><font color=\"#999999\">\u272A</font></html>");
			button_5.setText("<html><font color=\"#999999\">\u272A</font></html>");
			button_1.setBounds(0, 0, 25, 25);
			button_1.setName("1");
			// Margin, border, fill and focus painting are all removed so each button shows only
			// its glyph inside its 25x25 cell.
			button_1.setMargin(new Insets(0, 0, 0, 0));
			button_1.setBorder(null);
			button_1.setBorderPainted(false);
			button_1.setOpaque(false);
			button_1.setContentAreaFilled(false);
			button_1.setFocusPainted(false);
			button_1.addActionListener(ratingAction);
			button_2.setBounds(25, 0, 25, 25);
			button_2.setName("2");
			button_2.setMargin(new Insets(0, 0, 0, 0));
			button_2.setBorder(null);
			button_2.setBorderPainted(false);
			button_2.setOpaque(false);
			button_2.setContentAreaFilled(false);
			button_2.setFocusPainted(false);
			button_2.addActionListener(ratingAction);
			button_3.setBounds(50, 0, 25, 25);
			button_3.setName("3");
			button_3.setMargin(new Insets(0, 0, 0, 0));
			button_3.setBorder(null);
			button_3.setBorderPainted(false);
			button_3.setOpaque(false);
			button_3.setContentAreaFilled(false);
			button_3.setFocusPainted(false);
			button_3.addActionListener(ratingAction);
			button_4.setBounds(75, 0, 25, 25);
			button_4.setName("4");
			button_4.setMargin(new Insets(0, 0, 0, 0));
			button_4.setBorder(null);
			button_4.setBorderPainted(false);
			button_4.setOpaque(false);
			button_4.setContentAreaFilled(false);
			button_4.setFocusPainted(false);
			button_4.addActionListener(ratingAction);
			button_5.setBounds(100, 0, 25, 25);
			button_5.setName("5");
			button_5.setMargin(new Insets(0, 0, 0, 0));
			button_5.setBorder(null);
			button_5.setBorderPainted(false);
			button_5.setOpaque(false);
			button_5.setContentAreaFilled(false);
			button_5.setFocusPainted(false);
			button_5.addActionListener(ratingAction);

			panel.add(button_1);
			panel.add(button_2);
			panel.add(button_3);
			panel.add(button_4);
			panel.add(button_5);
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}

		/**
		 * Only the string's length is used, so any characters count. Lengths 5 down to 1 fall
		 * through the cases, turning button n and every lower button black before the rating
		 * becomes n. Example: a three-character value turns buttons 3, 2 and 1 black and sets
		 * rating 3. Any other length, including 0, changes neither the buttons nor the rating.
		 * p_value must not be null, since length() is called on it.
		 */
		@Override
		public void setValue(String p_value) {
			switch (p_value.length()) {
			case 5:
				button_5.setText("<html><font color=\"#000000\">\u272A</font></html>");
			case 4:
				button_4.setText("<html><font color=\"#000000\">\u272A</font></html>");
			case 3:
				button_3.setText("<html><font color=\"#000000\">\u272A</font></html>");
			case 2:
				button_2.setText("<html><font color=\"#000000\">\u272A</font></html>");
			case 1:
				button_1.setText("<html><font color=\"#000000\">\u272A</font></html>");
				rating = p_value.length();
				break;
			default:
				break;
			}
		}

		@Override
		public String getValue() {
			// Appends one glyph per rating point, so rating 4 gives a four-character string and
			// rating 0 gives the empty string; setValue and the filter patterns both depend on
			// this encoding.
			StringBuilder ratingString = new StringBuilder();
			for (int i = 0; i < rating; i++)
				ratingString.append("\u272A");
			return ratingString.toString();
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}

  	@SuppressWarnings("serial")
	private class RatingJDBDisplay extends JDBDisplay {
		private JLabel label = new JLabel();

		public RatingJDBDisplay() {
		}

		@Override
		public JComponent getComponent() {
			return label;
		}

		@Override
		public void setValue(String p_value) {
			// The stored glyph string is shown as it is, and the tooltip repeats it so it can
			// still be read if the label is cut off.
			label.setText(p_value);
			label.setToolTipText(p_value);
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}
  	
  	/**
  	 * The filter is two combo boxes: a mode (index 0 min, 1 equal, 2 max) and a rating. The rating
  	 * box holds the strings 0 to 5 in order, so its selected index is the rating number itself.
  	 */
  	@SuppressWarnings("serial")
	private class RatingJDBSearch extends JDBFilter {
		private JPanel panel;
		private JComboBox<String> field_type;
		private JComboBox<String> field_rating;
		
		public RatingJDBSearch() {
			panel = new JPanel();
			panel.setLayout(null);
			
			String[] types = { gui.getLocaleString("AttrRatingMin"), gui.getLocaleString("AttrRatingEqual"), gui.getLocaleString("AttrRatingMax") };
			field_type = new JComboBox<String>(types);
			field_type.setBounds(0, 0, 90, 25);

			String[] rating = { "0", "1", "2", "3", "4", "5" };
			field_rating = new JComboBox<String>(rating);
			field_rating.setBounds(95, 0, 40, 25);

			panel.add(field_type);
			panel.add(field_rating);
		}
		
		@Override
		public JComponent getComponent() {
			return panel;
		}

		/**
		 * Reads the bounds from fixed positions in a pattern of the form ^.{a,b}$: character 3 is
		 * a and character 5 is b, so only single-digit bounds are read. Equal bounds are tested
		 * first and select equal mode, an upper bound of 5 selects min mode with a, and anything
		 * else selects max mode with b. Example: ^.{2,5}$ gives min 2, ^.{3,3}$ gives equal 3, and
		 * ^.{0,4}$ gives max 4. Values that are not a Pattern, including null, are ignored.
		 */
		@Override
		public void setValue(Object p_value) {
			if (p_value instanceof Pattern) {
				String pattern = ((Pattern) p_value).pattern();
				int begin = Character.getNumericValue(pattern.charAt(3));
				int end = Character.getNumericValue(pattern.charAt(5));
				if (begin == end) {
					field_type.setSelectedIndex(1);
					field_rating.setSelectedIndex(begin);
				} else if (end == 5) {
					field_type.setSelectedIndex(0);
					field_rating.setSelectedIndex(begin);
				} else {
					field_type.setSelectedIndex(2);
					field_rating.setSelectedIndex(end);
				}
			}
		}
		
		@Override
		public Pattern getValue() {
			// Min with rating 0 would accept every rating, so null is returned instead of a
			// pattern, the same result TextJDBSearch gives for an empty field.
			if (field_type.getSelectedIndex() == 0 && field_rating.getSelectedIndex() == 0)
				return null;
			
			// Each pattern bounds the length of the whole value, which is the rating. Example: max
			// with 3 gives ^.{0,3}$, matching ratings 0 to 3, and equal with 3 gives ^.{3,3}$,
			// matching only 3.
			switch (field_type.getSelectedIndex()) {
			case 0:	// min
				return Pattern.compile("^.{" + field_rating.getSelectedIndex() + ",5}$");
			case 1:	// equal
				return Pattern.compile("^.{" + field_rating.getSelectedIndex() + "," + field_rating.getSelectedIndex() + "}$");
			case 2:	// max
				return Pattern.compile("^.{0," + field_rating.getSelectedIndex() + "}$");
			default:
				return null;
			}
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}
}

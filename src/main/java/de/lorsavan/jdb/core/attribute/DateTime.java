/*
 * Date-and-time attribute whose values are strings of the form dd.MM.yyyy HH:mm:ss. The mode
 * field, set in the modal configuration dialog, decides how an input gets its value: mode 0 keeps
 * the loaded value and stamps only new entries, mode 1 returns the current time on every read, and
 * mode 2 offers a text field whose input is normalized. The filter turns two text fields into a
 * pair of dates. getFormattedDate is shared by input and filter to turn loosely typed dates into
 * the fixed form, and the dialog and the filter's error messages use gui, so setGUI must run
 * first.
 */
package de.lorsavan.jdb.core.attribute;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.util.gui.button.EnterButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DateTime extends Attribute implements Serializable {
	private static final long serialVersionUID = 7106832530119380755L;
	
	/**
	 * 0, 1 or 2 as chosen in the dialog; the dialog shows any other value as mode 2, while the
	 * input treats it like mode 0.
	 */
	private int mode;
	
	public DateTime(final String p_name) {
		super(p_name);
		
		this.mode = 0;
	}
	
	@Override
	public String getTypeName() {
		return "AttrDateTimeName";
	}
	
	@Override
	public JDBInput getJDBInput() {
		return new DateTimeJDBInput();
	}
	
	@Override
	public JDBDisplay getJDBDisplay() {
		return new DateTimeJDBDisplay();
	}
	
	@Override
	public JDBFilter getJDBSearch() {
		return new DateTimeJDBSearch();
	}
	
	@Override
	public void showConfigurationDialog() {
		final ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}
	
	private class ConfigurationDialog extends JDialog {
		private static final long serialVersionUID = 2224189434507521549L;
		
		public ConfigurationDialog() {
			super();
			
			setTitle(gui.getLocaleString("Configuration"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// Null layout: the radio rows, the flag row and the buttons sit 30 pixels apart inside
			// the fixed 235 by 192 window.
			setSize(235, 192);
			
			addWindowFocusListener(new WindowFocusListener() {
				@Override
				public void windowGainedFocus(final WindowEvent arg0) {
					// As in Checkbox: on focus gain the root frame of gui, which must be a JFrame,
					// is raised and repainted later on the event thread.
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
			
			final JRadioButton radio_init = new JRadioButton(gui.getLocaleString("AttrDateTimeCreate"));
			radio_init.setBounds(10, 10, 200, 25);
			final JRadioButton radio_change = new JRadioButton(gui.getLocaleString("AttrDateTimeChange"));
			radio_change.setBounds(10, 40, 200, 25);
			final JRadioButton radio_edit = new JRadioButton(gui.getLocaleString("AttrDateTimeInput"));
			radio_edit.setBounds(10, 70, 200, 25);
			
			// The group keeps exactly one radio selected once one is preselected, so OK always
			// finds one of the three set.
			final ButtonGroup group_radio = new ButtonGroup();
			group_radio.add(radio_init);
			group_radio.add(radio_change);
			group_radio.add(radio_edit);
			
			// Any mode other than 0 or 1 preselects the manual-input radio.
			switch (mode) {
			case 0:
				radio_init.setSelected(true);
				break;
			case 1:
				radio_change.setSelected(true);
				break;
			default:
				radio_edit.setSelected(true);
				break;
			}
			
			add(radio_init);
			add(radio_change);
			add(radio_edit);
			
			final JCheckBox check_display = new JCheckBox(gui.getLocaleString("Show"));
			check_display.setSelected(display);
			check_display.setBounds(10, 100, 100, 25);
			add(check_display);
			final JCheckBox check_search = new JCheckBox(gui.getLocaleString("Filter"));
			check_search.setSelected(search);
			check_search.setBounds(120, 100, 100, 25);
			add(check_search);
			
			final EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
			buttonOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent arg0) {
					// The radio order maps to mode 0, 1 and 2; Cancel leaves mode and both flags
					// as they were.
					if (radio_init.isSelected()) {
						mode = 0;
					} else if (radio_change.isSelected()) {
						mode = 1;
					} else if (radio_edit.isSelected()) {
						mode = 2;
					}
					
					display = check_display.isSelected();
					search = check_search.isSelected();
					
					setVisible(false);
					dispose();
				}
			});
			buttonOk.setBounds(10, 130, 100, 25);
			add(buttonOk);
			final EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			buttonCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent arg0) {
					setVisible(false);
					dispose();
				}
			});
			buttonCancel.setBounds(120, 130, 100, 25);
			add(buttonCancel);
		}
		
		/**
		 * Modal, so this returns only after OK, Cancel or close.
		 */
		public void showDialog() {
			setLocationRelativeTo(gui);
			setVisible(true);
		}
	}
	
	private class DateTimeJDBInput extends JDBInput {
		/**
		 * Value last loaded through setValue, not kept in mode 1; null until a non-empty value
		 * arrives.
		 */
		private String initValue;
		private JTextField field;
		
		public DateTimeJDBInput() {
			super();
			
			// Only mode 2 gets a text field; in other modes getComponent returns null and the
			// value comes from getValue alone.
			if (mode == 2) {
				this.field = new JTextField();
			} else {
				this.field = null;
			}
			
			this.initValue = null;
		}
		
		@Override
		public JComponent getComponent() {
			return this.field;
		}
		
		@Override
		public void setValue(final String p_value) {
			// p_value must not be null. In mode 1 the loaded value is dropped so the next read
			// yields the current time; an empty value never overwrites initValue.
			if (mode != 1 && !p_value.isEmpty()) {
				this.initValue = p_value;
			}
			
			if (mode == 2) {
				this.field.setText(p_value);
			}
		}
		@Override
		public String getValue() {
			final String result;
			// Fallback order: typed text in mode 2, then the loaded value, then now. Example in
			// mode 2: "5-3-2021 7:4" is returned as "05.03.2021 07:04:00"; clearing the field
			// returns the value loaded before, and a new entry with nothing typed gets the current
			// time.
			if (mode == 2 && !this.field.getText().isEmpty()) {
				final String formattedDate = getFormattedDate(this.field.getText());
				result = formattedDate.isEmpty() ? this.field.getText() : formattedDate; // text that is no date is kept as typed
			} else if (this.initValue != null) {
				result = this.initValue;
			} else {
				// A stamped value already has the normalized form, so getFormattedDate returns it
				// unchanged when the filter or input reads it back.
				result = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
			}
			return result;
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
	}
	private class DateTimeJDBDisplay extends JDBDisplay {
		private JLabel label;
		
		public DateTimeJDBDisplay() {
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
	private class DateTimeJDBSearch extends JDBFilter {
		private JTextField field01;
		private JTextField field02;
		private JPanel panel;
		
		public DateTimeJDBSearch() {
			super();
			
			this.panel = new JPanel();
			this.field01 = new JTextField();
			this.field02 = new JTextField();
			
			this.panel.setLayout(null);
			
			// The listener splits the panel width into two fields 10 pixels apart: a width of 210
			// gives two fields 100 wide, the second starting at x 110.
			this.panel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(final ComponentEvent e) {
					final int width = (panel.getWidth() - 10) / 2;
					field01.setBounds(0, 0, width, 25);
					field02.setBounds(width + 10, 0, width, 25);
				}
			});
			
			// These bounds apply until the first resize and equal the split for a 200-wide panel:
			// (200 - 10) / 2 = 95, second field at 105.
			this.field01.setBounds(0, 0, 95, 25);
			this.field02.setBounds(105, 0, 95, 25);
			
			this.panel.add(field01);
			this.panel.add(field02);
		}
		
		@Override
		public JComponent getComponent() {
			return this.panel;
		}
		
		@Override
		public void setValue(Object p_value) {
			// Only a two-element Date array is taken; a null element leaves its field's text
			// unchanged and any other object is ignored.
			if (p_value instanceof Date[]) {
				Date[] dates = (Date[])p_value;
				if (dates.length == 2) {
					if (dates[0] != null) this.field01.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(dates[0]));
					if (dates[1] != null) this.field02.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(dates[1]));
				}
			}
		}
		@Override
		public Date[] getValue() {
			Date[] result = null;
			// Each field is normalized first; text matching no accepted form becomes empty and is
			// skipped without a message, while a parse failure shows an error dialog and leaves
			// that date null.
			final String dateString01 = getFormattedDate(this.field01.getText());
			Date date01 = null;
			if (!dateString01.isEmpty()) {
				try {
					date01 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(dateString01);
				} catch (ParseException e) {
					JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			final String dateString02 = getFormattedDate(this.field02.getText());
			Date date02 = null;
			if (!dateString02.isEmpty()) {
				try {
					date02 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(dateString02);
				} catch (ParseException e) {
					JOptionPane.showMessageDialog(gui, e.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			
			// Returns null when neither field yields a date, otherwise a two-element array where
			// one slot may be null, e.g. only the second field filled gives {null, date}.
			if (date01 != null || date02 != null) {
				result = new Date[2];
				result[0] = date01;
				result[1] = date02;
			}
			return result;
		}
		
		@Override
		public int getPreferedHeight() {
			return 25;
		}
		
	}
	
	/**
	 * Accepts day, month and year separated by /, . or -, optionally followed by one space and
	 * hours and minutes, with or without seconds, separated by /, :, . or -. The three patterns
	 * are tried from most to least complete. Day, month, hour, minute and second are padded to two
	 * digits, the year is copied as typed, and missing seconds or time become zeros. Returns an
	 * empty string when nothing matches, which callers treat as no date.
	 */
	private static String getFormattedDate(final String p_string) {
		final StringBuilder stringBuilder = new StringBuilder("");
		// Day 1 to 31 and month 1 to 12 with optional leading zero and no check of month length,
		// so 31/2/2020 passes here.
		Pattern pattern = Pattern.compile("^(3[0-1]|[1-2][0-9]|0?[1-9])[/.-](1[0-2]|0?[1-9])[/.-]([0-9]+) (2[0-3]|[0-1][0-9]|[0-9])[/:.-]([0-5][0-9]|[0-9])[/:.-]([0-5][0-9]|[0-9])$");
		Matcher matcher = pattern.matcher(p_string);
		if (matcher.matches()) {
			// Example: "7.3.2020 9:05:3" gives "07.03.2020 09:05:03".
			if (matcher.group(1).length() == 2) stringBuilder.append(matcher.group(1));
			else if (matcher.group(1).length() == 1) stringBuilder.append("0" + matcher.group(1));
			else stringBuilder.append("01");
			stringBuilder.append(".");
			if (matcher.group(2).length() == 2) stringBuilder.append(matcher.group(2));
			else if (matcher.group(2).length() == 1) stringBuilder.append("0" + matcher.group(2));
			else stringBuilder.append("01");
			stringBuilder.append(".");
			if (!matcher.group(3).isEmpty()) stringBuilder.append(matcher.group(3));
			else stringBuilder.append("1970");
			stringBuilder.append(" ");
			if (matcher.group(4).length() == 2) stringBuilder.append(matcher.group(4));
			else if (matcher.group(4).length() == 1) stringBuilder.append("0" + matcher.group(4));
			else stringBuilder.append("00");
			stringBuilder.append(":");
			if (matcher.group(5).length() == 2) stringBuilder.append(matcher.group(5));
			else if (matcher.group(5).length() == 1) stringBuilder.append("0" + matcher.group(5));
			else stringBuilder.append("00");
			stringBuilder.append(":");
			if (matcher.group(6).length() == 2) stringBuilder.append(matcher.group(6));
			else if (matcher.group(6).length() == 1) stringBuilder.append("0" + matcher.group(6));
			else stringBuilder.append("00");
		} else {
			// Retried without seconds; ":00" is appended below. Example: "12/11/2020 14-30" gives
			// "12.11.2020 14:30:00".
			pattern = Pattern.compile("^(3[0-1]|[1-2][0-9]|0?[1-9])[/.-](1[0-2]|0?[1-9])[/.-]([0-9]+) (2[0-3]|[0-1][0-9]|[0-9])[/:.-]([0-5][0-9]|[0-9])$");
			matcher = pattern.matcher(p_string);
			if (matcher.matches()) {
				if (matcher.group(1).length() == 2) stringBuilder.append(matcher.group(1));
				else if (matcher.group(1).length() == 1) stringBuilder.append("0" + matcher.group(1));
				else stringBuilder.append("01");
				stringBuilder.append(".");
				if (matcher.group(2).length() == 2) stringBuilder.append(matcher.group(2));
				else if (matcher.group(2).length() == 1) stringBuilder.append("0" + matcher.group(2));
				else stringBuilder.append("01");
				stringBuilder.append(".");
				if (!matcher.group(3).isEmpty()) stringBuilder.append(matcher.group(3));
				else stringBuilder.append("1970");
				stringBuilder.append(" ");
				if (matcher.group(4).length() == 2) stringBuilder.append(matcher.group(4));
				else if (matcher.group(4).length() == 1) stringBuilder.append("0" + matcher.group(4));
				else stringBuilder.append("00");
				stringBuilder.append(":");
				if (matcher.group(5).length() == 2) stringBuilder.append(matcher.group(5));
				else if (matcher.group(5).length() == 1) stringBuilder.append("0" + matcher.group(5));
				else stringBuilder.append("00");
				stringBuilder.append(":00");
			} else {
				// Date only, with midnight appended. Example: "1-2-21" gives "01.02.21 00:00:00",
				// keeping the two-digit year.
				pattern = Pattern.compile("^(3[0-1]|[1-2][0-9]|0?[1-9])[/.-](1[0-2]|0?[1-9])[/.-]([0-9]+)$");
				matcher = pattern.matcher(p_string);
				if (matcher.matches()) {
					if (matcher.group(1).length() == 2) stringBuilder.append(matcher.group(1));
					else if (matcher.group(1).length() == 1) stringBuilder.append("0" + matcher.group(1));
					else stringBuilder.append("01");
					stringBuilder.append(".");
					if (matcher.group(2).length() == 2) stringBuilder.append(matcher.group(2));
					else if (matcher.group(2).length() == 1) stringBuilder.append("0" + matcher.group(2));
					else stringBuilder.append("01");
					stringBuilder.append(".");
					if (!matcher.group(3).isEmpty()) stringBuilder.append(matcher.group(3));
					else stringBuilder.append("1970");
					stringBuilder.append(" 00:00:00");
				}
			}
		}
		return stringBuilder.toString();
	}
}

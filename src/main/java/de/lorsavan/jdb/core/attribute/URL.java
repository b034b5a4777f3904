/*
 * Defines a URL attribute kind whose values are edited in a single-line text field and filtered by
 * regular expression. They are shown as an underlined, link-styled button that opens the address
 * in the system browser. A modal configuration dialog toggles the inherited display and search
 * flags. Every getJDB* call builds a new wrapper. The inner classes are non-static and use the
 * enclosing attribute's gui for localized strings and as the parent of error dialogs.
 */
package de.lorsavan.jdb.core.attribute;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.util.gui.button.EnterButton;

import java.awt.Desktop;
import java.awt.Insets;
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
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class URL extends Attribute implements Serializable {

    private static final long serialVersionUID = 8041886875720258509L;

    public URL(final String p_name) {
        super(p_name);
    }

    @Override
    public String getTypeName() {
        return "AttrURLName";
    }

    @Override
    public JDBInput getJDBInput() {
        return new URLJDBInput();
    }

    @Override
    public JDBDisplay getJDBDisplay() {
        return new URLJDBDisplay();
    }

    @Override
    public JDBFilter getJDBSearch() {
        return new URLJDBSearch();
    }

    /**
     * Returns only after the dialog closes, because the dialog is modal and is shown with
     * setVisible(true).
     */
    @Override
    public void showConfigurationDialog() {
        final ConfigurationDialog dialog = new ConfigurationDialog();
        dialog.showDialog();
    }

    private class ConfigurationDialog extends JDialog {

        private static final long serialVersionUID = -1742846593406729368L;

        public ConfigurationDialog() {
            this.setTitle(URL.this.gui.getLocaleString("Configuration"));
            // Without a layout manager, children sit at their setBounds positions: two checkboxes
            // at x 10 and 120 on y 10, and the OK and Cancel buttons at the same x values on y 40.
            this.setLayout(null);
            this.setModal(true);
            this.setResizable(false);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(235, 102);

            // On focus gain the top-level window containing gui is raised and repainted; the cast
            // requires that root to be a JFrame.
            this.addWindowFocusListener(new WindowFocusListener() {

                @Override
                public void windowGainedFocus(final WindowEvent e) {
                    final JFrame frame = (JFrame) SwingUtilities.getRoot(URL.this.gui);
                    // Deferred with invokeLater so it runs after the current focus event has been
                    // processed.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            frame.toFront();
                            frame.repaint();
                        }
                    });
                }

                @Override
                public void windowLostFocus(final WindowEvent e) {
                }
            });

            // Both checkboxes start from the current flags, so Cancel or closing the window leaves
            // the attribute unchanged.
            final JCheckBox check_display = new JCheckBox(URL.this.gui.getLocaleString("Show"));
            check_display.setSelected(URL.this.display);
            check_display.setBounds(10, 10, 100, 25);
            this.add(check_display);

            final JCheckBox check_search = new JCheckBox(URL.this.gui.getLocaleString("Filter"));
            check_search.setSelected(URL.this.search);
            check_search.setBounds(120, 10, 100, 25);
            this.add(check_search);

            final EnterButton buttonOk = new EnterButton(URL.this.gui.getLocaleString("ButtonOk"));
            buttonOk.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent event) {
                    // OK commits both flags together before disposing the dialog.
                    URL.this.display = check_display.isSelected();
                    URL.this.search = check_search.isSelected();
                    ConfigurationDialog.this.setVisible(false);
                    ConfigurationDialog.this.dispose();
                }

            });
            buttonOk.setBounds(10, 40, 100, 25);
            this.add(buttonOk);

            final EnterButton buttonCancel = new EnterButton(URL.this.gui.getLocaleString("ButtonCancel"));
            buttonCancel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent event) {
                    ConfigurationDialog.this.setVisible(false);
                    ConfigurationDialog.this.dispose();
                }

            });
            buttonCancel.setBounds(120, 40, 100, 25);
            this.add(buttonCancel);
        }

        public void showDialog() {
            this.setLocationRelativeTo(URL.this.gui);
            this.setVisible(true);

        }

    }

    /**
     * Plain single-line editor; the text is stored exactly as typed, with no URL validation at
     * input time.
     */
    private class URLJDBInput extends JDBInput {

        private JTextField field;

        public URLJDBInput() {
            this.field = new JTextField();
        }

        @Override
        public JComponent getComponent() {
            return this.field;
        }

        @Override
        public void setValue(final String p_value) {
            this.field.setText(p_value);
        }

        @Override
        public String getValue() {
            return this.field.getText();
        }

        @Override
        public int getPreferedHeight() {
            return 25;
        }
    }

    /**
     * Borderless, transparent, left-aligned button that looks like a hyperlink; the raw URL is
     * kept in its tooltip, which the click handler reads back.
     */
    private class URLJDBDisplay extends JDBDisplay {

        private EnterButton button;

        public URLJDBDisplay() {
            this.button = new EnterButton();
            this.button.setMargin(new Insets(0, 0, 0, 0));
            this.button.setBorder(null);
            this.button.setBorderPainted(false);
            this.button.setOpaque(false);
            this.button.setContentAreaFilled(false);
            this.button.setHorizontalAlignment(EnterButton.LEFT);
            this.button.setFocusPainted(false);

            this.button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent event) {
                    // A button that has never received a non-empty value has no tooltip, so
                    // clicking it does nothing.
                    if (URLJDBDisplay.this.button.getToolTipText() != null && !URLJDBDisplay.this.button.getToolTipText().isEmpty()) {
                        final Desktop desktop = Desktop.isDesktopSupported() ?
                                Desktop.getDesktop() :
                                null;

                        // Without desktop support or BROWSE support, the click is silently
                        // ignored.
                        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                            try {
                                // Parsing through java.net.URL and then toURI makes malformed text
                                // fail here. That failure, and any error from browse, ends in an
                                // error dialog that shows the exception message and is parented to
                                // gui.
                                desktop.browse(new java.net.URL(URLJDBDisplay.this.button.getToolTipText()).toURI());
                            } catch (final Exception e) {
                                JOptionPane.showMessageDialog(URL.this.gui, e.getLocalizedMessage(), URL.this.gui.getLocaleString("Error"),
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public JComponent getComponent() {
            return this.button;
        }

        @Override
        public void setValue(final String p_value) {
            if (p_value != null && !p_value.isEmpty()) {
                // The value is HTML-escaped before going into the markup, with the ampersand
                // replaced first so that entities added for angle brackets are not escaped again:
                // a<b&c becomes a&lt;b&amp;c. The tooltip keeps the unescaped value for browsing.
                this.button.setText("<html><font color=\"#000099\"><u>" + p_value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</u></font></html>");
                this.button.setToolTipText(p_value);
            }
        }

        @Override
        public int getPreferedHeight() {
            return 25;
        }
    }

    private class URLJDBSearch extends JDBFilter {

        private JTextField field;

        public URLJDBSearch() {
            this.field = new JTextField();
        }

        @Override
        public JComponent getComponent() {
            return this.field;
        }

        @Override
        public void setValue(final Object p_value) {
            // Non-Pattern values, including null, leave the field text unchanged.
            if (p_value instanceof Pattern) {
                this.field.setText(((Pattern) p_value).pattern());
            }
        }

        @Override
        public Pattern getValue() {
            // Empty text means null; otherwise the field is compiled as a regular expression, and
            // invalid syntax makes Pattern.compile throw PatternSyntaxException to the caller.
            return this.field.getText().isEmpty() ? null : Pattern.compile(this.field.getText());
        }

        @Override
        public int getPreferedHeight() {
            return 25;
        }
    }

}

/*
 * Defines a multi-line text attribute kind: it hands out Swing editors, read-only viewers and
 * regular-expression filter fields for its values, plus a modal dialog that toggles the inherited
 * search flag. Each getJDB* call builds a fresh wrapper. Inputs and displays wrap a word-wrapping
 * JTextArea in a scroll pane, while the filter turns its text field into a compiled Pattern. The
 * inner classes are non-static, so they read gui and search straight from the enclosing attribute
 * instance.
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TextArea extends Attribute implements Serializable {

    private static final long serialVersionUID = -4545121275243780096L;

    public TextArea(final String p_name) {
        super(p_name);

    }

    @Override
    public String getTypeName() {
        return "AttrTextAreaName";
    }

    /**
     * Each call returns a new editor, so callers holding several at once get independent text
     * areas.
     */
    @Override
    public JDBInput getJDBInput() {
        return new TextAreaJDBInput();
    }

    @Override
    public JDBDisplay getJDBDisplay() {
        return new TextAreaJDBDisplay();
    }

    @Override
    public JDBFilter getJDBSearch() {
        return new TextAreaJDBSearch();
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

    /**
     * Non-static inner dialog that reads and writes the enclosing attribute's gui and search
     * fields directly.
     */
    private class ConfigurationDialog extends JDialog {

        private static final long serialVersionUID = -3439348803948556111L;

        public ConfigurationDialog() {
            this.setTitle(TextArea.this.gui.getLocaleString("Configuration"));
            // With no layout manager, every child is placed by the setBounds calls below; 235 by
            // 102 fits the checkbox row at y 10 and the button row at y 40, each 25 high.
            this.setLayout(null);
            this.setModal(true);
            this.setResizable(false);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(235, 102);

            // Whenever the dialog takes focus, the top-level window containing gui is raised and
            // repainted; the cast requires that root to be a JFrame, otherwise the listener throws
            // ClassCastException.
            this.addWindowFocusListener(new WindowFocusListener() {

                @Override
                public void windowGainedFocus(final WindowEvent e) {
                    final JFrame frame = (JFrame) SwingUtilities.getRoot(TextArea.this.gui);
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

            final JCheckBox check_search = new JCheckBox(TextArea.this.gui.getLocaleString("Filter"));
            // Starts from the current search flag, so Cancel or closing the window leaves the flag
            // untouched.
            check_search.setSelected(TextArea.this.search);
            check_search.setBounds(10, 10, 100, 25);
            this.add(check_search);

            final EnterButton buttonOk = new EnterButton(TextArea.this.gui.getLocaleString("ButtonOk"));
            buttonOk.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent event) {
                    // Only OK writes the checkbox state back to the attribute.
                    TextArea.this.search = check_search.isSelected();
                    ConfigurationDialog.this.setVisible(false);
                    ConfigurationDialog.this.dispose();
                }
            });
            buttonOk.setBounds(10, 40, 100, 25);
            this.add(buttonOk);

            final EnterButton buttonCancel = new EnterButton(TextArea.this.gui.getLocaleString("ButtonCancel"));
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
            this.setLocationRelativeTo(TextArea.this.gui);
            this.setVisible(true);

        }

    }

    /**
     * Editor whose lines wrap at word boundaries; getComponent hands out the scroll pane, not the
     * text area itself.
     */
    private class TextAreaJDBInput extends JDBInput {

        private JScrollPane scrollpane;

        private JTextArea textArea = new JTextArea();

        public TextAreaJDBInput() {
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setMargin(new Insets(5, 2, 0, 0));
            this.scrollpane = new JScrollPane(textArea);
        }

        @Override
        public JComponent getComponent() {
            return this.scrollpane;
        }

        @Override
        public void setValue(final String p_value) {
            this.textArea.setText(p_value);
            // Putting the caret at 0 after setText keeps the scroll view at the start of long
            // text.
            this.textArea.setCaretPosition(0);
        }

        @Override
        public String getValue() {
            return this.textArea.getText();
        }

        @Override
        public int getPreferedHeight() {
            return 80;
        }

    }

    private class TextAreaJDBDisplay extends JDBDisplay {

        private JScrollPane scrollpane;

        private JTextArea textArea = new JTextArea();

        public TextAreaJDBDisplay() {
            // A null background makes the area take its parent's colour, so the read-only text
            // blends into the surrounding panel; not being focusable keeps it out of keyboard
            // traversal.
            textArea.setBackground(null);
            textArea.setEditable(false);
            textArea.setFocusable(false);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setMargin(new Insets(5, 2, 0, 0));
            this.scrollpane = new JScrollPane(textArea);
            this.scrollpane.setBorder(null);
        }

        @Override
        public JComponent getComponent() {
            return this.scrollpane;
        }

        @Override
        public void setValue(final String p_value) {
            this.textArea.setText(p_value);
            this.textArea.setCaretPosition(0);
        }

        @Override
        public int getPreferedHeight() {
            return 80;
        }
    }

    private class TextAreaJDBSearch extends JDBFilter {

        private JTextField field;

        public TextAreaJDBSearch() {
            this.field = new JTextField();
        }

        @Override
        public JComponent getComponent() {
            return this.field;
        }

        /**
         * Anything that is not a Pattern, including null, leaves the field text as it was.
         */
        @Override
        public void setValue(final Object p_value) {
            if (p_value instanceof Pattern) {
                this.field.setText(((Pattern) p_value).pattern());
            }
        }

        @Override
        public Pattern getValue() {
            // Empty text yields null. Otherwise the raw text is compiled as a regular expression,
            // so input such as a(b makes Pattern.compile throw PatternSyntaxException to the
            // caller.
            return this.field.getText().isEmpty() ? null : Pattern.compile(this.field.getText());
        }

        @Override
        public int getPreferedHeight() {
            return 25;
        }
    }

}

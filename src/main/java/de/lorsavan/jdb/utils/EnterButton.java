/*
 * JButton that also reacts to the Enter key while focused, by reusing the actions the
 * look-and-feel binds to Space. Every constructor first calls the matching JButton constructor,
 * which installs those bindings. It then copies the Space press action to Enter press and the
 * Space release action to Enter release.
 */
package de.lorsavan.jdb.utils;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class EnterButton extends JButton
{

    private static final long serialVersionUID = -6558360639357889663L;

    public EnterButton ()
    {

        super ();
        // Press and release are copied separately because a Swing button arms and presses its
        // model on the press action and only fires on the release action, so Enter triggers the
        // button only when both are mapped.
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

    public EnterButton (Action p_action)
    {

        super (p_action);
        // Same Enter mapping as the no-argument constructor, applied after the given Action has
        // configured the button.
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

    public EnterButton (String p_text)
    {

        super (p_text);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

    public EnterButton (Icon p_icon)
    {

        super (p_icon);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

    public EnterButton (String p_text, Icon p_icon)
    {

        super (p_text, p_icon);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        registerKeyboardAction (getActionForKeyStroke (KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

}

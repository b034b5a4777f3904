package de.lorsavan.util.gui.button;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
* <code>EnterButton</code> ist ein Button, der zusätzlich zur 'Space' Taste
* auch mit der 'Enter' Taste ausgelöst werden kann.
*
*/

public class EnterButton extends JButton
{
	//******************************************************************************************************************
	//* CONSTANTS
	//******************************************************************************************************************

	private static final long serialVersionUID = -6558360639357889663L;

	//******************************************************************************************************************
	//* CONSTRUCTORS
	//******************************************************************************************************************

	/**
	* Erzeugt einen neuen Button.
	*/

	public EnterButton()
	{
		super();
		// Must run after super(), because the Space actions it copies are installed on the button
		// while it is constructed.
		registerCustomKeyboardActions ();
	}

	/**
	* Erzeugt einen neuen Button.
	* @param p_action Action.
	*/

	public EnterButton(Action p_action)
	{
		super(p_action);
		registerCustomKeyboardActions ();
	}

	/**
	* Erzeugt einen neuen Button.
	* @param p_text Text.
	*/

	public EnterButton(String p_text)
	{
		super(p_text);
		registerCustomKeyboardActions ();
	}

	/**
	* Erzeugt einen neuen Button.
	* @param p_icon Icon.
	*/

	public EnterButton(Icon p_icon)
	{
		super(p_icon);
		registerCustomKeyboardActions ();
	}

	/**
	* Erzeugt einen neuen Button.
	* @param p_text Text.
	* @param p_icon Icon.
	*/

	public EnterButton(String p_text, Icon p_icon)
	{
		super(p_text, p_icon);
		registerCustomKeyboardActions ();
	}
	
	//******************************************************************************************************************
	//* METHODS
	//******************************************************************************************************************

	/**
	 * Registers the actions of the 'Space' key for the 'Enter' key.
	 */

	private final void registerCustomKeyboardActions ()
	{
		//get Actions for 'Space' events

		ActionListener  press_action_space = getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false));
		// Pressed and released are looked up separately so Enter keeps the Space behaviour of
		// arming on press and firing on release.
		ActionListener relese_action_space = getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0,  true));

		// register custom keyboard actions
		
		registerKeyboardAction(press_action_space, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JButton.WHEN_FOCUSED);
		// WHEN_FOCUSED: Enter only triggers this button while it has focus, so other Enter
		// handling in the window is unaffected elsewhere.
		registerKeyboardAction(relese_action_space, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0,  true), JButton.WHEN_FOCUSED);
	}
}

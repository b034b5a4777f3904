package de.lorsavan.util.locale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Language liefert die lokalisierten Stringwerte eines ResourceBundles.
 */

public class Language
{
	//******************************************************************************************************************
	//* MEMBERS
	//******************************************************************************************************************
	
	private ResourceBundle bundle;
	private Locale locale;
	
	//******************************************************************************************************************
	//* CONSTRUCTORS
	//******************************************************************************************************************
	
	/**
	 * Lädt das ResourceBundle zur Locale.
	 * @param p_resource Basisname des ResourceBundles.
	 * @param p_locale Locale.
	 */
	
	public Language(String p_resource, Locale p_locale)
	{
		bundle = ResourceBundle.getBundle(p_resource, p_locale);
		locale = p_locale;
	}
	
	//******************************************************************************************************************
	//* GENERAL METHODS
	//******************************************************************************************************************
	
	/**
	 * Gibt einen lokalisierten Stringwert zurück.
	 * @param p_key Schlüssel für lokalisierten Stringwert.
	 * @return Lokalisierter Stringwert.
	 */
	
	public String getString(String p_key)
	{
		return bundle.getString(p_key);
	}
	
	/**
	 * Gibt einen lokalisierten Stringwert zurück, dessen Platzhalter {0}, {1}, ... mit den Parametern gefüllt sind.
	 * @param p_key Schlüssel für lokalisierten Stringwert.
	 * @param p_args Parameter für lokalisierten Stringwert.
	 * @return Lokalisierter Stringwert.
	 */
	
	public String getString(String p_key, Object[] p_args)
	{
		return new MessageFormat(bundle.getString(p_key), locale).format(p_args);
	}
}

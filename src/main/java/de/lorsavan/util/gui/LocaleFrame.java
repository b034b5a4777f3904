package de.lorsavan.util.gui;

import de.lorsavan.util.locale.Language;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * LocaleFrame ist ein Frame mit integrierter Locale-Möglichkeit.
 */

public abstract class LocaleFrame extends JFrame
{
	//******************************************************************************************************************
	//* CONSTANTS
	//******************************************************************************************************************
	
	private static final long serialVersionUID = -802941001782747609L;
	
	/**
	 * Base name of the resource bundle that every Language instance of this frame loads.
	 */
	private static final String RESOURCE = "de.lorsavan.resources.localization";
	
	//******************************************************************************************************************
	//* MEMBERS
	//******************************************************************************************************************
	
	private Language language;
	
	//******************************************************************************************************************
	//* CONSTRUCTORS
	//******************************************************************************************************************

	/**
	 * Erzeugt einen neuen Frame.
	 * @throws HeadlessException Wird geworfen, wenn GraphicsEnvironment.isHeadless() gilt.
	 */
	
	public LocaleFrame() throws HeadlessException
	{
		super();
		// The language follows the JVM default locale at construction; setLocale replaces it
		// later.
		language = new Language(RESOURCE, Locale.getDefault());
	}
	
	/**
	 * Unlike the other constructors this one declares no HeadlessException, but it sets the
	 * language the same way.
	 */
	public LocaleFrame(GraphicsConfiguration p_graphicsConfiguration)
	{
		super(p_graphicsConfiguration);
		language = new Language(RESOURCE, Locale.getDefault());
	}
	
	public LocaleFrame(String p_title) throws HeadlessException
	{
		super(p_title);
		language = new Language(RESOURCE, Locale.getDefault());
	}
	
	public LocaleFrame(String p_title, GraphicsConfiguration p_graphicsConfiguration)
	{
		super(p_title, p_graphicsConfiguration);
		language = new Language(RESOURCE, Locale.getDefault());
	}
	
	//******************************************************************************************************************
	//* GENERAL METHODS
	//******************************************************************************************************************

	/**
	 * Setzt die aktuelle Locale.
	 * @param p_locale Locale.
	 */
	
	public void setLocale(Locale p_locale)
	{
		// Changes the JVM-wide default, so components and Language objects created afterwards
		// anywhere use the new locale, not only this frame.
		Locale.setDefault(p_locale);
		JComponent.setDefaultLocale(p_locale);
		// Built after the default is set, so the bundle is loaded for the new locale.
		language = new Language(RESOURCE, Locale.getDefault());
		// updateLocaleFrame is only called once JFrame has created its root pane, so subclasses
		// can rely on their UI existing there.
		if(getRootPane() != null)
			updateLocaleFrame();
	}
	
	/**
	 * Setzt die aktuelle Locale.
	 * @param p_languageTag BCP47 Language Tags.
	 */
	
	public void setLocale(String p_languageTag)
	{
		// An ill-formed tag does not throw; it yields as much of the locale as could be parsed.
		Locale locale = Locale.forLanguageTag(p_languageTag);
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
		language = new Language(RESOURCE, Locale.getDefault());
		if(getRootPane() != null)
			updateLocaleFrame();
	}
	
	/**
	 * Gibt einen Stringwert als lokalisierter Stringwert zurück.
	 * @param p_key Schlüssel für lokalisierten Stringwert.
	 * @return Lokalisierten Stringwerte.
	 */
	
	public String getLocaleString(String p_key)
	{
		return language.getString(p_key);
	}
	
	/**
	 * Gibt einen Stringwert als lokalisierter Stringwert zurück.
	 * @param p_key Schlüssel für lokalisierten Stringwert.
	 * @param p_args Parameter für lokalisierten Stringwert.
	 * @return Lokalisierten Stringwerte.
	 */
	
	public String getLocaleString(String p_key, Object... p_args)
	{
		return language.getString(p_key, p_args);
	}
	
	/**
	 * Aktualisiere die Ressourcendaten des Frames,
	 * die z.B. den Rahmen, Skalierungen etc. betreffen.
	 * Diese Methode wird mit setLocale(...) aufgerufen, sofern eine RootPane existiert.
	 */
	
	protected abstract void updateLocaleFrame();
}

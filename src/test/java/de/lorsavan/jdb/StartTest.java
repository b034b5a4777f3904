package de.lorsavan.jdb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

/**
 * Job 1: the program starts with a database file as argument and lists its entries in the chosen language.
 */
public class StartTest extends GuiTest
{
	@Test
	public void startWithFileListsItsEntriesInTheChosenLanguage() throws Exception
	{
		start();
		File file = newDatabase("books", new String[] { "Title", "Text", "Show" }, new String[] { "Pages", "Text" });
		addEntry("Title", "Dune", "Pages", "412");
		addEntry("Title", "Emma", "Pages", "474");
		save(file);
		closeAll();

		// Set before start, since the language is taken from the locale at start.
		language(Locale.GERMAN);
		start(file.getPath());

		// Pages has no Show, so only titles are listed.
		assertEquals(asList(asList("Dune"), asList("Emma")), rows());
		assertEquals("Einträge: 2", entryCount());
		assertEquals("Datei", frame.getJMenuBar().getMenu(0).getText());
	}
}

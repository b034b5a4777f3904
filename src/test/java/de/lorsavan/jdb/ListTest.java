package de.lorsavan.jdb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.awt.Window;

import org.junit.Test;

/**
 * Jobs 11, 12 and 13: filter, sort and revise the entries of the open database.
 */
public class ListTest extends GuiTest
{
	@Test
	public void reviseRemovesValuesOfAttributesThatNoLongerExist() throws Exception
	{
		start();
		newDatabase("films", new String[] { "Title", "Text", "Show" }, new String[] { "Year", "Text", "Show" });
		addEntry("Title", "Alien", "Year", "1979");
		addEntry("Title", "Heat", "Year", "1995");
		addEntry("Title", "Ran");
		menu("MenuEditConfigure");
		Window configuration = window("Database configuration");
		selectRow(configuration, 1);
		click(configuration, "Delete");
		answer("No");
		click(configuration, "Close");
		settle();

		menu("MenuEditRevise");
		assertEquals("Values of attributes that no longer exist removed: 2", answer("OK"));
		menu("MenuEditRevise");
		assertEquals("Values of attributes that no longer exist removed: 0", answer("OK"));

		menu("MenuEditConfigure");
		addAttribute(window("Database configuration"), "Year", "Text", "Show");
		click(window("Database configuration"), "Close");
		settle();
		assertEquals(asList(asList("Alien", ""), asList("Heat", ""), asList("Ran", "")), rows());
	}
}

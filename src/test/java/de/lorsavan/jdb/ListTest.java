/*
 * Drives the program's GUI through the GuiTest helpers to check revising, filtering and sorting
 * the entries of an open database. Each test starts the program, builds a database from attribute
 * specs, adds entries, then works menus and dialogs and compares the table against expected rows
 * or the first column. The private sort helper moves the first two attributes into the sort order
 * one after the other and can flip the direction of each.
 */
package de.lorsavan.jdb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JTable;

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
		// The export dialog is given only Title, and the program is then restarted on that file,
		// so the entries still hold Year values for an attribute the new database lacks.
		File titles = export(exportDialog("MenuFileExportJDB", "Export JDB", "Title"), "titles", ".jdb");
		closeAll();
		start(titles.getPath());

		menu("MenuEditRevise");
		// Two values go, from Alien and Heat; Ran never had a Year.
		assertEquals("Values of attributes that no longer exist removed: 2", answer("OK"));
		// A second run finds nothing left, so revising can be repeated without harm.
		menu("MenuEditRevise");
		assertEquals("Values of attributes that no longer exist removed: 0", answer("OK"));

		menu("MenuEditConfigure");
		addAttribute(window("Database configuration"), "Year", "Text", "Show");
		click(window("Database configuration"), "Close");
		settle();
		// Adding Year back shows empty cells, proving the old values were deleted from the entries
		// and not just hidden.
		assertEquals(asList(asList("Alien", ""), asList("Heat", ""), asList("Ran", "")), rows());
	}

	@Test
	public void filterSetResetAndCancel() throws Exception
	{
		start();
		newDatabase("tea", new String[] { "Tea", "Text", "Show", "Filter" }, new String[] { "Hot", "Checkbox", "Filter" });
		addEntry("Tea", "Assam", "Hot", true);
		addEntry("Tea", "Sencha", "Hot", false);
		addEntry("Tea", "Ceylon", "Hot", true);

		// Assam and Ceylon start with A or C and are hot; Sencha fails both rules.
		filter("Set", "Tea", "^[AC]", "Hot", "Yes");
		assertEquals(asList("Assam", "Ceylon"), column(0));
		assertEquals("Entries: 2", entryCount());
		// Of the three names only Ceylon contains a lowercase y.
		filter("Set", "Tea", "y");
		assertEquals("Set replaces the whole filter", asList("Ceylon"), column(0));
		// Cancel discards the emptied Tea field, so the filter set before stays in force.
		filter("Cancel", "Tea", "");
		assertEquals(asList("Ceylon"), column(0));
		// Setting again without editing anything must reapply exactly what the dialog shows,
		// leaving the result unchanged.
		filter("Set");
		assertEquals("the dialog shows the filter that is set", asList("Ceylon"), column(0));
		filter("Reset");
		assertEquals(asList("Assam", "Sencha", "Ceylon"), column(0));
		assertEquals("Entries: 3", entryCount());
	}

	@Test
	public void filterRulesOfEachAttributeType() throws Exception
	{
		start();
		newDatabase("shelf",
				new String[] { "Name", "Text", "Show", "Filter" },
				new String[] { "Notes", "Text area", "Filter" },
				new String[] { "Site", "URL", "Filter" },
				new String[] { "Kind", "Dropdown", "+Book", "+Film", "Filter" },
				new String[] { "Tags", "Multiselect", "+red", "+green", "Filter" },
				new String[] { "Stars", "Rating", "Filter" },
				new String[] { "Day", "Date/Time", "Manual input", "Filter" },
				new String[] { "Cover", "Image", "Filter" },
				new String[] { "File", "Link", "Filter" });
		File cover = temp.newFile("cover.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", cover);
		addEntry("Name", "a", "Notes", "one\ntwo", "Site", "http://x.org", "Kind", "Film", "Tags", "red", "Stars", 1, "Day", "1.1.2020",
				"Cover", cover);
		addEntry("Name", "b", "Notes", "three", "Site", "https://y.org", "Tags", "red, green", "Stars", 3, "Day", "15.6.2020 12:00",
				"File", temp.newFile("b.txt"));
		addEntry("Name", "c", "Stars", 5, "Day", "31.12.2021 23:59:59");
		addEntry("Name", "d", "Day", "nonsense");

		// Each rule is attribute, value and the names expected, joined. Traced: ^t matches "three"
		// but not "one\ntwo", since ^ anchors only at the start; (?s) lets the dot match the
		// newline. The unrated d equals 0 and passes "At most 3". The date bounds are inclusive (b
		// sits at the upper one), and "nonsense" passes every date range. Entries without a Kind
		// match Book.
		Object[][] rules = {
				{ "Notes", "^t", "b" }, { "Notes", "(?s)one.two", "a" }, { "Site", "^https:", "b" },
				{ "Kind", "Film", "a" }, { "Kind", "Book", "bcd" }, { "Tags", "red", "ab" }, { "Tags", "green", "b" },
				{ "Stars", new String[] { "At least", "3" }, "bc" }, { "Stars", new String[] { "Equal", "3" }, "b" },
				{ "Stars", new String[] { "At most", "3" }, "abd" }, { "Stars", new String[] { "Equal", "0" }, "d" },
				{ "Day", new String[] { "1.1.2020", "15.6.2020 12:00" }, "abd" }, { "Day", new String[] { "1.6.2020", "" }, "bcd" },
				{ "Day", new String[] { "", "31.12.2019" }, "d" },
				{ "Cover", "Image set", "a" }, { "Cover", "No image", "bcd" }, { "File", "File set", "b" }, { "File", "No file", "acd" } };
		for (Object[] rule : rules)
		{
			// Resetting first keeps rules of earlier rounds from narrowing this one.
			filter("Reset");
			filter("Set", rule[0], rule[1]);
			// Arrays go through asList so the failure message shows their contents.
			String name = rule[0] + " " + (rule[1] instanceof String[] ? asList((String[]) rule[1]) : rule[1]);
			assertEquals(name, rule[2], String.join("", column(0)));
			filter("Set");
			assertEquals(name + " shown again and kept", rule[2], String.join("", column(0)));
		}
	}

	@Test
	public void sortByTwoKeysInBothDirections() throws Exception
	{
		start();
		newDatabase("music", new String[] { "Genre", "Text", "Show" }, new String[] { "Title", "Text", "Show" });
		addEntry("Genre", "Pop", "Title", "B");
		addEntry("Genre", "Rock", "Title", "A");
		addEntry("Genre", "Pop", "Title", "A");
		addEntry("Genre", "Rock", "Title", "C");

		// Genre Z>A puts Rock before Pop; Title stays A>Z inside each genre.
		sort(true, false);
		assertEquals(asList(asList("Rock", "A"), asList("Rock", "C"), asList("Pop", "A"), asList("Pop", "B")), rows());
		sort(false, true);
		assertEquals(asList(asList("Pop", "B"), asList("Pop", "A"), asList("Rock", "C"), asList("Rock", "A")), rows());
	}

	@Test
	public void sortOrdersDatesByTimeAndNumbersByValue() throws Exception
	{
		start();
		newDatabase("log", new String[] { "Day", "Date/Time", "Manual input", "Show" }, new String[] { "Pages", "Text", "Show" });
		addEntry("Day", "soon", "Pages", "1");
		addEntry("Day", "1.3.2020", "Pages", "100");
		addEntry("Day", "2.1.2020", "Pages", "20");
		addEntry("Day", "1.3.2020", "Pages", "9");

		sort(false, false);
		// Dates sort by time and are shown as dd.MM.yyyy HH:mm:ss; the tie on 1.3.2020 is broken
		// by Pages as numbers (9 before 100), and the unparsable "soon" comes last.
		assertEquals(asList(asList("02.01.2020 00:00:00", "20"), asList("01.03.2020 00:00:00", "9"), asList("01.03.2020 00:00:00", "100"),
				asList("soon", "1")), rows());
	}

	/** Sorts by the first two attributes, each Z>A where asked. */
	private void sort(boolean firstDescending, boolean secondDescending) throws Exception
	{
		menu("MenuEditSort");
		Window dialog = window("Sort");
		for (boolean descending : new boolean[] { firstDescending, secondDescending })
		{
			// Once the top attribute has moved, the next one becomes row 0, so the same row picks
			// the first and then the second attribute.
			selectRow(dialog, 0);
			click(dialog, ">");
			idle();
			if (descending)
			{
				onEdt(() -> {
					JTable enabled = find(dialog, JTable.class, t -> t.getColumnName(0).equals("Selected"));
					// The attribute just moved is the last row of the Selected table; "< - >" then
					// flips its direction.
					enabled.setRowSelectionInterval(enabled.getRowCount() - 1, enabled.getRowCount() - 1);
				});
				click(dialog, "< - >");
				idle();
			}
		}
		click(dialog, "Sort");
		// Sorting is checked only after the dialog has closed.
		waitFor("sort closed", () -> !dialog.isShowing());
		idle();
	}
}

/*
 * Checks entry handling in the main window: adding, editing, showing, deleting and randomly
 * picking entries, and how manual date input is normalised. allTypes builds a database with one
 * attribute of each type, and picture writes a small image to attach. Values are typed into the
 * entry dialog through addEntry and fillEntry, then read back as text from the main table with
 * rows(), or from the components of the Show and Edit dialogs. Times set by the program itself are
 * only matched against a pattern.
 */
package de.lorsavan.jdb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Jobs 5 to 9: add, edit, show, delete and pick entries; the manual date input rule.
 */
public class EntryTest extends GuiTest
{
	/**
	 * Matches a time written as two-digit day and month, four-digit year, then hours, minutes and
	 * seconds, so program-set times can be checked without knowing their value.
	 */
	private static final String NOW = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d";

	/**
	 * Shown columns, in order: Title, Read, Created, Changed, Bought, Genre, Tags, Stars, Manual,
	 * Site; Notes and Cover lack Show and appear only in dialogs. "Default" makes Read start
	 * checked, so the first entry shows "Yes" without setting it.
	 */
	private File allTypes() throws Exception
	{
		start();
		return newDatabase("all",
				new String[] { "Title", "Text", "Show" },
				new String[] { "Notes", "Text area" },
				new String[] { "Read", "Checkbox", "Default", "Show" },
				new String[] { "Created", "Date/Time", "Time of creation", "Show" },
				new String[] { "Changed", "Date/Time", "Time of last change", "Show" },
				new String[] { "Bought", "Date/Time", "Manual input", "Show" },
				new String[] { "Genre", "Dropdown", "+Rock", "+Pop", "Show" },
				new String[] { "Tags", "Multiselect", "+red", "+green", "+blue", "Show" },
				new String[] { "Stars", "Rating", "Show" },
				new String[] { "Cover", "Image" },
				new String[] { "Manual", "Link", "Show" },
				new String[] { "Site", "URL", "Show" });
	}

	private File picture() throws Exception
	{
		File file = temp.newFile("cover.png");
		// Width 20 is what the dialogs' icon checks below expect.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	public void addTakesEachAttributeTypesInput() throws Exception
	{
		allTypes();
		File manual = temp.newFile("manual.txt");
		// The date lacks seconds and leading zeros; "red, blue" is split on ", " to select two
		// list items; 3 clicks the rating button named "3"; files go through the Set button and a
		// file chooser.
		addEntry("Title", "Dune", "Notes", "sand\nworms", "Bought", "3.4.2021 5:06", "Genre", "Pop", "Tags", "red, blue",
				"Stars", 3, "Cover", picture(), "Manual", manual, "Site", "https://example.org");
		addEntry("Title", "Emma", "Read", false, "Genre", "Rock");

		List<List<String>> rows = rows();
		List<String> dune = rows.get(0);
		assertEquals(asList("Dune", "Yes"), dune.subList(0, 2));
		assertTrue(dune.get(2).matches(NOW));
		assertTrue(dune.get(3).matches(NOW));
		// Index 4 shows the padded date with seconds 00, index 7 holds one symbol per star, index
		// 8 the absolute path.
		assertEquals(asList("03.04.2021 05:06:00", "Pop", "red, blue", "\u272A\u272A\u272A", manual.getAbsolutePath(), "https://example.org"),
				dune.subList(4, 10));
		assertEquals(asList("Emma", "No"), rows.get(1).subList(0, 2));
		assertTrue("an empty manual date is the time of input", rows.get(1).get(4).matches(NOW));
		// Indices 5 to 9; with no tags, stars, link or URL given, each reads as an empty string.
		assertEquals(asList("Rock", "", "", "", ""), rows.get(1).subList(5, 10));
		assertEquals("Entries: 2", entryCount());

		selectRow(frame, 0);
		click(frame, "Show");
		Window dialog = window("Entry");
		// The Notes field is a scroll pane around a text area, and its text keeps the line break.
		assertEquals("sand\nworms", onEdt(() -> find((JScrollPane) field(dialog, "Notes"), JTextArea.class, t -> true).getText()));
		assertEquals(20, (int) onEdt(() -> ((JLabel) field(dialog, "Cover")).getIcon().getIconWidth()));
	}

	@Test
	public void editChangesTheSelectedEntry() throws Exception
	{
		allTypes();
		addEntry("Title", "Dune", "Stars", 2);
		addEntry("Title", "Emma");
		List<String> before = rows().get(0);

		click(frame, "Edit");
		assertEquals("Please select an entry first.", answer("OK"));

		// Just over a second, so the change time, written to the second, must differ after the
		// edit.
		Thread.sleep(1100);
		selectRow(frame, 0);
		click(frame, "Edit");
		Window dialog = window("Entry");
		assertEquals("Dune", onEdt(() -> ((JTextComponent) field(dialog, "Title")).getText()));
		// The dialog is already open from Edit, so fillEntry fills it instead of addEntry opening
		// a new one.
		fillEntry("Title", "Dune Messiah", "Stars", 4);

		List<String> after = rows().get(0);
		assertEquals("Dune Messiah", after.get(0));
		// Index 7 is the rating: four symbols for four stars.
		assertEquals("\u272A\u272A\u272A\u272A", after.get(7));
		assertEquals("created stays", before.get(2), after.get(2));
		assertNotEquals("last change moves", before.get(3), after.get(3));
		assertEquals("Emma", rows().get(1).get(0));
	}

	@Test
	public void showDisplaysEachTypesValue() throws Exception
	{
		allTypes();
		addEntry("Title", "Dune", "Read", false, "Stars", 5, "Cover", picture(), "Site", "https://example.org");
		addEntry("Title", "Emma");
		selectRow(frame, 0);
		click(frame, "Show");
		Window dialog = window("Entry");
		// In the Show dialog, values appear as labels, while Site is a button that keeps the URL
		// in its tooltip.
		assertEquals("Dune", onEdt(() -> ((JLabel) field(dialog, "Title")).getText()));
		assertEquals("\u272A\u272A\u272A\u272A\u272A", onEdt(() -> ((JLabel) field(dialog, "Stars")).getText()));
		assertEquals("No", onEdt(() -> ((JLabel) field(dialog, "Read")).getText()));
		assertEquals(20, (int) onEdt(() -> ((JLabel) field(dialog, "Cover")).getIcon().getIconWidth()));
		assertEquals("https://example.org", onEdt(() -> ((AbstractButton) field(dialog, "Site")).getToolTipText()));
		click(dialog, "Close");
		waitFor("display closed", () -> !dialog.isShowing());
	}

	@Test
	public void deleteRemovesTheSelectedEntryAfterConfirmation() throws Exception
	{
		start();
		newDatabase("notes", new String[] { "Note", "Text", "Show" });
		addEntry("Note", "one");
		addEntry("Note", "two");
		addEntry("Note", "three");
		click(frame, "Delete");
		assertEquals("Please select an entry first.", answer("OK"));
		selectRow(frame, 1);
		click(frame, "Delete");
		// No must keep all three entries.
		assertEquals("Delete the selected entry?", answer("No"));
		assertEquals(3, rows().size());
		click(frame, "Delete");
		answer("Yes");
		idle();
		// Row 1 was selected, so the middle entry is the one removed.
		assertEquals(asList(asList("one"), asList("three")), rows());
		assertEquals("Entries: 2", entryCount());
	}

	@Test
	public void chanceSelectsRandomEntries() throws Exception
	{
		start();
		newDatabase("dice", new String[] { "Side", "Text", "Show" });
		for (String side : asList("1", "2", "3"))
		{
			addEntry("Side", side);
		}
		Set<Integer> picked = new HashSet<>();
		// If picks were uniform, all 40 landing on one of the three rows would have probability
		// 3·(1/3)^40, so the check for at least two rows almost never fails by chance.
		for (int i = 0; i < 40; i++)
		{
			click(frame, "Chance");
			idle();
			picked.add(onEdt(() -> find(frame, JTable.class, t -> true).getSelectedRow()));
		}
		assertTrue(picked.toString(), picked.size() > 1 && picked.stream().allMatch(row -> row >= 0 && row < 3));
	}

	@Test
	public void manualDateInputIsNormalised() throws Exception
	{
		start();
		newDatabase("dates", new String[] { "Day", "Date/Time", "Manual input", "Show" });
		// Trace: "1.2.2023 4:05:06" gets zero-padded; "1/2/2023 14-5" accepts slash and dash and
		// gets seconds 00; a date alone gets 00:00:00; day 32 and month 13 are no dates, so the
		// text stays as typed.
		for (String input : asList("1.2.2023 4:05:06", "1/2/2023 14-5", "31-12-1999", "32.1.2020", "12.13.2020"))
		{
			addEntry("Day", input);
		}
		// column(0) is the first attribute, because rows() drops the table's leading column.
		assertEquals("text that is no date is kept", asList("01.02.2023 04:05:06", "01.02.2023 14:05:00", "31.12.1999 00:00:00", "32.1.2020", "12.13.2020"),
				column(0));
	}
}

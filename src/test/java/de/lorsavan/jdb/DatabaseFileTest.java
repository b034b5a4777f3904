/*
 * Drives the running program as a user would, through the GuiTest helpers, to check how databases
 * are created, opened, saved, saved under a new name and reconfigured. Most tests build a database
 * through File > New, fill it through the entry dialog and save it. They then dispose every window
 * with closeAll and start the program again on the written file, so each check reads back what was
 * really stored. All files live in the JUnit temporary folder.
 */
package de.lorsavan.jdb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Jobs 2, 3, 4 and 10: create a database and define its attributes, open it, save it, save it as, configure it.
 */
public class DatabaseFileTest extends GuiTest
{
	@Test
	public void newDatabaseDefinesItsAttributes() throws Exception
	{
		start();
		// A one-byte file already sits at the name File > New will produce, so the program must
		// ask before replacing it; choosing "library" without an extension still hits library.jdb.
		File file = new File(temp.getRoot(), "library.jdb");
		Files.write(file.toPath(), new byte[] { 1 });
		menu("MenuFileNew");
		choose(new File(temp.getRoot(), "library"));
		// answer returns the dialog's message, which can be compared word for word because the
		// English locale is set before each test.
		assertEquals("The file library.jdb already exists. Overwrite it?", answer("Yes"));
		Window configuration = window("Database configuration");
		addAttribute(configuration, "Title", "Text", "Show", "Filter");
		addAttribute(configuration, "Genre", "Dropdown", "+Rock", "+Pop", "Show");
		addAttribute(configuration, "Stars", "Rating");

		// OK with an empty name must be refused and Cancel closes that dialog; adding a second
		// "Title" must then be refused as a duplicate name.
		click(configuration, "Add");
		Window create = window("New attribute");
		click(create, "OK");
		assertEquals("Please enter a name.", answer("OK"));
		click(create, "Cancel");
		addAttribute(configuration, "Title", "Text");
		assertEquals("An attribute with this name already exists.", answer("OK"));

		// Trace of the list, rows Title(0), Genre(1), Stars(2): Stars gets Show, Genre is renamed
		// Style, Up gives Style, Title, Stars, Down on row 0 gives Title, Style, Stars, and row 1
		// (Style) is deleted after a first No keeps it.
		selectRow(configuration, 2);
		click(configuration, "Edit");
		Window settings = window("Configuration");
		onEdt(() -> button(settings, "Show").setSelected(true));
		click(settings, "OK");
		selectRow(configuration, 1);
		click(configuration, "Rename");
		answerInput("Style");
		click(configuration, "Up");
		selectRow(configuration, 0);
		click(configuration, "Down");
		selectRow(configuration, 1);
		click(configuration, "Delete");
		assertEquals("Delete the selected attribute and its values in all entries?", answer("No"));
		click(configuration, "Delete");
		answer("Yes");
		// idle lets the deletion queued by the Yes click run before the table is read.
		idle();
		// The last two columns are the Show and Filter flags: Title had both, and Stars gained
		// Show through the edit above.
		assertEquals(asList(asList("Title", "Text", "Yes", "Yes"), asList("Stars", "Rating", "Yes", "No")), table(configuration));
		click(configuration, "Close");
		settle();
		assertEquals(asList("Title", "Stars"), columns());

		// Restarting with the path as argument makes start wait until File > Save is enabled, its
		// sign that the file has loaded.
		save(file);
		closeAll();
		start(file.getPath());
		assertEquals(asList("Title", "Stars"), columns());
	}

	@Test
	public void openReadsAttributesAndEntries() throws Exception
	{
		start();
		// Note is a text area without Show, so it is stored but the main table shows only City.
		File file = newDatabase("cities", new String[] { "City", "Text", "Show" }, new String[] { "Note", "Text area" });
		// The line break in this value checks that multi-line text survives saving and reopening.
		addEntry("City", "Oslo", "Note", "cold\nnorth");
		addEntry("City", "Rome");
		save(file);
		closeAll();

		start();
		open(file);
		assertEquals(asList("City"), columns());
		assertEquals(asList(asList("Oslo"), asList("Rome")), rows());
		assertEquals("Entries: 2", entryCount());
	}

	@Test
	public void saveAsAddsExtensionAndAsksBeforeOverwriting() throws Exception
	{
		start();
		File file = newDatabase("pets", new String[] { "Name", "Text", "Show" });
		addEntry("Name", "Rex");
		save(file);
		addEntry("Name", "Tom");
		// A one-byte placeholder: answering No must leave its length at 1.
		File copy = new File(temp.getRoot(), "copy.jdb");
		Files.write(copy.toPath(), new byte[] { 1 });
		menu("MenuFileSaveAs");
		choose(new File(temp.getRoot(), "copy"));
		assertEquals("The file copy.jdb already exists. Overwrite it?", answer("No"));
		assertEquals(1, copy.length());
		menu("MenuFileSaveAs");
		choose(new File(temp.getRoot(), "copy"));
		answer("Yes");
		// The file already exists, so the wait is for a length above the placeholder's single
		// byte, not for existence.
		waitFor("copy written", () -> copy.length() > 1);
		settle();
		closeAll();

		// The original holds only the first entry: the second was added after saving and went into
		// the copy only.
		start(file.getPath());
		assertEquals(asList(asList("Rex")), rows());
		closeAll();
		start(copy.getPath());
		assertEquals(asList(asList("Rex"), asList("Tom")), rows());
	}

	@Test
	public void saveToAnotherFileSystemThanTheTempFolder() throws Exception
	{
		// assumeTrue skips, not fails, the test where that folder is missing; a folder there
		// usually lies on a different file system from the temporary folder.
		assumeTrue(new File("/dev/shm").isDirectory());
		Path folder = Files.createTempDirectory(Paths.get("/dev/shm"), "jdb");
		try
		{
			start();
			newDatabase("birds", new String[] { "Bird", "Text", "Show" }, new String[] { "Seen", "Checkbox", "Show" });
			// A check box takes a Boolean; the second entry leaves it untouched and later reads
			// "No".
			addEntry("Bird", "Wren", "Seen", true);
			addEntry("Bird", "Kite");
			menu("MenuFileSaveAs");
			choose(folder.resolve("birds").toFile());
			File file = folder.resolve("birds.jdb").toFile();
			waitFor("file on another file system", file::exists);
			settle();
			closeAll();

			start();
			open(file);
			assertEquals(asList("Bird", "Seen"), columns());
			assertEquals(asList(asList("Wren", "Yes"), asList("Kite", "No")), rows());
		}
		finally
		{
			// Files.walk lists a folder before its contents; sorting paths in reverse puts each
			// child before its parent, so every folder is empty when it is deleted.
			Files.walk(folder).map(Path::toFile).sorted((a, b) -> b.compareTo(a)).forEach(File::delete);
		}
	}

	@Test
	public void configureChangesTheShownAttributesOfTheOpenDatabase() throws Exception
	{
		start();
		// Price starts hidden, while Kind and Tags each start with the single option Hand.
		File file = newDatabase("tools", new String[] { "Tool", "Text", "Show" }, new String[] { "Price", "Text" },
				new String[] { "Kind", "Dropdown", "+Hand" }, new String[] { "Tags", "Multiselect", "+Hand" });
		addEntry("Tool", "Saw", "Price", "12");
		addEntry("Tool", "Axe", "Price", "30");
		menu("MenuEditConfigure");
		Window configuration = window("Database configuration");
		// Row 1 is Price; giving it Show adds it to the main table, which the final rows check
		// reads as the second column.
		selectRow(configuration, 1);
		click(configuration, "Edit");
		Window settings = window("Configuration");
		onEdt(() -> button(settings, "Show").setSelected(true));
		click(settings, "OK");
		// Waiting for the dialog to close keeps the next window("Configuration") from finding this
		// old one by its title.
		waitFor("settings closed", () -> !settings.isShowing());
		// Rows 2 and 3 are Kind and Tags: an option is added and row 0 deleted, and after Cancel
		// the reopened dialog must still list only Hand.
		for (int row = 2; row < 4; row++)
		{
			selectRow(configuration, row);
			click(configuration, "Edit");
			Window options = window("Configuration");
			click(options, "Add");
			answerInput("Power");
			selectRow(options, 0);
			click(options, "Delete");
			click(options, "Cancel");
			waitFor("options closed", () -> !options.isShowing());
			click(configuration, "Edit");
			Window again = window("Configuration");
			assertEquals("Cancel keeps the options", asList(asList("Hand")), table(again));
			click(again, "Cancel");
			waitFor("options closed", () -> !again.isShowing());
		}
		click(configuration, "Close");
		settle();
		assertEquals(asList(asList("Saw", "12"), asList("Axe", "30")), rows());
		save(file);
		assertTrue(file.length() > 0);
	}
}

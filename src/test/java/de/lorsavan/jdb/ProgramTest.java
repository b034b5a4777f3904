/*
 * Checks through the GUI that the language switches at once and is kept in jdb.conf only on
 * request, that the shortcuts and about dialogs show their content, and that exiting with unsaved
 * changes offers to save. The exit test installs a SecurityManager that records the exit status
 * and refuses it, so the test JVM keeps running; it is removed again in a finally block.
 */
package de.lorsavan.jdb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * Jobs 17 to 20: language, shortcuts, about, exit.
 */
public class ProgramTest extends GuiTest
{
	@Test
	public void languageSwitchesAtOnceAndIsRememberedInConfig() throws Exception
	{
		start();
		menu("MenuLanguageDE");
		idle();
		assertEquals("Datei", frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Speichern unter", frame.getJMenuBar().getMenu(0).getItem(4).getText());
		assertTrue(button(frame, "Neu") != null);
		assertEquals("Eintr\u00e4ge: 0", entryCount());
		menu("MenuHelpAbout");
		window("\u00dcber");
		answer("OK");
		// Switching alone must not write the config file.
		assertTrue("nothing remembered yet", !new File("jdb.conf").exists());

		menu("MenuLanguageRemember");
		waitFor("jdb.conf", new File("jdb.conf")::exists);
		closeAll();
		language(Locale.ENGLISH);
		// The config outweighs the default locale: the program starts in German although English
		// is set.
		start();
		assertEquals("Datei", frame.getJMenuBar().getMenu(0).getText());

		menu("MenuLanguageEN");
		idle();
		assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
		assertTrue(button(frame, "Add") != null);
		closeAll();
		language(Locale.GERMAN);
		start();
		assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
	}

	@Test
	public void shortcutsDialogListsTheKeys() throws Exception
	{
		start();
		menu("MenuHelpShortcuts");
		Window dialog = window("Shortcuts");
		List<List<String>> menuKeys = table(dialog);
		assertEquals(9, menuKeys.size());
		assertEquals(asList("Ctrl-N", "New database"), menuKeys.get(0));
		assertEquals(asList("Ctrl-Shift-S", "Save the database as"), menuKeys.get(3));
		assertEquals(asList("Alt-R", "Revise the entries"), menuKeys.get(8));
		click(dialog, "Close");
		waitFor("shortcuts closed", () -> !dialog.isShowing());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception
	{
		start();
		menu("MenuHelpAbout");
		String message = answer("OK");
		assertTrue(message, message.startsWith("JDB" + System.lineSeparator() + "Version v1.3.0"));
	}

	@Test
	public void exitAsksToSaveChangesFirst() throws Exception
	{
		start();
		File file = newDatabase("todo", new String[] { "Task", "Text", "Show" });
		addEntry("Task", "write");
		addEntry("Task", "read");
		menu("MenuFileOpen");
		answer("No");
		JFileChooser chooser = waitFor("file chooser", () -> showing(JFileChooser.class));
		// Declining to save and cancelling the chooser leaves the two entries unsaved for the exit
		// check.
		onEdt(chooser::cancelSelection);
		List<Integer> exits = new ArrayList<>();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				exits.add(status);
				// Throwing keeps System.exit from ending the test JVM once the status is recorded.
				throw new SecurityException("exit refused in the test");
			}
		});
		try
		{
			menu("MenuFileExit");
			assertEquals("The database has unsaved changes. Save them now?", answer("Yes"));
			waitFor("exit", () -> !exits.isEmpty());
		}
		finally
		{
			System.setSecurityManager(null);
		}
		assertEquals(asList(0), exits);
		closeAll();
		start(file.getPath());
		// The restart proves that answering Yes saved both entries before exiting with status 0.
		assertEquals(asList(asList("write"), asList("read")), rows());
	}
}

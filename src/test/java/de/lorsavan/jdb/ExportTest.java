/*
 * Checks the CSV, HTML and JDB exports. Each test builds a small database and often sets a filter
 * so only some entries count. It then opens the export dialog with exportDialog, which moves
 * attributes to the chosen list in the given order, and export, which names the file and waits for
 * it. The written file is read back as UTF-8 text, or for JDB opened in a fresh start, and
 * compared exactly.
 */
package de.lorsavan.jdb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Jobs 14, 15 and 16: export to CSV, HTML and JDB; the CSV quoting and separator rules, the HTML escaping and script-URL rule.
 */
public class ExportTest extends GuiTest
{
	/**
	 * Reads the whole file at once, decoded as UTF-8 so escaped and non-ASCII output compares
	 * exactly.
	 */
	private static String text(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportCsvWritesChosenAttributesOfFilteredEntries() throws Exception
	{
		start();
		newDatabase("quotes", new String[] { "Name", "Text", "Show", "Filter" }, new String[] { "Quote", "Text" });
		addEntry("Name", "Ann", "Quote", "say \"hi\"");
		addEntry("Name", "Bob", "Quote", "a;b");
		addEntry("Name", "Cy");
		// The regular expression keeps names starting with A or B, so the third entry is filtered
		// out.
		filter("Set", "Name", "^[AB]");

		Window dialog = exportDialog("MenuFileExportCSV", "Export CSV");
		// No attribute is chosen yet, so Export is refused with a message.
		click(dialog, "Export");
		assertEquals("Please select an entry first.", answer("OK"));
		// ">>" moves every available attribute, Name then Quote; selecting row 1 of the chosen
		// list and pressing Up puts Quote first.
		click(dialog, ">>");
		idle();
		onEdt(() -> find(dialog, JTable.class, t -> t.getColumnName(0).equals("Selected")).setRowSelectionInterval(1, 1));
		click(dialog, "Up");
		onEdt(() -> find(dialog, JComboBox.class, c -> true).setSelectedItem("Comma (,)"));
		String n = System.lineSeparator();
		// Every field is quoted and inner quotes are doubled; a semicolon inside a quoted field
		// needs nothing more. Each line ends with the system line separator.
		assertEquals("\"Quote\",\"Name\"" + n + "\"say \"\"hi\"\"\",\"Ann\"" + n + "\"a;b\",\"Bob\"" + n, text(export(dialog, "quotes", ".csv")));
	}

	@Test
	public void csvSeparatorsAndOverwrite() throws Exception
	{
		start();
		newDatabase("pairs", new String[] { "Key", "Text", "Show", "Filter" }, new String[] { "Value", "Text" });
		addEntry("Key", "a b", "Value", "1\t2");
		addEntry("Key", "c", "Value", "3");
		// The filter shows one entry, but "All entries (2)" exports both.
		filter("Set", "Key", "c");
		String n = System.lineSeparator();
		String[][] separators = { { "Semicolon (;)", ";" }, { "Tabulator", "\t" }, { "Space", " " } };
		for (String[] separator : separators)
		{
			Window dialog = exportDialog("MenuFileExportCSV", "Export CSV", "Key", "Value");
			click(dialog, "All entries (2)");
			onEdt(() -> find(dialog, JComboBox.class, c -> true).setSelectedItem(separator[0]));
			click(dialog, "Export");
			choose(new File(temp.getRoot(), "pairs.csv"));
			// Only the first pass creates pairs.csv; every later one must confirm overwriting it.
			if (separator != separators[0])
			{
				assertEquals("The file pairs.csv already exists. Overwrite it?", answer("Yes"));
			}
			settle();
			String s = separator[1];
			// Quoting keeps the space and tab inside values apart from a space or tab separator.
			assertEquals(separator[0], "\"Key\"" + s + "\"Value\"" + n + "\"a b\"" + s + "\"1\t2\"" + n + "\"c\"" + s + "\"3\"" + n,
					text(new File(temp.getRoot(), "pairs.csv")));
		}
	}

	@Test
	public void exportHtmlWritesPageWithTableSearchImagesAndLinks() throws Exception
	{
		start();
		newDatabase("sites", new String[] { "Name", "Text", "Show", "Filter" }, new String[] { "Logo", "Image" },
				new String[] { "Site", "URL" });
		File logo = temp.newFile("logo.png");
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", logo);
		addEntry("Name", "Lab", "Logo", logo, "Site", "https://lab.org");
		addEntry("Name", "Net", "Site", "https://net.org");
		addEntry("Name", "Old");
		filter("Set", "Name", "^[LN]");

		Window dialog = exportDialog("MenuFileExportHTML", "Export HTML", "Site", "Name", "Logo");
		String html = text(export(dialog, "sites", ".html"));
		assertTrue(html, html.startsWith("<!DOCTYPE html>"));
		assertTrue(html, html.contains("<title>sites</title>"));
		// The counter shows the two entries left by the filter.
		assertTrue(html, html.contains("<h1>sites (<span id=\"Counter\">2</span>)</h1>"));
		assertTrue(html, html.contains("<input type=\"search\" class=\"light-table-filter\" data-table=\"order-table\" placeholder=\"Search\" />"));
		// Header and data cells are indented by four tabs, with one per line.
		String row = "\t\t\t\t";
		String n = System.lineSeparator();
		assertTrue(html, html.contains(row + "<th>Site</th>" + n + row + "<th>Name</th>" + n + row + "<th>Logo</th>"));
		// A URL becomes a link with the URL as text, and the image is embedded as base64 PNG data.
		assertTrue(html, html.contains(row + "<td><a href=\"https://lab.org\">https://lab.org</a></td>" + n + row + "<td>Lab</td>" + n + row
				+ "<td><img src=\"data:image/png;base64,"));
		// The second entry has no logo, so its last cell is empty.
		assertTrue(html, html.contains(row + "<td>Net</td>" + n + row + "<td></td>"));
		assertTrue(html, !html.contains("Old"));
	}

	@Test
	public void htmlEscapesTextAndShowsScriptUrlsAsText() throws Exception
	{
		start();
		newDatabase("tricky", new String[] { "Name", "Text area" }, new String[] { "Site", "URL" });
		addEntry("Name", "Tom & \"Jerry\" <b>\nZo\u00eb", "Site", "http://a.org/?x=1&y=\"2\"");
		addEntry("Name", "js", "Site", " JavaScript:alert(1)");
		addEntry("Name", "vb", "Site", "vbscript:msgbox");

		String html = text(export(exportDialog("MenuFileExportHTML", "Export HTML", "Name", "Site"), "tricky", ".html"));
		// Spaces, ampersands, quotes, angle brackets and non-ASCII letters become numeric
		// character references, and a line break becomes <br/>.
		assertTrue(html, html.contains("<td>Tom&#32;&#38;&#32;&#34;Jerry&#34;&#32;&#60;b&#62;<br/>Zo&#235;</td>"));
		assertTrue(html, html.contains("<td><a href=\"http://a.org/?x=1&#38;y=&#34;2&#34;\">http://a.org/?x=1&#38;y=&#34;2&#34;</a></td>"));
		// A URL with a script scheme becomes plain text, even with a leading space or mixed case.
		assertTrue(html, html.contains("<td>&#32;JavaScript:alert(1)</td>"));
		assertTrue(html, html.contains("<td>vbscript:msgbox</td>"));
		// The split limit -1 keeps trailing pieces, so the count of "<a " is pieces minus one;
		// only the http URL became a link.
		assertEquals(1, html.split("<a ", -1).length - 1);
	}

	@Test
	public void exportJdbWritesChosenAttributesAndFilteredEntriesThatOpenReads() throws Exception
	{
		start();
		newDatabase("stock", new String[] { "Item", "Text", "Show", "Filter" }, new String[] { "Count", "Text", "Show" },
				new String[] { "Secret", "Text", "Show" });
		addEntry("Item", "nails", "Count", "100", "Secret", "x");
		addEntry("Item", "screws", "Count", "50", "Secret", "y");
		addEntry("Item", "glue", "Count", "2", "Secret", "z");
		// "s$" keeps items ending in s, so the entry without it is left out; Secret is never
		// chosen, so it is not exported either.
		filter("Set", "Item", "s$");

		// A new name, so the export does not overwrite stock.jdb.
		File file = export(exportDialog("MenuFileExportJDB", "Export JDB", "Count", "Item"), "part", ".jdb");
		closeAll();

		start();
		open(file);
		// The opened export keeps the chosen order, Count before Item.
		assertEquals(asList("Count", "Item"), columns());
		assertEquals(asList(asList("100", "nails"), asList("50", "screws")), rows());
	}
}

package de.lorsavan.jdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests that drive the real program: it starts JDBGUI.main and acts on its windows the way a user does,
 * opening modal dialogs from the event thread and answering them from the test thread.
 */
public abstract class GuiTest
{
	/**
	 * Milliseconds allowed for every waitFor and for joining the thread that runs main.
	 */
	private static final long TIMEOUT = 15000;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected JDBGUI frame;

	@Before
	public void english()
	{
		language(Locale.ENGLISH);
	}

	/** The language of the system that the program starts on. */
	protected static void language(Locale locale)
	{
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
	}

	@After
	public void closeAll() throws Exception
	{
		// Disposal runs on the event thread; idle() returns only once it has run.
		SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		idle();
	}

	@After
	public void removeConfig()
	{
		// jdb.conf in the working directory is deleted after each test so the next test does not
		// start with it.
		new File("jdb.conf").delete();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// program
	// ---------------------------------------------------------------------------------------------------------------

	/** Starts the program through its main method and waits until it has opened its window and loaded the file. */
	protected JDBGUI start(String... args) throws Exception
	{
		// Windows that existed earlier are excluded, so a second start in the same test finds its
		// own frame.
		List<Window> before = Arrays.asList(Window.getWindows());
		Thread main = new Thread(() -> JDBGUI.main(args));
		// Daemon, so a main that never returns does not keep the JVM alive.
		main.setDaemon(true);
		main.start();
		frame = waitFor("main window", () -> (JDBGUI) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDBGUI && w.isShowing() && !before.contains(w)).findFirst().orElse(null));
		main.join(TIMEOUT);
		// With a file argument, the enabled Save item is taken as the sign that loading has
		// finished.
		if (args.length > 0)
		{
			JMenuItem save = menuItem("MenuFileSave");
			waitFor("file loaded", save::isEnabled);
		}
		settle();
		return frame;
	}

	/** Creates a database through File > New; each attribute is {name, type, setting...}, see {@link #addAttribute}. */
	protected File newDatabase(String name, String[]... attributes) throws Exception
	{
		File file = new File(temp.getRoot(), name + ".jdb");
		menu("MenuFileNew");
		choose(new File(temp.getRoot(), name));
		Window configuration = window("Database configuration");
		for (String[] attribute : attributes)
		{
			addAttribute(configuration, attribute[0], attribute[1], Arrays.copyOfRange(attribute, 2, attribute.length));
		}
		click(configuration, "Close");
		idle();
		return file;
	}

	/**
	 * Adds an attribute in the configuration dialog: name, type, then the type's settings dialog, where each setting
	 * selects the check box or radio button of that text, or with a leading "+" adds that value to the list.
	 */
	protected void addAttribute(Window configuration, String name, String type, String... settings) throws Exception
	{
		click(configuration, "Add");
		Window create = window("New attribute");
		onEdt(() -> {
			find(create, JTextField.class, f -> true).setText(name);
			find(create, JComboBox.class, c -> true).setSelectedItem(type);
		});
		// A non-editable combo box ignores items it does not hold, so a misspelt type fails here
		// instead of later.
		assertEquals(type, onEdt(() -> find(create, JComboBox.class, c -> true).getSelectedItem()));
		click(create, "OK");
		Window settingsDialog = window("Configuration");
		for (String setting : settings)
		{
			if (setting.startsWith("+"))
			{
				click(settingsDialog, "Add");
				answerInput(setting.substring(1));
			}
			else
			{
				onEdt(() -> button(settingsDialog, setting).setSelected(true));
			}
		}
		click(settingsDialog, "OK");
		// The settings dialog must be gone before the next Add, or the next "Configuration" lookup
		// could find it.
		waitFor("settings closed", () -> !settingsDialog.isShowing());
	}

	/** Adds an entry with the Add button; values are given as name, value, name, value, ... (see {@link #set}). */
	protected void addEntry(Object... values) throws Exception
	{
		click(frame, "Add");
		fillEntry(values);
	}

	/** Fills the showing entry dialog and confirms it. */
	protected void fillEntry(Object... values) throws Exception
	{
		Window dialog = window("Entry");
		setFields(dialog, values);
		click(dialog, "OK");
		waitFor("entry dialog closed", () -> !dialog.isShowing());
		idle();
	}

	/** Sets the filter dialog's fields (name, value, ...) and clicks the button. */
	protected void filter(String button, Object... values) throws Exception
	{
		menu("MenuEditFilter");
		Window dialog = window("Filter");
		setFields(dialog, values);
		click(dialog, button);
		waitFor("filter closed", () -> !dialog.isShowing());
		idle();
	}

	/** Opens the export dialog of that menu item and chooses the attributes, in that order, from the available list. */
	protected Window exportDialog(String item, String title, String... attributes) throws Exception
	{
		menu(item);
		Window dialog = window(title);
		for (String attribute : attributes)
		{
			onEdt(() -> {
				JTable available = find(dialog, JTable.class, t -> true);
				for (int row = 0; row < available.getRowCount(); row++)
				{
					if (available.getValueAt(row, 0).equals(attribute))
					{
						available.setRowSelectionInterval(row, row);
					}
				}
			});
			click(dialog, ">");
			idle();
		}
		return dialog;
	}

	/** Clicks Export, names the file and waits until it is written. */
	protected File export(Window dialog, String name, String extension) throws Exception
	{
		click(dialog, "Export");
		choose(new File(temp.getRoot(), name));
		File file = new File(temp.getRoot(), name + extension);
		waitFor("export written", file::exists);
		settle();
		return file;
	}

	/** Saves with File > Save and waits until the file is written. */
	protected void save(File file) throws Exception
	{
		long before = file.lastModified();
		// The pause lets the write get a later modification time than the one read before; the
		// wait relies on it.
		Thread.sleep(20);
		menu("MenuFileSave");
		waitFor("file written", () -> file.exists() && file.lastModified() > before);
		settle();
	}

	/** Opens a database with File > Open. */
	protected void open(File file) throws Exception
	{
		menu("MenuFileOpen");
		choose(file);
		settle();
	}

	/** The visible rows of the main table, each as the shown attribute values. */
	protected List<List<String>> rows() throws Exception
	{
		List<List<String>> rows = table(frame);
		// Column 0 is not an attribute value; columns() skips it too.
		rows.forEach(row -> row.remove(0));
		return rows;
	}

	/** The rows of the first table below root, all columns as text. */
	protected static List<List<String>> table(Container root) throws Exception
	{
		return onEdt(() -> {
			JTable table = find(root, JTable.class, t -> true);
			List<List<String>> rows = new ArrayList<>();
			for (int row = 0; row < table.getRowCount(); row++)
			{
				List<String> values = new ArrayList<>();
				for (int column = 0; column < table.getColumnCount(); column++)
				{
					// String.valueOf turns a null cell into "null" instead of failing.
					values.add(String.valueOf(table.getValueAt(row, column)));
				}
				rows.add(values);
			}
			return rows;
		});
	}

	/** The attribute columns of the main table. */
	protected List<String> columns() throws Exception
	{
		return onEdt(() -> {
			JTable table = find(frame, JTable.class, t -> true);
			List<String> names = new ArrayList<>();
			for (int column = 1; column < table.getColumnCount(); column++)
			{
				names.add(table.getColumnName(column));
			}
			return names;
		});
	}

	/** Selects a row of the first table below root. */
	protected static void selectRow(Container root, int row) throws Exception
	{
		onEdt(() -> find(root, JTable.class, t -> true).setRowSelectionInterval(row, row));
	}

	/** The values of one column of the main table, top to bottom. */
	protected List<String> column(int index) throws Exception
	{
		List<String> column = new ArrayList<>();
		for (List<String> row : rows())
		{
			column.add(row.get(index));
		}
		return column;
	}

	/** The text of the entry count label below the table. */
	protected String entryCount() throws Exception
	{
		// The count label is the one placed directly in the content pane, not any label nested
		// deeper.
		return onEdt(() -> find(frame.getContentPane(), JLabel.class, l -> l.getParent() == frame.getContentPane()).getText());
	}

	// ---------------------------------------------------------------------------------------------------------------
	// acting on components
	// ---------------------------------------------------------------------------------------------------------------

	/** Clicks the menu item of that name (as JDBGUI names them) in the main window's menu bar. */
	protected void menu(String name) throws Exception
	{
		// invokeLater, so a modal dialog the item opens blocks the event thread and not the test
		// thread.
		SwingUtilities.invokeLater(menuItem(name)::doClick);
	}

	private JMenuItem menuItem(String name) throws Exception
	{
		// Items are found by component name, not text, so this works in any language.
		return onEdt(() -> find(frame.getJMenuBar(), JMenuItem.class, i -> name.equals(i.getName())));
	}

	/** Clicks the showing button of that text; a modal dialog it opens is left to the test thread. */
	protected void click(Container root, String text) throws Exception
	{
		// Only showing buttons count, so a hidden button with the same text in another card or
		// dialog is skipped.
		AbstractButton button = waitFor("button " + text, () -> find(root, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText())));
		SwingUtilities.invokeLater(button::doClick);
	}

	protected static AbstractButton button(Container root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Sets the dialog's fields, given as attribute name, value, name, value, ... */
	private void setFields(Window dialog, Object... values) throws Exception
	{
		// Values come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i += 2)
		{
			set(field(dialog, (String) values[i]), values[i + 1]);
		}
	}

	/** Sets the value of an attribute's input or filter component as a user would. */
	protected void set(Component component, Object value) throws Exception
	{
		if (value instanceof File)
		{
			click((Container) component, "Set");
			choose((File) value);
			return;
		}
		onEdt(() -> {
			// Text areas and lists sit inside a scroll pane; the view is the component to set.
			Component target = component instanceof JScrollPane ? ((JScrollPane) component).getViewport().getView() : component;
			if (target instanceof JTextComponent)
			{
				((JTextComponent) target).setText((String) value);
			}
			else if (target instanceof JCheckBox)
			{
				((JCheckBox) target).setSelected((Boolean) value);
			}
			else if (target instanceof JComboBox)
			{
				((JComboBox<?>) target).setSelectedItem(value);
			}
			else if (target instanceof JList)
			{
				JList<?> list = (JList<?>) target;
				list.clearSelection();
				// Items are split on exactly ", "; "red, blue" selects both, and an item not in
				// the list is ignored.
				for (String item : ((String) value).split(", "))
				{
					for (int i = 0; i < list.getModel().getSize(); i++)
					{
						if (list.getModel().getElementAt(i).equals(item))
						{
							list.addSelectionInterval(i, i);
						}
					}
				}
			}
			else if (value instanceof Integer)
			{
				// An Integer clicks the button whose name is that number, e.g. 3 clicks the button
				// named "3".
				find((Container) target, AbstractButton.class, b -> value.toString().equals(b.getName())).doClick();
			}
			else
			{
				// a pair of fields, or a type and a value
				String[] parts = (String[]) value;
				// Any other value must be a String[], and the target a JPanel whose first children
				// take the parts in order. More parts than children throws.
				List<Component> children = Arrays.asList(((JPanel) target).getComponents());
				for (int i = 0; i < parts.length; i++)
				{
					if (children.get(i) instanceof JTextField)
					{
						((JTextField) children.get(i)).setText(parts[i]);
					}
					else
					{
						((JComboBox<?>) children.get(i)).setSelectedItem(parts[i]);
					}
				}
			}
		});
	}

	/** The input, display or filter component that a dialog shows beside the attribute's name. */
	protected Component field(Window dialog, String attribute) throws Exception
	{
		return onEdt(() -> {
			JLabel label = find(dialog, JLabel.class, l -> attribute.equals(l.getText()));
			for (Component component : label.getParent().getComponents())
			{
				// The field is the first component in the label's parent that is on the same row
				// and to its right.
				if (component != label && component.getY() == label.getY() && component.getX() > label.getX())
				{
					return component;
				}
			}
			// An unknown attribute makes label null, giving a NullPointerException; this
			// AssertionError is an Error, which onEdt does not catch, so invokeAndWait wraps it.
			throw new AssertionError("no field for " + attribute);
		});
	}

	/** Approves the showing file chooser with that file. */
	protected void choose(File file) throws Exception
	{
		JFileChooser chooser = waitFor("file chooser", () -> showing(JFileChooser.class));
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Waits for a message or confirm dialog, clicks the button of that text and returns the dialog's message. */
	protected String answer(String buttonText) throws Exception
	{
		JOptionPane pane = waitFor("option pane", () -> showing(JOptionPane.class));
		// The message is read before clicking, since the pane closes afterwards.
		String message = String.valueOf(pane.getMessage());
		click(pane, buttonText);
		// Waiting for the close keeps the next waitFor from finding this same pane.
		waitFor("option pane closed", () -> !pane.isShowing());
		return message;
	}

	/** Waits for an input dialog, types the text and clicks OK. */
	protected void answerInput(String text) throws Exception
	{
		JOptionPane pane = waitFor("input dialog", () -> showing(JOptionPane.class));
		onEdt(() -> find(pane, JTextField.class, f -> true).setText(text));
		click(pane, "OK");
		waitFor("input dialog closed", () -> !pane.isShowing());
	}

	/** Waits for the showing dialog or frame of that title. */
	protected static Window window(String title) throws Exception
	{
		// With two showing windows of the same title, the first in Window.getWindows() order wins.
		return waitFor("window " + title, () -> Arrays.stream(Window.getWindows())
				.filter(w -> w.isShowing() && title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null))
				.findFirst().orElse(null));
	}

	/** The first component of that type in a showing window. */
	protected static <T extends Component> T showing(Class<T> type)
	{
		for (Window window : Window.getWindows())
		{
			if (window.isShowing())
			{
				T found = find(window, type, c -> c.isShowing());
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** Finds a component below root, menus included. */
	@SuppressWarnings("unchecked")
	protected static <T extends Component> T find(Container root, Class<T> type, Predicate<T> condition)
	{
		// A JMenu keeps its items in its popup, not as children, so getMenuComponents is needed to
		// reach them.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component child : children)
		{
			// Depth-first, parent before children; the first match wins.
			if (type.isInstance(child) && condition.test((T) child))
			{
				return (T) child;
			}
			if (child instanceof Container)
			{
				T found = find((Container) child, type, condition);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// threads
	// ---------------------------------------------------------------------------------------------------------------

	/** Waits until no progress dialog shows and the event queue has run dry. */
	protected static void settle() throws Exception
	{
		// The first idle lets a progress dialog appear, and the second runs the events queued as
		// it closes.
		idle();
		waitFor("progress dialog closed", () -> showing(JProgressBar.class) == null);
		idle();
	}

	protected static void idle() throws Exception
	{
		// An empty task; invokeAndWait returns once every event queued before it has run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	protected static void onEdt(Runnable action) throws Exception
	{
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	protected static <T> T onEdt(Callable<T> action) throws Exception
	{
		// On the event thread the action runs directly, since invokeAndWait may not be called from
		// that thread.
		if (SwingUtilities.isEventDispatchThread())
		{
			return action.call();
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(action.call());
			}
			catch (Exception e)
			{
				// Only Exceptions are carried back; an Error reaches the caller wrapped by
				// invokeAndWait.
				error.set(e);
			}
		});
		if (error.get() != null)
		{
			throw error.get();
		}
		return result.get();
	}

	/** Polls until the supplier gives a value other than null or false. */
	@SuppressWarnings("unchecked")
	protected static <T> T waitFor(String what, Supplier<T> supplier) throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			AtomicReference<T> value = new AtomicReference<>();
			// The supplier runs on the event thread, so it may read Swing state.
			SwingUtilities.invokeAndWait(() -> value.set(supplier.get()));
			// Null and false mean "not yet"; any other value, true included, ends the wait and is
			// returned.
			if (value.get() != null && !Boolean.FALSE.equals(value.get()))
			{
				return value.get();
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
		// Unreachable, since fail throws; the return satisfies the compiler.
		return (T) null;
	}
}

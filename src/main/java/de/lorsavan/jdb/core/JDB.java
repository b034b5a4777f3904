/*
 * Holds the attribute definitions and entries of one database file, reads and writes them as a
 * gzip-compressed Java object stream, and offers modal Swing dialogs to edit the attribute list.
 * save() and load() each run a SwingWorker whose background thread handles an int count of
 * attributes, the attributes, an int count of entries and the entries, in that order, and posts
 * progress updates to the event thread; done() then shows any returned or thrown exception in a
 * message box. Saving writes to a temporary file in the target's directory and moves it over the
 * target only when writing succeeded. The configuration dialog keeps its table rows index-aligned
 * with attributeList, so add, rename, move and delete update both, and rename and delete also
 * rewrite the matching values in every entry. cleanup() blanks entry values whose names no
 * attribute defines.
 */
package de.lorsavan.jdb.core;

import de.lorsavan.jdb.core.attribute.Checkbox;
import de.lorsavan.jdb.core.attribute.DateTime;
import de.lorsavan.jdb.core.attribute.Dropdown;
import de.lorsavan.jdb.core.attribute.Image;
import de.lorsavan.jdb.core.attribute.Link;
import de.lorsavan.jdb.core.attribute.Multiselect;
import de.lorsavan.jdb.core.attribute.Rating;
import de.lorsavan.jdb.core.attribute.Text;
import de.lorsavan.jdb.core.attribute.TextArea;
import de.lorsavan.jdb.core.attribute.URL;
import de.lorsavan.util.gui.LocaleFrame;
import de.lorsavan.util.gui.button.EnterButton;
import de.lorsavan.util.gui.dialog.ProgressDialog;
import de.lorsavan.util.gui.handler.ScrollAdapter;
import de.lorsavan.util.gui.table.ProtectedTableModel;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * JDB containing attribute list for Entries and supplying load/save functionality
 */
public final class JDB
{
	/**
	 * Frame used as parent for every dialog here and as the source of all localized strings via
	 * getLocaleString; it is also handed to each loaded or newly created attribute through setGUI.
	 */
	private  final LocaleFrame          gui;                // GUI parent for dialogs
	/**
	 * Target of save() and source of load(); saveAs replaces it before saving, and the new value
	 * stays even if that save fails.
	 */
	private			 File               file;               // File object of actual JDB file or null of none given
	/**
	 * Order matters: row i of the configuration dialog's table stands for element i of this list,
	 * and save and load keep this order in the file.
	 */
	public   final List<Attribute>      attributeList;      // Attributes for Entries
	/**
	 * Final, so callers share one list instance; load clears and refills it in place rather than
	 * replacing it.
	 */
	public 		 final List<Entry>      entryList;          // List of all entries
	/**
	 * One progress dialog per JDB, reused by every save and load; each task reconfigures its
	 * title, labels and step count before and while it runs.
	 */
	private 		 ProgressDialog     dialog_progress;		// Progress indicator for load/save operations

	/**
	 * JDB constructor
	 *
	 * @param parent GUI parent to map progress dialog onto
	 * @param file   File object or null
	 */
	public JDB(LocaleFrame parent, File file)
	{
		gui = parent;
		this.file = file;

		attributeList = new ArrayList<>();
		entryList  = new ArrayList<>();

		dialog_progress = new ProgressDialog(gui);
	}

	/**
	 * Failures are not thrown to the caller; SaveTask.done shows them in a message box.
	 */
	public void save()
	{
		// Setup progress dialog
		dialog_progress.setTitle(gui.getLocaleString("JDBSave"));
		// Step count 0 for the initial stage, before any list sizes are known.
		dialog_progress.config("", gui.getLocaleString("JDBInit"), 0);

		// The worker is started before start() shows the dialog; all of its progress changes are
		// queued onto the event thread.
		new SaveTask().execute();

		// Show progress dialog
		dialog_progress.start();
	}

	/**
	 * Background save that returns the exception it caught instead of throwing it, so a null
	 * result from get() means the file was written and moved into place.
	 */
	private class SaveTask extends SwingWorker<Exception, Void>
	{
		@Override
		public Exception doInBackground()
		{
			Exception exception = null;
			FileOutputStream fos = null;
			GZIPOutputStream gzos = null;
			ObjectOutputStream oos = null;

			File tempFile = null;
			try
			{
				// Create temporary file for protect JDB file in case of exception happen (f.e. harddisk space exceeded)
				tempFile = File.createTempFile("JDB", ".jdb", file.getAbsoluteFile().getParentFile());

				// Open all streams
				fos = new FileOutputStream(tempFile, false);
				// With syncFlush true, a flush coming from the ObjectOutputStream pushes
				// compressed data through instead of leaving it in the deflater.
				gzos = new GZIPOutputStream(fos, true);
				// ObjectOutputStream writes its stream header in the constructor, so the gzip
				// stream must exist first; LoadTask opens the same three streams in the same
				// nesting.
				oos = new ObjectOutputStream(gzos);

				// Setup progress dialog
				oos.writeInt(attributeList.size());
				// Swing components must only be touched on the event thread, so every progress
				// change is posted with invokeLater instead of being called from the worker.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						// Switches to the attribute stage with one step per attribute;
						// attributeList.size() is read when the runnable runs, not when it is
						// posted.
						dialog_progress.config(gui.getLocaleString("LabelAttribute"), gui.getLocaleString("JDBAttributeSave"), attributeList.size());
					}
				});

				// Save attributeList
				for (Attribute attribute : attributeList)
				{
					// Each attribute is written as one serialized object right after the count;
					// LoadTask reads the same count-then-objects layout back, so any change here
					// needs the matching change there.
					oos.writeObject(attribute);

					// Increment progress dialog
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							// One step per written object, so with 4 attributes the bar,
							// configured for 4 steps, receives 4 step_end calls.
							dialog_progress.step_end();
						}
					});
				}

				// Setup progress dialog
				oos.writeInt(entryList.size());
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						dialog_progress.config(gui.getLocaleString("LabelEntry"), gui.getLocaleString("JDBEntrySave"), entryList.size());
					}
				});

				// Save entryList
				for (Entry entry : entryList)
				{
					// Entries follow the attributes using the same count-then-objects layout.
					oos.writeObject(entry);

					// Increment progress dialog
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							dialog_progress.step_end();
						}
					});
				}
			}
			catch (Exception e)
			{
				// Any failure stops writing; if the temp file was created it is deleted below
				// instead of moved.
				exception = e;
			}
			finally
			{
				// Close all streams if opened
				if (oos != null)
				try
				{
					// Closed outermost first so the object stream and the gzip trailer reach the
					// file before the file stream closes; an error while closing replaces any
					// exception recorded earlier.
					oos.close();
				}
				catch (Exception e)
				{
					exception = e;
				}

				if (gzos != null)
				try
				{
					gzos.close();
				}
				catch (Exception e)
				{
					exception = e;
				}

				if (fos != null)
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
					exception = e;
				}
			}

			// Check if JDB successfully written / tempFile exists
			if (tempFile != null && tempFile.exists())
			{
				// No exception happen during write data (f.e. harddisk space exceeded)?
				if (exception == null)
				{
					// Setup progress dialog
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							// Only reached when writing and closing all succeeded; the dialog
							// shows the target path during the move.
							dialog_progress.config("", gui.getLocaleString("JDBWrite", file.getAbsolutePath()), 0);
						}
					});

					// Replace JDB file with temporary created
					try
					{
						// Replace existing file in one step, so it stays whole if the move fails
						Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
					}
					catch (Exception e)
					{
						// With ATOMIC_MOVE, Files.move either replaces the target as a whole or
						// throws, for example AtomicMoveNotSupportedException when the file system
						// cannot move atomically; that exception becomes the task result and is
						// shown by done.
						exception = e;
					}
				}
				else
				{
					// Attempt to remove temporary created file
					try
					{
						// Only runs after a failed write; the result of delete is not checked and
						// any exception is ignored, so the original write error is still what gets
						// returned.
						tempFile.delete();
					}
					catch (Exception e)
					{
					}
				}
			}

			// Stop progress dialog
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// Posted on every path, success or failure, after the move attempt.
					dialog_progress.end();
				}
			});

			// null means the target file now holds the current lists.
			return exception;
		}

		@Override
		public void done()
		{
			// Ends the dialog on the event thread as well; done runs only after doInBackground has
			// returned.
			dialog_progress.end();

			// Check exception during saving
			Exception exception;
			try
			{
				// get() yields the exception doInBackground returned; if doInBackground itself
				// threw or the wait was interrupted, get throws, and that exception (an
				// ExecutionException wrapping the cause, or InterruptedException) is shown
				// instead.
				exception = get();
			}
			catch (Exception e)
			{
				exception = e;
			}

			// If exception occured show full description
			if (exception != null) JOptionPane.showMessageDialog(gui, exception.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveAs(File file)
	{
		// Set file
		this.file = file;

		// Execute save
		save();
	}

	/**
	 * Replaces both lists with the contents of file; errors are shown by LoadTask.done, not thrown
	 * to the caller.
	 */
	public void load()
	{
		// Setup progress dialog
		dialog_progress.setTitle(gui.getLocaleString("JDBLoad"));
		// Step count 0 until the attribute count has been read from the file.
		dialog_progress.config("", gui.getLocaleString("JDBInit"), 0);

		new LoadTask().execute();

		// Show progress dialog
		dialog_progress.start();
	}

	/**
	 * Mirror of SaveTask: reads the layout SaveTask writes, in the same order, and returns the
	 * caught exception, or null on success. The two lists are refilled from the worker thread.
	 */
	private class LoadTask extends SwingWorker<Exception, Void>
	{
		@Override
		public Exception doInBackground()
		{
			Exception exception = null;
			FileInputStream fis = null;
			GZIPInputStream gzis = null;
			ObjectInputStream ois = null;
			try
			{
				// Open all streams
				fis = new FileInputStream(file);
				// GZIPInputStream reads and checks the gzip header in its constructor, so a file
				// that is not gzip data fails here with a ZipException.
				gzis = new GZIPInputStream(fis);
				// ObjectInputStream reads the serialization stream header on construction, failing
				// here if it is missing.
				ois = new ObjectInputStream(gzis);

				// Setup progress dialog
				final int attributeSize = ois.readInt();
				// attributeSize is a final local so this runnable can capture it.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						dialog_progress.config(gui.getLocaleString("LabelAttribute"), gui.getLocaleString("JDBAttributeLoad"), attributeSize);
					}
				});

				// Load attributeList
				attributeList.clear();
				// attributeList was cleared just before this loop; if a read fails partway, the
				// list keeps only the attributes read so far and entryList is still untouched.
				for (int attributeNumber = 0; attributeNumber < attributeSize; attributeNumber++)
				{
					// A stored object of another class fails this cast with a ClassCastException,
					// which ends the load like any other error.
					Attribute attribute = (Attribute) ois.readObject();
					attribute.setGUI(gui); // Map GUI parent to loaded attribute
					attributeList.add(attribute);

					// Increment progress dialog
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							dialog_progress.step_end();
						}
					});
				}

				// Setup progress dialog
				final int entrySize = ois.readInt();
				// Switches to the entry stage with one step per stored entry.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						dialog_progress.config(gui.getLocaleString("LabelEntry"), gui.getLocaleString("JDBEntryLoad"), entrySize);
					}
				});

				// Load entryList
				entryList.clear();
				// entryList is cleared only after all attributes were read; a failure inside this
				// loop leaves the new attributes with a partly filled entry list.
				for (int entryNumber = 0; entryNumber < entrySize; entryNumber++)
				{
					entryList.add((Entry) ois.readObject());

					// Increment progress dialog
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							dialog_progress.step_end();
						}
					});
				}

				// Stop progress dialog
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						// Posted only when everything was read; done ends the dialog in every
						// case.
						dialog_progress.end();
					}
				});
			}
			catch (Exception e)
			{
				exception = e;
			}
			finally
			{
				// Close all streams if opened
				if (ois != null)
				try
				{
					ois.close();
				}
				catch (Exception e)
				{
					// An error while closing replaces any exception recorded earlier.
					exception = e;
				}

				if (gzis != null)
				try
				{
					gzis.close();
				}
				catch (Exception e)
				{
					exception = e;
				}

				if (fis != null)
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
					exception = e;
				}
			}

			// null means both lists now hold the file's contents.
			return exception;
		}

		@Override
		public void done()
		{
			// Stop progress dialog
			dialog_progress.end();

			// Check exception during loading
			Exception exception;
			try
			{
				// Same unwrapping as in SaveTask.done: an exception thrown by doInBackground
				// arrives here wrapped in an ExecutionException.
				exception = get();
			}
			catch (Exception e)
			{
				exception = e;
			}

			// If exception occured show full description
			if (exception != null) JOptionPane.showMessageDialog(gui, exception.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Cleanup JDB for all not used attributes
	 *
	 * @return Count of deleted attributes
	 */
	public int cleanup()
	{
		// Counts attribute values blanked across all entries. Example: attributes A and B; an
		// entry holding names A, C and D gets C and D set to "" and adds 2 to the count.
		int counter = 0;

		// Sized to the attribute count; names are looked up by exact, case-sensitive String
		// equality.
		Set<String> attributeSet = new HashSet<>(attributeList.size());

		// Put all attributes to fast query set
		for (Attribute attribute : attributeList) attributeSet.add(attribute.getName());

		// Compare attributeSet with entryList
		for (Entry entry : entryList)
		{
			// Compare
			for (String attribute : new ArrayList<>(entry.getAttributeSet()))
			{
				// The loop walks a copy of the entry's name set, which keeps it independent of any
				// change setAttribute makes to the entry.
				if (!attributeSet.contains(attribute))
				{
					// Each unknown name on each entry counts once, so the result can exceed the
					// number of distinct unknown names.
					entry.setAttribute(attribute, "");
					counter += 1;
				}
			}
		}

		// Return count of deleted attributes
		return counter;
	}

	/**
	 * Shows ConfigurationDialog
	 */
	public void showConfigurationDialog()
	{
		// A new dialog is built on every call, so its table always starts from the current
		// attributeList.
		ConfigurationDialog dialog = new ConfigurationDialog();
		dialog.showDialog();
	}

	/**
	 * Modal editor for attributeList with absolute positioning; table row i always stands for
	 * attributeList.get(i), and no row sorter is set, so selected view rows index the list
	 * directly.
	 */
	private class ConfigurationDialog extends JDialog
	{
		private static final long serialVersionUID = 9072142313452452882L;

		public ConfigurationDialog()
		{
			// Configure dialog
			setTitle(gui.getLocaleString("JDBConfiguration"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// 725 by 342 holds the 580-wide list at x 10 and the 110-wide button column at x 600.
			setSize(725, 342);

			// Dialog components
			final EnterButton buttonAdd = new EnterButton(gui.getLocaleString("ButtonAdd"));
			final EnterButton buttonEdit = new EnterButton(gui.getLocaleString("ButtonEdit"));
			final EnterButton buttonRename = new EnterButton(gui.getLocaleString("ButtonRename"));
			final EnterButton buttonUp = new EnterButton(gui.getLocaleString("ButtonUp"));
			final EnterButton buttonDown = new EnterButton(gui.getLocaleString("ButtonDown"));
			final EnterButton buttonDelete = new EnterButton(gui.getLocaleString("ButtonDelete"));
			final EnterButton buttonClose = new EnterButton(gui.getLocaleString("ButtonClose"));

			// Map actions
			addWindowFocusListener(new WindowFocusListener()
			{
				@Override
				public void windowGainedFocus(WindowEvent event)
				{
					// Whenever this dialog gains focus, the root window of gui is raised and
					// repainted once the current event is handled; that root must be a JFrame or
					// the cast throws ClassCastException.
					final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							frame.toFront();
							frame.repaint();
						}
					});
				}

				@Override
				public void windowLostFocus(WindowEvent event) {
				}
			});

			/*
			 * Attribute list (JTable)
			 */
			final ProtectedTableModel model_list = new ProtectedTableModel();
			// Columns 2 and 3 hold localized Yes or No text for isDisplayAttribute and
			// isSearchAttribute.
			model_list.addColumn(gui.getLocaleString("JDBName"));
			model_list.addColumn(gui.getLocaleString("JDBType"));
			model_list.addColumn(gui.getLocaleString("JDBShow"));
			model_list.addColumn(gui.getLocaleString("JDBFilter"));

			final JTable table_list = new JTable(model_list);
			table_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table_list.setColumnSelectionAllowed(false);
			table_list.setRowSelectionAllowed(true);
			table_list.getTableHeader().setReorderingAllowed(false);
			// Type is fixed at 110 and Show and Filter at 75, so the Name column takes the
			// remaining width.
			table_list.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
			table_list.getTableHeader().getColumnModel().getColumn(1).setMinWidth(110);
			table_list.getTableHeader().getColumnModel().getColumn(1).setMaxWidth(110);
			table_list.getTableHeader().getColumnModel().getColumn(1).setResizable(false);
			table_list.getTableHeader().getColumnModel().getColumn(2).setMinWidth(75);
			table_list.getTableHeader().getColumnModel().getColumn(2).setMaxWidth(75);
			table_list.getTableHeader().getColumnModel().getColumn(2).setResizable(false);
			table_list.getTableHeader().getColumnModel().getColumn(3).setMinWidth(75);
			table_list.getTableHeader().getColumnModel().getColumn(3).setMaxWidth(75);
			table_list.getTableHeader().getColumnModel().getColumn(3).setResizable(false);
			// Enter on the table edits the selected attribute, the same action as the Edit button
			// and a double click.
			table_list.registerKeyboardAction(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_list.getSelectedRow();
					if (row == -1)
					{
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						attributeList.get(row).showConfigurationDialog();
						// After the attribute's configuration dialog returns, the Show and Filter
						// cells are refreshed from the attribute.
						model_list.setValueAt(attributeList.get(row).isDisplayAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"), row, 2);
						model_list.setValueAt(attributeList.get(row).isSearchAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"), row, 3);
					}
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
			// JTable uses Tab and Shift+Tab to move between cells; these bindings move focus out
			// of the table to Add and to Close instead.
			table_list.registerKeyboardAction(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					buttonAdd.requestFocus();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), JComponent.WHEN_FOCUSED);
			table_list.registerKeyboardAction(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					buttonClose.requestFocus();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, false), JComponent.WHEN_FOCUSED);
			table_list.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// The first click of a double click has already selected the row that gets
					// edited.
					if (e.getClickCount() == 2)
					{
						int row = table_list.getSelectedRow();
						if (row == -1)
						{
							JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							attributeList.get(row).showConfigurationDialog();
							model_list.setValueAt(attributeList.get(row).isDisplayAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"), row, 2);
							model_list.setValueAt(attributeList.get(row).isSearchAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"), row, 3);
						}
					}
				}
			});
			// One ScrollAdapter receives the table's mouse, mouse-motion and selection events.
			ScrollAdapter scrollAdapter = new ScrollAdapter(table_list);
			table_list.addMouseListener(scrollAdapter.getMouseAdapter());
			table_list.addMouseMotionListener(scrollAdapter.getMouseAdapter());
			table_list.getSelectionModel().addListSelectionListener(scrollAdapter.getListSelectionListener());

			// Setup scrollpane_list
			JScrollPane scrollpane_list = new JScrollPane(table_list);
			scrollpane_list.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollpane_list.setBounds(10, 10, 580, 295);
			add(scrollpane_list);

			// Enter items in attribute list (JTable)
			for (Attribute attribute : attributeList)
			{
				// Rows are added in list order, which sets up the row-to-index alignment the
				// buttons rely on.
				model_list.addRow(new Object[]
				{
					attribute.getName(),
					gui.getLocaleString(attribute.getTypeName()),
					attribute.isDisplayAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"),
					attribute.isSearchAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No")
				});
			}

			/*
			 * Button add
			 */
			buttonAdd.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// showDialog blocks until the create dialog closes; null means it was
					// cancelled or closed without a valid name.
					AttributeCreateDialog attributeCreateDialog = new AttributeCreateDialog();
					Attribute newAttribute = attributeCreateDialog.showDialog();
					if (newAttribute != null)
					{
						// Check if attribute name already exist
						for (Attribute attribute : attributeList)
						{
							// Exact, case-sensitive comparison; a duplicate aborts the add and the
							// new attribute is discarded.
							if (newAttribute.getName().equals(attribute.getName()))
							{
								JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNameExistDesc"), gui.getLocaleString("DialogNameExist"), JOptionPane.ERROR_MESSAGE);
								return;
							}
						}

						model_list.addRow(new Object[]
						{
							newAttribute.getName(),
							gui.getLocaleString(newAttribute.getTypeName()),
							newAttribute.isDisplayAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"),
							newAttribute.isSearchAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No")
						});

						// Appended at the end of both the table and the list, keeping row i and
						// index i aligned.
						attributeList.add(newAttribute);
					}
				}
			});
			buttonAdd.setBounds(600, 10, 110, 25);
			add(buttonAdd);

			/*
			 * Button edit
			 */
			buttonEdit.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_list.getSelectedRow();
					if (row == -1)
					{
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						// Same edit path as the Enter key and double click.
						attributeList.get(row).showConfigurationDialog();
						model_list.setValueAt(attributeList.get(row).isDisplayAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"), row, 2);
						model_list.setValueAt(attributeList.get(row).isSearchAttribute() ? gui.getLocaleString("Yes") : gui.getLocaleString("No"), row, 3);
					}
				}
			});
			buttonEdit.setBounds(600, 40, 110, 25);
			add(buttonEdit);

			/*
			 * Button rename
			 */
			buttonRename.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_list.getSelectedRow();
					if (row == -1)
					{
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						// Request attribute name
						String newAttributeName = JOptionPane.showInputDialog(gui, gui.getLocaleString("JDBAttributeName"));
						// null when the input dialog is cancelled; an empty name is ignored.
						if (newAttributeName != null && !newAttributeName.isEmpty())
						{
							// Check if attribute name already exist
							for (Attribute attribute : attributeList)
							{
								// The check includes the selected attribute's own name, so
								// renaming to the current name shows the name-exists error.
								if (newAttributeName.equals(attribute.getName()))
								{
									JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNameExistDesc"), gui.getLocaleString("DialogNameExist"), JOptionPane.ERROR_MESSAGE);
									return;
								}
							}

							// Change attribute name in all selected entries
							for (Entry entry : entryList)
							{
								// Example: renaming Year to Date copies each entry's Year value to
								// Date, then sets Year to "". This must run before setName,
								// because getName still returns the old name here.
								entry.setAttribute(newAttributeName, entry.getAttribute(attributeList.get(row).getName()));
								entry.setAttribute(attributeList.get(row).getName(), "");
							}

							// Set new attribute name
							attributeList.get(row).setName(newAttributeName);

							// Set new attribute name in JTable
							model_list.setValueAt(newAttributeName, row, 0);
						}
					}
				}
			});
			buttonRename.setBounds(600, 70, 110, 25);
			add(buttonRename);

			/*
			 * Button up
			 */
			buttonUp.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_list.getSelectedRow();
					if (row == -1)
					{
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						// Row 0 cannot move up. Example: row 2 moves to row 1, the selection
						// follows it, and the list removes index 2 and inserts it at index 1.
						if (row > 0)
						{
							// Change table row
							model_list.moveRow(row, row, row - 1);
							table_list.getSelectionModel().setSelectionInterval(row - 1, row - 1);
							table_list.scrollRectToVisible(new Rectangle(table_list.getCellRect(row - 1, 0, true)));

							// Change attributeList
							Attribute tempAttribute = attributeList.remove(row);
							attributeList.add(row - 1, tempAttribute);
						}
					}
				}
			});
			buttonUp.setBounds(600, 100, 110, 25);
			add(buttonUp);

			/*
			 * Button down
			 */
			buttonDown.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_list.getSelectedRow();
					if (row == -1)
					{
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						// The last row cannot move down; otherwise this mirrors the Up action with
						// row + 1.
						if (row < model_list.getRowCount() - 1)
						{
							// Change table row
							model_list.moveRow(row, row, row + 1);
							table_list.getSelectionModel().setSelectionInterval(row + 1, row + 1);
							table_list.scrollRectToVisible(new Rectangle(table_list.getCellRect(row + 1, 0, true)));

							// Change attributeList
							Attribute tempAttribute = attributeList.remove(row);
							attributeList.add(row + 1, tempAttribute);
						}
					}
				}
			});
			buttonDown.setBounds(600, 130, 110, 25);
			add(buttonDown);

			/*
			 * Button delete
			 */
			buttonDelete.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_list.getSelectedRow();
					if (row == -1)
					{
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoEntryDesc"), gui.getLocaleString("DialogNoEntry"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						// Should attribute really be deleted?
						int result = JOptionPane.showConfirmDialog(gui, gui.getLocaleString("DialogAttrDeleteDesc"), gui.getLocaleString("DialogAttrDelete"), JOptionPane.YES_NO_OPTION);
						// Only an explicit Yes deletes; No or closing the prompt leaves everything
						// unchanged.
						if (result == JOptionPane.YES_OPTION)
						{
							// Remove all attributes from entries
							for (Entry entry : entryList)
							{
								// Values are blanked while attributeList.get(row) still names the
								// attribute, so this must come before the removal below.
								entry.setAttribute(attributeList.get(row).getName(), "");
							}

							// Remove attribute
							model_list.removeRow(row);
							// Removed at the same index from the table and the list, keeping them
							// aligned.
							attributeList.remove(row);

							// Set selected line on the JTable again
							if (table_list.getRowCount() > row)
							{
								// Example with 3 rows: deleting row 1 selects the new row 1;
								// deleting row 2 leaves 2 rows, so row 1 is selected; deleting the
								// only row selects nothing.
								table_list.setRowSelectionInterval(row, row);
							}
							else if (table_list.getRowCount() > 0)
							{
								table_list.setRowSelectionInterval(row - 1, row - 1);
							}
						}
					}
				}
			});
			buttonDelete.setBounds(600, 160, 110, 25);
			add(buttonDelete);

			/*
			 * Button close
			 */
			buttonClose.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// Closes this modal dialog, which returns control to showDialog.
					setVisible(false);
					dispose();
				}
			});
			buttonClose.setBounds(600, 280, 110, 25);
			add(buttonClose);
		}

		/**
		 * The dialog is modal, so setVisible blocks until it is closed.
		 */
		public void showDialog()
		{
			setLocationRelativeTo(gui);
			setVisible(true);
		}
	}

	/**
	 * Dialog to choose attribute name and type
	 */
	private class AttributeCreateDialog extends JDialog
	{
		private static final long serialVersionUID = 9072142313452452882L;
		/**
		 * Result of the dialog: set once OK accepts a non-empty name, otherwise left at the null
		 * that showDialog stores.
		 */
		private Attribute attribute;

		public AttributeCreateDialog()
		{
			// Configure dialog
			setTitle(gui.getLocaleString("JDBAttributeNew"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(235, 130);

			// Map actions
			addWindowFocusListener(new WindowFocusListener()
			{
				@Override
				public void windowGainedFocus(WindowEvent event)
				{
					final JFrame frame = (JFrame) SwingUtilities.getRoot(gui);
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							frame.toFront();
							frame.repaint();
						}
					});
				}

				@Override
				public void windowLostFocus(WindowEvent event) {
				}
			});

			JLabel label_name = new JLabel(gui.getLocaleString("LabelName"));
			final JTextField text_name = new JTextField();
			label_name.setBounds(10, 10, 55, 25);
			text_name.setBounds(70, 10, 150, 25);
			add(label_name);
			add(text_name);

			JLabel label_type = new JLabel(gui.getLocaleString("LabelType"));
			final String[] types =
			{
				gui.getLocaleString("AttrCheckboxName"),
				gui.getLocaleString("AttrDateTimeName"),
				gui.getLocaleString("AttrDropdownName"),
				gui.getLocaleString("AttrImageName"),
				gui.getLocaleString("AttrLinkName"),
				gui.getLocaleString("AttrMultiselectName"),
				gui.getLocaleString("AttrRatingName"),
				gui.getLocaleString("AttrTextName"),
				gui.getLocaleString("AttrTextAreaName"),
				gui.getLocaleString("AttrURLName")
			};
			final JComboBox<String> combo_type = new JComboBox<String>(types);
			// Preselects the eighth item of types.
			combo_type.setSelectedIndex(7);
			label_type.setBounds(10, 40, 55, 25);
			combo_type.setBounds(70, 40, 150, 25);
			add(label_type);
			add(combo_type);

			EnterButton buttonOk = new EnterButton(gui.getLocaleString("ButtonOk"));
			buttonOk.setBounds(10, 70, 100, 25);
			add(buttonOk);

			EnterButton buttonCancel = new EnterButton(gui.getLocaleString("ButtonCancel"));
			buttonCancel.setBounds(120, 70, 100, 25);
			add(buttonCancel);

			// Map actions to attribute create
			ActionListener attributeAddAction = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// Only an empty string is rejected; a name made only of spaces passes.
					if (text_name.getText().isEmpty())
					{
						JOptionPane.showMessageDialog(gui, gui.getLocaleString("DialogNoNameDesc"), gui.getLocaleString("DialogNoName"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						// The type is chosen by comparing the selected display text with each
						// localized name, in the same order as types; the first match wins.
						if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrCheckboxName")))
						{
							attribute = new Checkbox(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrDateTimeName")))
						{
							attribute = new DateTime(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrDropdownName")))
						{
							attribute = new Dropdown(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrImageName")))
						{
							attribute = new Image(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrLinkName")))
						{
							attribute = new Link(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrMultiselectName")))
						{
							attribute = new Multiselect(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrRatingName")))
						{
							attribute = new Rating(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrTextName")))
						{
							attribute = new Text(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrTextAreaName")))
						{
							attribute = new TextArea(text_name.getText());
						}
						else if (combo_type.getSelectedItem().toString().equals(gui.getLocaleString("AttrURLName")))
						{
							attribute = new URL(text_name.getText());
						}

						// Show configuration dialog for specific type
						attribute.setGUI(gui);
						attribute.showConfigurationDialog();

						// Close this dialog
						setVisible(false);
						// Disposing the modal dialog returns control to showDialog, which then
						// returns attribute.
						dispose();
					}
				}
			};

			// Add actions
			text_name.addActionListener(attributeAddAction);
			buttonOk.addActionListener(attributeAddAction);
			buttonCancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// Cancel leaves attribute at null, so showDialog returns null.
					setVisible(false);
					dispose();
				}
			});
		}

		public Attribute showDialog()
		{
			// Show dialog and return result of showConfigurationDialog()
			attribute = null;
			setLocationRelativeTo(gui);
			// Blocks until OK or Cancel disposes the modal dialog.
			setVisible(true);

			// Return created attribute of null / if canceled
			return attribute;
		}
	}
}

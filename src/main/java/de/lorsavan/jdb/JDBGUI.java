/*
 * Runs a desktop window over a JDB record store. main picks a start file, and the constructor
 * loads the language settings, builds the menus, the table and the side buttons, and wires every
 * action. Each change to the entries, the filter, the sort order or the attributes ends by calling
 * generateTable, which rebuilds the visible table from jdb. The fields jdb, filter, shownEntries
 * and change are the state that all handlers share; change marks unsaved edits and triggers the
 * save prompts on New, Open and close. Modal inner dialogs edit, show, filter and sort entries,
 * writing their results into jdb.entryList or filter before the caller rebuilds the table. Menu
 * and button texts are locale keys stored as component names, which lets updateLocaleFrame relabel
 * everything when the language changes.
 */
package de.lorsavan.jdb;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.Entry;
import de.lorsavan.jdb.core.JDB;
import de.lorsavan.jdb.core.JDBDisplay;
import de.lorsavan.jdb.core.JDBFilter;
import de.lorsavan.jdb.core.JDBInput;
import de.lorsavan.jdb.export.CSVExport;
import de.lorsavan.jdb.export.HTMLExport;
import de.lorsavan.jdb.export.JDBExport;
import de.lorsavan.util.gui.LocaleFrame;
import de.lorsavan.util.gui.button.EnterButton;
import de.lorsavan.util.gui.handler.ScrollAdapter;
import de.lorsavan.util.gui.table.ProtectedTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 *
 * JDB - JAVA DATABASE
 * 
 */
@SuppressWarnings("serial")
public final class JDBGUI extends LocaleFrame 
{
	private static final long serialVersionUID = -7452445380450069496L;
	
	/**
	 * Shown in the About dialog through the AboutVersion locale text.
	 */
	private static final String VERSION="v1.3.0";
	/**
	 * Settings file holding the language choice as XML properties; the relative path resolves
	 * against the working directory, so its location depends on where the program is started.
	 */
	private final File configFile;
	
	
	
	/**
	 * Folder of the last file picked in any chooser; while it is null the choosers open at their
	 * own default folder.
	 */
	private File lastDir;
	/**
	 * True while jdb holds edits not yet written; New, Open and closing ask to save only when it
	 * is set, and Save, Save As and Open clear it.
	 */
	private boolean change;
	
	/**
	 * Store in use; it is null until a file is created or opened, which is why the edit menu, the
	 * export items and the side buttons stay disabled until then.
	 */
	private JDB jdb;
	
	/**
	 * Maps an attribute name to a criterion: a String must equal the value, a Pattern must be
	 * found in it, and a two-element Date array bounds it; generateTable requires all criteria to
	 * pass together.
	 */
	private Map<String,Object> filter;
	/**
	 * Holds indices into jdb.entryList of the entries that pass the filter, in list order, and is
	 * handed to the exporters.
	 */
	private List<Integer> shownEntries; // keep list up to date, has to be set in generateTable()
	
	/**
	 * generateTable replaces this with a fresh model each time, so other code should read the
	 * current table through table_list rather than keep an older model reference.
	 */
	private ProtectedTableModel model_list;
	private JTable table_list;
	private JScrollPane scrollpane_list;
	/**
	 * Shows how many rows passed the filter.
	 */
	private JLabel label_entryCount;
	
	private EnterButton buttonAdd;
	private EnterButton buttonEdit;
	private EnterButton buttonShow;
	private EnterButton buttonChance;
	private EnterButton buttonDelete;
	
	/**
	 * Loaded settings backed by a defaults table, so Language and LanguageRemember resolve to a
	 * value even when the file lacks them.
	 */
	private Properties properties;
	
	
	
	/**
	 * Takes the first argument that names an existing, readable file as the store to open at
	 * startup; later arguments and unusable paths are ignored, and with no usable argument the
	 * window opens empty.
	 */
	public static void main(String[] args) 
	{
		File file = null;
		
		for(String arg : args)
		{
			File tmpFile = new File(arg);
			
			if(tmpFile.exists() && tmpFile.isFile() && tmpFile.canRead())
			{
				file = tmpFile;
				break;
			}
		}
		
		// Copied into a final local so the anonymous Runnable below can capture it.
		final File startFile = file;
		
		SwingUtilities.invokeLater(new Runnable() // BUILD AND SHOW THE WINDOW ON THE EVENT THREAD ONLY
		{
			@Override
			public void run() 
			{
				// The instance shows itself from its constructor; no reference to it is kept here.
				new JDBGUI(startFile);
			}
		});
	}
	
	
	/**
	 * Builds the window in a fixed order. Settings come first because their language decides every
	 * label, then the look so the UI font is in place before any component is made, then menus,
	 * table and buttons, and last, after the window is shown, the start file if one was given.
	 */
	@SuppressWarnings("resource")
	private JDBGUI(File p_file)
	{
		configFile = new File("jdb.conf");
		lastDir = null;
		
		{ // MAIN - INITIATE PROPERTIES WITH DEFAULT VALUE
			Properties defaultProps = new Properties();
			
			// The default language is the system locale's language code, for example "de" on a
			// German system.
			defaultProps.setProperty("Language",Locale.getDefault().getLanguage());
			defaultProps.setProperty("LanguageRemember","FALSE");
			
			// Values read from the file override these defaults; any key the file lacks falls back
			// to them.
			properties = new Properties(defaultProps);
		}
		
		
		if(configFile.exists() && configFile.isFile() && configFile.canRead()) // MAIN - TRY TO LOAD PROPERTIES FROM FILE
		{
			InputStream reader = null;
			
			try 
			{ 
				reader = new FileInputStream(configFile);
				// Reads the XML properties format written by saveLocalization.
				properties.loadFromXML(reader); 
			} 
			catch(Exception e) 
			{ 
				// An unreadable or malformed file shows the error, and startup goes on with the
				// defaults for anything not loaded.
				JOptionPane.showMessageDialog(this,e.getLocalizedMessage(),getLocaleString("Error"),JOptionPane.ERROR_MESSAGE); 
			}
			finally
			{
				// The stream is closed on both paths; a failing close is reported the same way.
				try
				{
					if(reader != null)
					{
						reader.close();
					}
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(this,e.getLocalizedMessage(),getLocaleString("Error"),JOptionPane.ERROR_MESSAGE);
				}
				
			}
			
		}
		
		// Runs before any getLocaleString call below, so menus and buttons are created in the
		// saved or default language.
		setLocale(properties.getProperty("Language")); // MAIN - LOAD LOCALIZATION
		
		
		// Any failure in this block, such as a missing resource, shows one error and skips the
		// rest, so a missing icon also leaves the default font in place.
		try // MAIN - INITIATE APPEARANCE
		{
			List<Image> images = new ArrayList<Image>();
			images.add(ImageIO.read(getClass().getResource("/de/lorsavan/resources/Icon-64.png")));
			images.add(ImageIO.read(getClass().getResource("/de/lorsavan/resources/Icon-32.png")));
			images.add(ImageIO.read(getClass().getResource("/de/lorsavan/resources/Icon-16.png")));
			setIconImages(images);

			InputStream is = JDBGUI.class.getResourceAsStream("/de/lorsavan/resources/LucidaSansRegular.ttf");
			// Loads the bundled TrueType font, then derives a plain 12 point face from it.
			FontUIResource font = new FontUIResource(Font.createFont(Font.TRUETYPE_FONT, is));
			is.close();
			font = new FontUIResource(font.deriveFont(Font.PLAIN,12f));
			// Walks every UIManager default and replaces only the values that are FontUIResource;
			// components created afterwards pick up the new font, which is why this runs before
			// the menus and table are built.
			Enumeration<Object> keys = UIManager.getDefaults().keys();
			while(keys.hasMoreElements()) 
			{
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				if(value != null && value instanceof FontUIResource) 
				{
					UIManager.put(key,font);
				}
			}
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
		}
		
		
		setTitle("JDB");
		
		// Nothing is loaded yet, so there is nothing unsaved.
		change = false;
		
		filter = new HashMap<>();
		
		// Absolute layout: the resize and window-state listeners set every child's bounds by hand.
		setLayout(null);
		// With the resize formulas, this minimum leaves the table area at least 640 by 390 pixels.
		setMinimumSize(new Dimension(800,492));
		
		// Only windowClosing does anything; the other callbacks are empty.
		addWindowListener(new WindowListener() // ACTION - WHILE SHUTTING THE WINDOW DOWN
		{
			@Override
			public void windowOpened(WindowEvent event) 
			{
				
			}
			
			@Override
			public void windowActivated(WindowEvent e) 
			{
				
			}
			
			@Override
			public void windowClosed(WindowEvent event) 
			{

				
			}
			
			@Override
			public void windowClosing(WindowEvent e) 
			{
				// If there are unsaved edits, offers to save; whatever the answer, including
				// closing the prompt, the program then exits with status 0, so closing cannot be
				// cancelled here.
				if(change)
				{
					int result = JOptionPane.showConfirmDialog(JDBGUI.this,getLocaleString("DialogChangesSaveDesc"),getLocaleString("DialogChangesSave"),JOptionPane.YES_NO_OPTION);
					
					if(result == JOptionPane.YES_OPTION)
					{
						jdb.save();
					}
				}
				
				System.exit(0);
			}
			
			@Override
			public void windowDeactivated(WindowEvent e) 
			{
				
			}
			
			@Override
			public void windowDeiconified(WindowEvent e) 
			{
				
			}
			
			@Override
			public void windowIconified(WindowEvent e) 
			{
				
			}
		});
		
		// Every menu and item gets its locale key as its component name; updateLocaleFrame reads
		// these names to relabel, so a new item needs setName with a valid key.
		JMenuBar menuBar = new JMenuBar(); // MAINMENU
		
		JMenu menuFile = new JMenu(getLocaleString("MenuFile")); // MAINMENU - FILE
			menuFile.setName("MenuFile");
			
			JMenuItem menuFileNew = new JMenuItem(getLocaleString("MenuFileNew")); // MAINMENU - FILE - NEW
			menuFileNew.setName("MenuFileNew");
			
			JMenuItem menuFileOpen = new JMenuItem(getLocaleString("MenuFileOpen")); // MAINMENU - FILE - OPEN
			menuFileOpen.setName("MenuFileOpen");
			
			
			JMenuItem menuFileSave = new JMenuItem(getLocaleString("MenuFileSave")); // MAINMENU - FILE - SAVE
			menuFileSave.setName("MenuFileSave");
			// Save, Save As, Export and the Edit menu start disabled and are enabled once a store
			// is created or opened.
			menuFileSave.setEnabled(false);
			
			JMenuItem menuFileSaveAs = new JMenuItem(getLocaleString("MenuFileSaveAs")); // MAINMENU - FILE - SAVEAS
			menuFileSaveAs.setName("MenuFileSaveAs");
			menuFileSaveAs.setEnabled(false);
			
			JMenu menuFileExport = new JMenu(getLocaleString("MenuFileExport")); // MAINMENU - FILE - EXPORT
			menuFileExport.setName("MenuFileExport");
			menuFileExport.setEnabled(false);
				
				JMenuItem menuFileExportCSV = new JMenuItem(getLocaleString("MenuFileExportCSV")); // MAINMENU - FILE - EXPORT - CSV
				menuFileExportCSV.setName("MenuFileExportCSV");
				// The export items are disabled individually as well as their submenu; the
				// enabling code loops over the submenu's items.
				menuFileExportCSV.setEnabled(false);
				
				JMenuItem menuFileExportHTML = new JMenuItem(getLocaleString("MenuFileExportHTML")); // MAINMENU - FILE - EXPORT - HTML
				menuFileExportHTML.setName("MenuFileExportHTML");
				menuFileExportHTML.setEnabled(false);
				
				JMenuItem menuFileExportJDB = new JMenuItem(getLocaleString("MenuFileExportJDB")); // MAINMENU - FILE - EXPORT - JDB
				menuFileExportJDB.setName("MenuFileExportJDB");
				menuFileExportJDB.setEnabled(false);
				
				
			JMenuItem menuFileExit = new JMenuItem(getLocaleString("MenuFileExit")); // MAINMENU - FILE - EXIT
			menuFileExit.setName("MenuFileExit");
				
				
		JMenu menuEdit = new JMenu(getLocaleString("MenuEdit")); // MAINMENU - EDIT
		menuEdit.setName("MenuEdit");
		menuEdit.setEnabled(false);
			
			JMenuItem menuEditConfigure = new JMenuItem(getLocaleString("MenuEditConfigure")); // MAINMENU - EDIT - CONFIGURE
			menuEditConfigure.setName("MenuEditConfigure");
			
			JMenuItem menuEditFilter = new JMenuItem(getLocaleString("MenuEditFilter")); // MAINMENU - EDIT - FILTER
			menuEditFilter.setName("MenuEditFilter");
			
			JMenuItem menuEditSort = new JMenuItem(getLocaleString("MenuEditSort")); // MAINMENU - EDIT - SORT
			menuEditSort.setName("MenuEditSort");
			
			JMenuItem menuEditRevise = new JMenuItem(getLocaleString("MenuEditRevise")); // MAINMENU - EDIT - REVISE
			menuEditRevise.setName("MenuEditRevise");
			
		// The two language items share a group, so at most one is selected.
		ButtonGroup groupLanguage = new ButtonGroup(); // MAINMENU - LOCALIZATION
		
		JMenu menuLanguage = new JMenu(getLocaleString("MenuLanguage"));	
			menuLanguage.setName("MenuLanguage");
			
			JRadioButtonMenuItem menuLanguageDE = new JRadioButtonMenuItem(getLocaleString("MenuLanguageDE")); // MAINMENU - LOCALIZATION - DE 
			menuLanguageDE.setName("MenuLanguageDE");
			// Only "de" or "en" preselects an item; any other system language leaves both
			// unselected while still being passed to setLocale above.
			if(properties.getProperty("Language").equals("de")) {menuLanguageDE.setSelected(true);}
			groupLanguage.add(menuLanguageDE);
			
			JRadioButtonMenuItem menuLanguageEN = new JRadioButtonMenuItem(getLocaleString("MenuLanguageEN")); // MAINMENU - LOCALIZATION - EN 
			menuLanguageEN.setName("MenuLanguageEN");
			if(properties.getProperty("Language").equals("en")) {menuLanguageEN.setSelected(true);}
			groupLanguage.add(menuLanguageEN);
				
			JCheckBoxMenuItem menuLanguageRemember = new JCheckBoxMenuItem(getLocaleString("MenuLanguageRemember")); // MAINMENU - LOCALIZATION - REMEMBER
			menuLanguageRemember.setName("MenuLanguageRemember");
			// Matches the exact text "TRUE", which is the form the remember handler writes.
			if(properties.getProperty("LanguageRemember").equals("TRUE")) {menuLanguageRemember.setSelected(true);}
			
				
		JMenu menuHelp = new JMenu(getLocaleString("MenuHelp")); // MAINMENU - INFORMATIONS
		menuHelp.setName("MenuHelp");
		
			JMenuItem menuHelpShortcuts = new JMenuItem(getLocaleString("MenuHelpShortcuts")); // MAINMENU - INFORMATIONS - SHORTCUTS
			menuHelpShortcuts.setName("MenuHelpShortcuts");
			
			JMenuItem menuHelpAbout = new JMenuItem(getLocaleString("MenuHelpAbout")); // MAINMENU - INFORMATIONS - ABOUT
			menuHelpAbout.setName("MenuHelpAbout");
		
		/* BUILD MAINMENU */ {
			
			menuFile.add(menuFileNew);
			menuFile.addSeparator();
			menuFile.add(menuFileOpen);
			menuFile.add(menuFileSave);
			menuFile.add(menuFileSaveAs);
			menuFile.addSeparator();
			menuFile.add(menuFileExport);
			menuFile.addSeparator();
			menuFile.add(menuFileExit);
			
			menuEdit.add(menuEditConfigure);
			menuEdit.add(menuEditFilter);
			menuEdit.add(menuEditSort);
			menuEdit.add(menuEditRevise);
			
			menuLanguage.add(menuLanguageEN);
			menuLanguage.add(menuLanguageDE);
			menuLanguage.addSeparator();
			menuLanguage.add(menuLanguageRemember);
			
			menuHelp.add(menuHelpShortcuts);
			menuHelp.addSeparator();
			menuHelp.add(menuHelpAbout);
			
			menuFileExport.add(menuFileExportCSV);
			menuFileExport.add(menuFileExportHTML);
			menuFileExport.add(menuFileExportJDB);
			
			menuBar.add(menuFile);
			menuBar.add(menuEdit);
			menuBar.add(menuLanguage);
			menuBar.add(menuHelp);
			
		}
		
		// If the first icon fails to load, the second is skipped too and the error is shown.
		try {
			menuLanguageEN.setIcon(new ImageIcon(ImageIO.read(getClass().getResource("/de/lorsavan/resources/Language_English.png")))); 
			menuLanguageDE.setIcon(new ImageIcon(ImageIO.read(getClass().getResource("/de/lorsavan/resources/Language_German.png")))); 
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(this, e1.getLocalizedMessage(), getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);

		}
		
		// New: offers to save pending edits, asks for a target file, forces the .jdb extension,
		// confirms any overwrite, then opens the configuration dialog for the empty store.
		menuFileNew.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Declining the save leaves change set, so cancelling the chooser below keeps the
				// old store together with its pending-edit flag.
				if(change)
				{
					int result = JOptionPane.showConfirmDialog(JDBGUI.this,getLocaleString("DialogChangesSaveDesc"),getLocaleString("DialogChangesSave"),JOptionPane.YES_NO_OPTION);
					
					if(result == JOptionPane.YES_OPTION)
					{
						jdb.save();
						
						change = false;
					}
				}
				
				JFileChooser filechooser = new JFileChooser();
				filechooser.setCurrentDirectory(lastDir);
				filechooser.setFileFilter(new FileNameExtensionFilter(getLocaleString("FileFilterJDB"),"jdb"));
				filechooser.setApproveButtonText(getLocaleString("DialogCreate"));
				filechooser.setApproveButtonToolTipText(getLocaleString("DialogCreateDesc"));
				// An open dialog with a custom approve text lets the user type a name that does
				// not exist yet.
				int returnVal = filechooser.showOpenDialog(JDBGUI.this);
				
				
				if(returnVal == JFileChooser.APPROVE_OPTION) 
				{
					File file = filechooser.getSelectedFile();
					lastDir = file.getParentFile();
					
					// The check ignores case: "data.JDB" is kept as it is, while "data" becomes
					// "data.jdb" in the same folder.
					if(!file.getName().toLowerCase().endsWith(".jdb"))
					{
						file = new File(file.getAbsolutePath()+".jdb");
					}
					
					if(file.exists())
					{
						int result = JOptionPane.showConfirmDialog(JDBGUI.this,getLocaleString("DialogOverwriteDesc",file.getName()),getLocaleString("DialogOverwrite"),JOptionPane.YES_NO_OPTION);
						
						// Only Yes continues; No or closing the prompt returns without touching
						// the current store.
						switch(result)
						{
							case JOptionPane.YES_OPTION:
								break;
							default:
								return;
						}
					}
					
					// Replaces the previous store; its edits are lost unless they were saved
					// above.
					jdb = new JDB(JDBGUI.this,file);
					jdb.showConfigurationDialog();
					
					// Old criteria name attributes of the previous store, so they are cleared
					// before rebuilding.
					filter.clear();
					generateTable();

					menuFileSave.setEnabled(true);
					menuFileSaveAs.setEnabled(true);
					menuFileExport.setEnabled(true);
					// Each export item is enabled in addition to the submenu itself.
					for(Component item : menuFileExport.getMenuComponents()) {if(item instanceof JMenuItem) {item.setEnabled(true);}}
					menuEdit.setEnabled(true);
					buttonAdd.setEnabled(true);
					buttonEdit.setEnabled(true);
					buttonShow.setEnabled(true);
					buttonChance.setEnabled(true);
					buttonDelete.setEnabled(true);
					
					// The new store exists only in memory until saved, so it counts as unsaved.
					change = true;
				}
			}
		});
		
		// Open: the same save prompt, then loads the chosen file without any extension check,
		// resets the filter and enables the store actions.
		menuFileOpen.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if(change)
				{
					int result = JOptionPane.showConfirmDialog(JDBGUI.this,getLocaleString("DialogChangesSaveDesc"),getLocaleString("DialogChangesSave"),JOptionPane.YES_NO_OPTION);
					
					if(result == JOptionPane.YES_OPTION)
					{
						jdb.save();
						
						change = false;
					}
				}
				
				JFileChooser filechooser = new JFileChooser();
				filechooser.setCurrentDirectory(lastDir);
				filechooser.setFileFilter(new FileNameExtensionFilter(getLocaleString("FileFilterJDB"),"jdb"));
				filechooser.setApproveButtonText(getLocaleString("DialogLoad"));
				filechooser.setApproveButtonToolTipText(getLocaleString("DialogLoadDesc"));
				int returnVal = filechooser.showOpenDialog(JDBGUI.this);
				
				if(returnVal == JFileChooser.APPROVE_OPTION) 
				{
					lastDir = filechooser.getSelectedFile().getParentFile();
					
					jdb = new JDB(JDBGUI.this,filechooser.getSelectedFile());
					jdb.load();
					
					// Freshly loaded content matches the file on disk.
					change = false;

					filter.clear();
					generateTable();

					menuFileSave.setEnabled(true);
					menuFileSaveAs.setEnabled(true);
					menuFileExport.setEnabled(true);
					for(Component item : menuFileExport.getMenuComponents()) {if(item instanceof JMenuItem) {item.setEnabled(true);}}
					menuEdit.setEnabled(true);
					buttonAdd.setEnabled(true);
					buttonEdit.setEnabled(true);
					buttonShow.setEnabled(true);
					buttonChance.setEnabled(true);
					buttonDelete.setEnabled(true);
				}
			}
		});
		
		// Writes to the store's current file and clears the unsaved flag.
		menuFileSave.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				jdb.save();
				
				change = false;
			}
		});
		
		// Save As: like New, it appends .jdb and confirms any overwrite, but it keeps the current
		// entries and writes them to the new file through saveAs.
		menuFileSaveAs.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				JFileChooser filechooser = new JFileChooser();
				filechooser.setCurrentDirectory(lastDir);
				filechooser.setFileFilter(new FileNameExtensionFilter(getLocaleString("FileFilterJDB"),"jdb"));
				filechooser.setApproveButtonText(getLocaleString("DialogSaveAs"));
				filechooser.setApproveButtonToolTipText(getLocaleString("DialogSaveAsDesc"));
				int returnVal = filechooser.showOpenDialog(JDBGUI.this);
				
				
				if(returnVal == JFileChooser.APPROVE_OPTION) 
				{
					File file = filechooser.getSelectedFile();
					lastDir = file.getParentFile();
					
					if(!file.getName().toLowerCase().endsWith(".jdb"))
					{
						file = new File(file.getAbsolutePath()+".jdb");
					}
					
					if(file.exists())
					{
						// Offers Yes, No and Cancel; only Yes proceeds, and both No and Cancel
						// abort.
						int result = JOptionPane.showConfirmDialog(JDBGUI.this,getLocaleString("DialogOverwriteDesc",file.getName()),getLocaleString("DialogOverwrite"),JOptionPane.YES_NO_CANCEL_OPTION);
						
						switch(result)
						{
							case JOptionPane.YES_OPTION:
								break;
							default:
								return;
						}
					}
					
					jdb.saveAs(file);
					
					change = false;
				}
			}
		});
		
		// Exporters receive only the entries the current filter shows, as indices in entry-list
		// order; column sorting in the table view does not change that order.
		menuFileExportCSV.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				CSVExport.showExportDialog(JDBGUI.this,jdb,shownEntries);
			}
		});
		
		menuFileExportHTML.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				HTMLExport.showExportDialog(JDBGUI.this,jdb,shownEntries);
			}
		});
		
		menuFileExportJDB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				JDBExport.showExportDialog(JDBGUI.this,jdb,shownEntries);
			}
		});
		
		// Dispatches a closing event, so Exit goes through the same save prompt and exit as the
		// window's close button.
		menuFileExit.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				dispatchEvent(new WindowEvent(JDBGUI.this,WindowEvent.WINDOW_CLOSING));				
			}
		});
		
		
		// The configuration dialog may change the attributes, so the table is rebuilt for the new
		// columns; change is set even when nothing was altered.
		menuEditConfigure.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				jdb.showConfigurationDialog();
				generateTable();
				
				change = true;
			}
		});
		
		// The dialog is modal, so generateTable runs only after it closes, whichever button closed
		// it.
		menuEditFilter.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				EntryFilterDialog filterDialog = new EntryFilterDialog();
				filterDialog.showDialog();
				generateTable();
			}
		});
		
		// Sorting reorders jdb.entryList itself, and the rebuilt table shows that new order.
		menuEditSort.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				EntrySortDialog sortDialog = new EntrySortDialog();
				sortDialog.showDialog();
				generateTable();
			}
		});
		
		menuEditRevise.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// cleanup returns how many items it altered; only a nonzero count marks the store
				// as changed.
				int cleanNumber = jdb.cleanup();
				JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogReviseDesc",cleanNumber),getLocaleString("DialogRevise"),JOptionPane.PLAIN_MESSAGE);
				
				if(cleanNumber > 0) {change = true;}
			}
		});
		

		// Stores the choice, switches the window's locale, and writes the settings file if
		// remembering is on.
		menuLanguageEN.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				properties.setProperty("Language", "en");
				setLocale(Locale.ENGLISH);
				saveLocalization();
			}
		});
		
		menuLanguageDE.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				properties.setProperty("Language", "de");
				setLocale(Locale.GERMAN);
				saveLocalization();
			}
		});
		
		// Deletes the settings file first; turning remembering off therefore leaves no file, since
		// saveLocalization writes nothing then, while turning it on writes a fresh file at once.
		menuLanguageRemember.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				
				if(configFile.exists())
				{
					configFile.delete();
				}
				
				if(menuLanguageRemember.isSelected())
				{
					properties.setProperty("LanguageRemember", "TRUE");
					
				}
				else
				{
					properties.setProperty("LanguageRemember", "FALSE");
				}
				
				saveLocalization();
			}
		});
		
		menuHelpShortcuts.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Modal and read-only; it returns when closed.
				ShortcutsDialog shortcutsDialog = new ShortcutsDialog();
				shortcutsDialog.showDialog();				
			}
		});
		
		menuHelpAbout.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Joins the About lines with the platform line separator.
				StringBuilder description = new StringBuilder();
				description.append("JDB");
				description.append(System.getProperty("line.separator"));
				description.append(getLocaleString("AboutVersion",VERSION));
				description.append(System.getProperty("line.separator"));
				description.append("(c) Copyright Example Author 2016.");
				description.append(System.getProperty("line.separator"));
				description.append(getLocaleString("AboutRights"));
				JOptionPane.showMessageDialog(JDBGUI.this,description.toString(),getLocaleString("About"),JOptionPane.PLAIN_MESSAGE);		
			}
		});
		
		// Ctrl shortcuts drive file actions and Alt shortcuts drive the Edit menu, so Ctrl-S saves
		// while Alt-S opens sorting. The shortcuts dialog lists the same keys, so any change here
		// needs matching rows there.
		menuFileNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		menuFileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		menuFileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		menuFileSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		menuFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		
		menuEditConfigure.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK));
		menuEditFilter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK));
		menuEditSort.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
		menuEditRevise.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK));
		
		setJMenuBar(menuBar);
		
		
		// Starts as an empty placeholder; the first generateTable call installs the real model.
		model_list = new ProtectedTableModel(); // MAIN - TABLE - INSTANCE
		table_list = new JTable(model_list);
		
		/* BUILD LIST */ {
			// Only one whole row can be selected at a time, and every handler below reads that
			// single row.
			table_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table_list.setCellSelectionEnabled(false);
			table_list.setColumnSelectionAllowed(false);
			table_list.setRowSelectionAllowed(true);
			table_list.getTableHeader().setReorderingAllowed(false);
		}
		
		// Enter on the focused table opens the read-only view of the selected entry, or reports
		// that nothing is selected.
		table_list.registerKeyboardAction(new ActionListener() // SHORTCUT - OPEN ENTRY DETAIL ASPECT
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				int row = table_list.getSelectedRow();
				
				if(row == -1)
				{
					JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Column 0 is hidden and holds the entry's index in jdb.entryList;
				// JTable.getValueAt takes view coordinates, so the right entry is found even when
				// the view is sorted by a header click.
				Entry selectedEntry = jdb.entryList.get((Integer)table_list.getValueAt(row,0));
				
				EntryDisplayDialog entryDialog = new EntryDisplayDialog(selectedEntry);
				entryDialog.showDialog();
			}
		},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),JComponent.WHEN_FOCUSED);
			
		// Ctrl+Enter edits the selected entry. A confirmed edit replaces it at the same index,
		// rebuilds the table and marks the store changed, while a cancelled edit changes nothing.
		table_list.registerKeyboardAction(new ActionListener() // SHORTCUT - OPEN ENTRY EDIT ASPECT
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				int row = table_list.getSelectedRow();
				
				if(row == -1)
				{
					JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				Entry selectedEntry = jdb.entryList.get((Integer)table_list.getValueAt(row,0));
				
				EntryEditDialog entryDialog = new EntryEditDialog(selectedEntry);
				Entry entry = entryDialog.showDialog();
				
				if(entry != null)
				{
					jdb.entryList.set((Integer)table_list.getValueAt(row,0),entry);
					generateTable();
					change = true;
				}
			} 
		},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.CTRL_DOWN_MASK,false),JComponent.WHEN_FOCUSED);
		
		// Tab and Shift+Tab leave the table for the first or last side button instead of moving
		// between cells.
		table_list.registerKeyboardAction(new ActionListener() // SHORTCUT - FOCUS FIRST BUTTON <TAB>
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				buttonAdd.requestFocus();
			}
		},KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0,false),JComponent.WHEN_FOCUSED);
		
		table_list.registerKeyboardAction(new ActionListener() // SHORTCUT - FOCUS LAST BUTTON <SHIFT+TAB>
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				buttonDelete.requestFocus();
			}
		},KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.SHIFT_DOWN_MASK,false),JComponent.WHEN_FOCUSED);
		
		// Only a double click opens the view; single clicks just select.
		table_list.addMouseListener(new MouseAdapter() // ACTION - OPEN ENTRY DETAIL ASPECT
		{
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 2)
				{
					int row = table_list.getSelectedRow();

					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}

					Entry selectedEntry = jdb.entryList.get((Integer)table_list.getValueAt(row,0));

					EntryDisplayDialog entryDialog = new EntryDisplayDialog(selectedEntry);
					entryDialog.showDialog();
				}
			}
		});
		
		// The same adapter is attached to mouse presses, mouse motion and selection changes of the
		// table.
		ScrollAdapter scrollAdapter = new ScrollAdapter(table_list);
		table_list.addMouseListener(scrollAdapter.getMouseAdapter());
		table_list.addMouseMotionListener(scrollAdapter.getMouseAdapter());
		table_list.getSelectionModel().addListSelectionListener(scrollAdapter.getListSelectionListener());
		
		/* BUILD MAINWINDOW */ {
			scrollpane_list = new JScrollPane(table_list);
			scrollpane_list.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			add(scrollpane_list);
			
			label_entryCount = new JLabel(getLocaleString("EntryCount",0));
			// Temporary bounds; the resize listeners later place the label relative to the window
			// height.
			label_entryCount.setBounds(10,530,200,25);
			add(label_entryCount);
			
			buttonAdd = new EnterButton(getLocaleString("ButtonAdd"));
			buttonAdd.setName("ButtonAdd");
			buttonAdd.setEnabled(false);
			// The add action lives in the button's action map, so the Alt+N binding and a click
			// run the same code.
			buttonAdd.getActionMap().put("ButtonAddAction",new AbstractAction() 
			{
				private static final long serialVersionUID = 1857447053250900172L;

				@Override
				public void actionPerformed(ActionEvent event) 
				{
					EntryEditDialog entryDialog = new EntryEditDialog(null);
					Entry entry = entryDialog.showDialog();
					
					if(entry != null)
					{
						// New entries are appended at the end of jdb.entryList.
						jdb.entryList.add(entry);
						generateTable();
						change = true;
					}
				}
			});
			// WHEN_IN_FOCUSED_WINDOW makes Alt+N fire wherever focus is inside this window.
			buttonAdd.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.ALT_DOWN_MASK,false),"ButtonAddAction");
			buttonAdd.addActionListener(buttonAdd.getActionMap().get("ButtonAddAction"));
			add(buttonAdd);
			
			buttonEdit = new EnterButton(getLocaleString("ButtonEdit"));
			buttonEdit.setName("ButtonEdit");
			buttonEdit.setEnabled(false);
			// Same steps as the Ctrl+Enter binding on the table.
			buttonEdit.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					int row = table_list.getSelectedRow();
					
					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					Entry selectedEntry = jdb.entryList.get((Integer)table_list.getValueAt(row,0));
					
					EntryEditDialog entryDialog = new EntryEditDialog(selectedEntry);
					Entry entry = entryDialog.showDialog();
					
					if(entry != null)
					{
						jdb.entryList.set((Integer)table_list.getValueAt(row,0),entry);
						generateTable();
						change = true;
					}
				} 
			});
			add(buttonEdit);
			
			buttonShow = new EnterButton(getLocaleString("ButtonShow"));
			buttonShow.setName("ButtonShow");
			buttonShow.setEnabled(false);
			buttonShow.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					int row = table_list.getSelectedRow();
					
					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					Entry selectedEntry = jdb.entryList.get((Integer)table_list.getValueAt(row,0));
					
					EntryDisplayDialog entryDialog = new EntryDisplayDialog(selectedEntry);
					entryDialog.showDialog();
				} 
			});
			add(buttonShow);
			
			buttonChance = new EnterButton(getLocaleString("ButtonChance"));
			buttonChance.setName("ButtonChance");
			buttonChance.setEnabled(false);
			buttonChance.getActionMap().put("ButtonChanceAction",new AbstractAction() 
			{
				private static final long serialVersionUID = -986590613710554930L;

				@Override
				public void actionPerformed(ActionEvent event) 
				{
					// Picks a view row uniformly: Math.random() is below 1, so with 5 rows the
					// result is an integer from 0 to 4.
					int row = (int)(Math.random()*table_list.getRowCount());
					
					table_list.getSelectionModel().setSelectionInterval(row,row);
					// Scrolls the picked row into view and focuses the table, so Enter then opens
					// that entry.
					table_list.scrollRectToVisible(table_list.getCellRect(row,0,true));
					table_list.requestFocus();
				} 
			});
			buttonChance.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.ALT_DOWN_MASK,false),"ButtonChanceAction");
			buttonChance.addActionListener(buttonChance.getActionMap().get("ButtonChanceAction"));
			add(buttonChance);
			
			buttonDelete = new EnterButton(getLocaleString("ButtonDelete"));
			buttonDelete.setName("ButtonDelete");
			buttonDelete.setEnabled(false);
			buttonDelete.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					int row = table_list.getSelectedRow();
					
					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// Deletion asks for confirmation; only Yes removes the entry.
					int result = JOptionPane.showConfirmDialog(JDBGUI.this,getLocaleString("DialogDeleteDesc"),getLocaleString("DialogDelete"),JOptionPane.YES_NO_OPTION);
					
					if(result == JOptionPane.YES_OPTION)
					{
						// The int cast makes List.remove use the index overload instead of
						// removing by object; later entries shift down by one, which is harmless
						// because the table and its indices are rebuilt right after.
						jdb.entryList.remove((int)table_list.getValueAt(row,0));
						generateTable();
						change = true;
					}
				} 
			});
			add(buttonDelete);
			
			
			
			// Bounds are recomputed on each resize: the table fills everything except a 150 pixel
			// column at the right and a strip at the bottom. At 800 by 492 the table is 640 by
			// 390, the count label sits at y 400, and the buttons sit at x 658.
			addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					scrollpane_list.setBounds(10,10,getWidth()-160,getHeight()-102);
					scrollpane_list.validate();
					
					label_entryCount.setBounds(10,getHeight()-92,200,25);
					
					// The buttons step 30 pixels down from the top; adding one needs a new slot
					// here and in the window-state listener below.
					buttonAdd.setBounds(getWidth()-142,10,115,25);
					buttonEdit.setBounds(getWidth()-142,40,115,25);
					buttonShow.setBounds(getWidth()-142,70,115,25);
					buttonChance.setBounds(getWidth()-142,100,115,25);
					buttonDelete.setBounds(getWidth()-142,130,115,25);
				}
			});
			
			// Maximising or restoring the window reapplies the same formulas as a resize.
			addWindowStateListener(new WindowStateListener()
			{
				@Override
				public void windowStateChanged(WindowEvent e)
				{
					scrollpane_list.setBounds(10,10,getWidth()-160,getHeight()-102);
					scrollpane_list.validate();
					
					label_entryCount.setBounds(10,getHeight()-92,200,25);
					
					buttonAdd.setBounds(getWidth()-142,10,115,25);
					buttonEdit.setBounds(getWidth()-142,40,115,25);
					buttonShow.setBounds(getWidth()-142,70,115,25);
					buttonChance.setBounds(getWidth()-142,100,115,25);
					buttonDelete.setBounds(getWidth()-142,130,115,25);
				}
			});
		}
		
		pack();
		setVisible(true);
		
		// Opening the startup file mirrors the Open menu, but without a save prompt, since nothing
		// is loaded yet.
		if(p_file != null)
		{
		
			lastDir = p_file.getParentFile();
			jdb = new JDB(JDBGUI.this,p_file);
			jdb.load();
			filter.clear();
	
			menuFileSave.setEnabled(true);
			menuFileSaveAs.setEnabled(true);
			menuFileExport.setEnabled(true);
			for(Component item : menuFileExport.getMenuComponents()) {if(item instanceof JMenuItem) {item.setEnabled(true);}}
			menuEdit.setEnabled(true);
			buttonAdd.setEnabled(true);
			buttonEdit.setEnabled(true);
			buttonShow.setEnabled(true);
			buttonChance.setEnabled(true);
			buttonDelete.setEnabled(true);
			
			// The table is built in a later event, after the constructor and the showing of the
			// window have finished.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() 
				{
					generateTable();
				}
			});
		}
	}
	
	
	/**
	 * Rebuilds the model, sorter and column widths from jdb. Column 0 holds each entry's index and
	 * the other columns hold the display attributes in attribute-list order; only entries passing
	 * every criterion in filter become rows. This must run after any change to jdb.entryList,
	 * jdb.attributeList or filter, because the table keeps no live link to them.
	 */
	private void generateTable()
	{
		// Rebuilt together with the rows, so it lists exactly the indices being shown.
		shownEntries = new ArrayList<>();
		
		model_list = new ProtectedTableModel();
		model_list.addColumn("");
		
		for(Attribute attribute : jdb.attributeList) 
		{
			if(attribute.isDisplayAttribute()) 
			{
				model_list.addColumn(attribute.getName());
			}
		}

		// Header-click sorting only reorders the view; model rows and shownEntries stay in
		// entry-list order.
		TableRowSorter<DefaultTableModel> rowSorter = new TableRowSorter<>(model_list); 
		
		// Marks the attribute columns as sortable, starting after the index column.
		for(int i = 1;i<model_list.getColumnCount();i++) 
		{
			rowSorter.setSortable(i,true);
		}

		table_list.setRowSorter(rowSorter);
		
		for(int i = 0;i<jdb.entryList.size();i++) 
		{
			// An entry is kept only if every criterion accepts it; the first failing criterion
			// stops the check.
			boolean filterCheck = true;
			
			for(String attribute : filter.keySet()) 
			{
				String entryString = jdb.entryList.get(i).getAttribute(attribute);
				Object filterObject = filter.get(attribute);
				
				// String criteria require exact, case-sensitive equality with the stored value.
				if(filterObject instanceof String) 
				{
					String filterValue = (String) filterObject;
					
					if(!entryString.equals(filterValue)) 
					{
						filterCheck = false;
						break;
					}
				}
				else if(filterObject instanceof Pattern) 
				{
					// Pattern criteria use find, so a match anywhere counts: the pattern "ab"
					// accepts "cabin".
					Pattern filterPattern = (Pattern)filterObject;
					Matcher filterMatcher = filterPattern.matcher(entryString);
					
					if(filterMatcher.find() == false) 
					{
						filterCheck = false;
						break;
					}
				}
				else if(filterObject instanceof Date[]) 
				{
					// Date array criteria form an inclusive range with optional ends; a null end
					// is open, and a value equal to a bound passes because only strictly before or
					// strictly after fails. Arrays of any other length, and criteria of any other
					// type, are not checked at all.
					Date[] filterDates = (Date[])filterObject;
					
					if(filterDates.length == 2) 
					{
						try 
						{
							// Entry values are read with the day.month.year hour:minute:second
							// pattern, so a value without a time part does not parse.
							Date entryDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(entryString);
							
							if(filterDates[0] != null && entryDate.before(filterDates[0])) 
							{
								filterCheck = false;
								break;
							}
							else if(filterDates[1] != null && entryDate.after(filterDates[1])) 
							{
								filterCheck = false;
								break;
							}
						}
						catch(ParseException e) 
						{
							// UNPARSABLE DATES ARE NOT FILTERED
						}
					}
				}
			}
			
			if(filterCheck) 
			{
				// The row is sized to the column count, so the display values line up with the
				// headers added above.
				Object[] rowData = new Object[model_list.getColumnCount()];
				rowData[0] = i;
				
				int rowIndex = 1;
				
				for(Attribute attribute : jdb.attributeList)
				{
					if(attribute.isDisplayAttribute())
					{
						// rowIndex advances only for display attributes, in the same order the
						// columns were created.
						rowData[rowIndex++] = jdb.entryList.get(i).getAttribute(attribute.getName());
					}
				}
				
				model_list.addRow(rowData);

				// Added in the same order as the rows, so position k of shownEntries belongs to
				// model row k.
				shownEntries.add(i);
			}
		}
		
		// The model is installed only now, after all rows are filled.
		table_list.setModel(model_list);
		
		// Minimum and maximum width of 0 hide the index column while its values stay readable
		// through getValueAt.
		table_list.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		table_list.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		
		// Sizes each attribute column to its widest rendered cell; header text is not measured,
		// and a column with no rows gets a preferred width of 0.
		for(int column = 1;column<table_list.getColumnCount();column++) 
		{
			int width = 0;
			
			for(int row = 0;row<table_list.getRowCount();row++) 
			{
		        TableCellRenderer renderer = table_list.getCellRenderer(row,column);
		        Component comp = table_list.prepareRenderer(renderer,row,column);
		        
		        width = comp.getPreferredSize().width > width ? comp.getPreferredSize().width:width;
		    }
			
			table_list.getTableHeader().getColumnModel().getColumn(column).setPreferredWidth(width);
		}
		
		// Shows the number of rows that passed the filter.
		label_entryCount.setText(getLocaleString("EntryCount",table_list.getRowCount()));
	}
	
	/**
	 * Compares the ranks from sortKey first and compares the values only on a tie. For example,
	 * "9" and "10" are both numbers and compare as 9.0 below 10.0, while "10" against "abc" is
	 * settled by rank alone, so the number sorts first.
	 */
	@SuppressWarnings("unchecked")
	private static int compareValues(String p_value1,String p_value2) // SORT ORDER - EMPTY, DATES, NUMBERS, TEXT
	{
		Object[] key1 = sortKey(p_value1);
		Object[] key2 = sortKey(p_value2);
		// Equal ranks mean both keys hold the same type, so the unchecked cast compares Date with
		// Date, Double with Double, or String with String.
		int compare = ((Integer)key1[0]).compareTo((Integer)key2[0]);
		
		return compare != 0 ? compare : ((Comparable<Object>)key1[1]).compareTo(key2[1]);
	}
	
	private static Object[] sortKey(String p_value) // RANK AND VALUE THAT A VALUE IS SORTED BY
	{
		// DateFormat.parse may stop before the end of the text, so a value that starts with a
		// valid date and continues with other text also ranks as a date.
		try {return new Object[] {1,new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(p_value)};} catch(ParseException e) {}
		// Double.valueOf also accepts forms such as "1e3", which ranks as the number 1000.
		try {return new Object[] {2,Double.valueOf(p_value)};} catch(NumberFormatException e) {}
		
		// An empty value fails both parses and gets rank 0; other text compares with
		// String.compareTo by character code, so "Z" sorts before "a".
		return new Object[] {p_value.isEmpty() ? 0 : 3,p_value};
	}
	

	/**
	 * Modal form with one input per attribute, prefilled from the given entry or left to its
	 * defaults when the entry is null. showDialog blocks until the dialog closes; it returns a new
	 * Entry built from all inputs on OK, and null on Cancel or when the window is closed.
	 */
	private class EntryEditDialog extends JDialog 
	{
		private static final long serialVersionUID = -610365477899086489L;

		/**
		 * Result slot: only the OK button sets it, and showDialog resets it to null.
		 */
		private Entry entry;
		/**
		 * Inputs by attribute name, including those without a visible component, so their values
		 * still reach the new entry.
		 */
		private Map<String,JDBInput> inputMap;

		private EntryEditDialog(Entry p_entry)
		{
			setTitle(getLocaleString("Entry"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			// Whenever the dialog gains focus, queues a call that brings the main frame forward
			// and repaints it.
			addWindowFocusListener(new WindowFocusListener()
			{
				public void windowGainedFocus(WindowEvent event)
				{
					// For the main window, getRoot returns the window itself.
					final JFrame frame = (JFrame) (SwingUtilities.getRoot(JDBGUI.this));

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							frame.toFront();
							frame.repaint();
						}
					});
				}

				public void windowLostFocus(WindowEvent event) {}
			});

			/* BUILD PANEL */ {
				JPanel panel = new JPanel();
				panel.setLayout(null);
				
				ScrollAdapter scrollAdapter = new ScrollAdapter(panel);
				panel.addMouseListener(scrollAdapter.getMouseAdapter());
				panel.addMouseMotionListener(scrollAdapter.getMouseAdapter());

				JScrollPane scrollpane = new JScrollPane(panel);
				scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				scrollpane.setBounds(0,0,435,380);
				
				add(scrollpane);
				
				inputMap = new HashMap<>();
				
				// Vertical position of the next row; each visible input advances it by its height
				// plus 5, so two 25 pixel inputs sit at 10 and 40 and leave it at 70.
				int heightOffset = 10;

				for(Attribute attribute : jdb.attributeList)
				{
					JDBInput input = attribute.getJDBInput();

					if(p_entry!= null)
					{
						input.setValue(p_entry.getAttribute(attribute.getName()));
					}
					else
					{
						input.setValue(""); // NEW ENTRY - LET THE INPUT SET ITS DEFAULT VALUE
					}

					// A null component gives no label or row for that attribute, but the input is
					// still collected below.
					JComponent component = input.getComponent();

					if(component != null)
					{
						JLabel label = new JLabel(attribute.getName());
						label.setBounds(10,heightOffset,100,25);
						panel.add(label);

						component.setBounds(110,heightOffset,300,input.getPreferedHeight());
						// Scrolls the panel so a focused input comes into view during keyboard
						// navigation.
						component.addFocusListener(new FocusListener()
						{
							@Override
							public void focusGained(FocusEvent e)
							{
								panel.scrollRectToVisible(e.getComponent().getBounds());
							}
							
							@Override
							public void focusLost(FocusEvent e)
							{
								
							}
						});
						
						// Focus often lands on a child of a composite input; child bounds are
						// relative to that input, so the parent's bounds are used for scrolling.
						for(Component child : component.getComponents())
						{
							child.addFocusListener(new FocusListener()
							{
								@Override
								public void focusGained(FocusEvent e)
								{
									panel.scrollRectToVisible(e.getComponent().getParent().getBounds());
								}
								
								@Override
								public void focusLost(FocusEvent e)
								{
									
								}
							});
						}
						
						panel.add(component);

						heightOffset += input.getPreferedHeight()+5;
					}

					inputMap.put(attribute.getName(),input);
				}
				
				// The preferred height equals the rows' total, so the scroll pane scrolls just far
				// enough to show the last input.
				panel.setPreferredSize(new Dimension(310,heightOffset));
			}
			
			EnterButton buttonOk = new EnterButton(getLocaleString("ButtonOk")); // BUILD BUTTON - OK
			buttonOk.setBounds(220,385,100,25);
			buttonOk.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					// Builds a fresh Entry on OK, so the caller gets a new object rather than the
					// given entry changed in place.
					entry = new Entry();

					for(String attributeName : inputMap.keySet())
					{
						entry.setAttribute(attributeName,inputMap.get(attributeName).getValue());
					}

					setVisible(false);
					dispose();
				}
			});
			add(buttonOk);
			
			EnterButton buttonCancel = new EnterButton(getLocaleString("ButtonCancel")); // BUILD BUTTON - CANCEL
			buttonCancel.setBounds(325,385,100,25);
			buttonCancel.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					setVisible(false);
					dispose();
				}
			});
			add(buttonCancel);
			
			setSize(440,445);
		}

		public Entry showDialog()
		{
			// Cleared first so that Cancel, or closing with the window button, yields null.
			entry = null;

			setLocationRelativeTo(JDBGUI.this);
			// The dialog is modal, so this call blocks until the dialog is hidden.
			setVisible(true);

			return entry;
		}
	}
	
	/**
	 * Modal read-only view with one display component per attribute, filled from the given entry;
	 * showDialog blocks until Close or the window button closes it.
	 */
	private class EntryDisplayDialog extends JDialog 
	{
		private static final long serialVersionUID = -337442917017785231L;

		private EntryDisplayDialog(Entry p_entry)
		{
			setTitle(getLocaleString("Entry"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			/* BUILD PANEL */ {
				JPanel panel = new JPanel();
				panel.setLayout(null);
				
				ScrollAdapter scrollAdapter = new ScrollAdapter(panel);
				panel.addMouseListener(scrollAdapter.getMouseAdapter());
				panel.addMouseMotionListener(scrollAdapter.getMouseAdapter());

				JScrollPane scrollpane = new JScrollPane(panel);
				scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				scrollpane.setBounds(0,0,435,380);
				
				add(scrollpane);
				
				// Rows start at 5 and stack with no gap: displays of heights 25 and 50 sit at 5
				// and 30 and leave the offset at 80.
				int heightOffset = 5;
				
				for(Attribute attribute : jdb.attributeList)
				{
					JLabel label = new JLabel(attribute.getName());
					label.setBounds(10,heightOffset,100,25);
					panel.add(label);
					
					JDBDisplay display = attribute.getJDBDisplay();
					display.getComponent().setBounds(110,heightOffset,300,display.getPreferedHeight());
					// With a null entry, each display keeps its initial value.
					if(p_entry != null) {display.setValue(p_entry.getAttribute(attribute.getName()));}
					panel.add(display.getComponent());
					
					heightOffset += display.getPreferedHeight();
				}
				
				panel.setPreferredSize(new Dimension(310,heightOffset));
			}
			
			EnterButton buttonClose = new EnterButton(getLocaleString("ButtonClose")); // BUILD BUTTON - CLOSE
			buttonClose.setBounds(325,385,100,25);
			buttonClose.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					setVisible(false);
					dispose();
				}
			});
			add(buttonClose);
			
			// Besides raising the main frame, moves keyboard focus onto Close each time the dialog
			// gains focus.
			addWindowFocusListener(new WindowFocusListener()
			{
				public void windowGainedFocus(WindowEvent event)
				{
					final JFrame frame = (JFrame) (SwingUtilities.getRoot(JDBGUI.this));

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							frame.toFront();
							frame.repaint();
							buttonClose.requestFocus();
						}
					});
				}

				public void windowLostFocus(WindowEvent event) {}
			});

			setSize(440,445);
		}

		public void showDialog()
		{

			setLocationRelativeTo(JDBGUI.this);
			setVisible(true);
		}
	}
	
	/**
	 * Modal editor for the shared filter map, with one criterion control per search attribute,
	 * prefilled from the current filter. Set replaces the whole filter with every non-null
	 * criterion, Reset empties it, and Cancel or closing leaves it unchanged; the caller rebuilds
	 * the table afterwards in every case.
	 */
	private class EntryFilterDialog extends JDialog 
	{
		private static final long serialVersionUID = 1158736692331524628L;
		
		/**
		 * Controls by attribute name, read when Set is pressed.
		 */
		private Map<String,JDBFilter> filterMap;

		private EntryFilterDialog() 
		{	
			setTitle(getLocaleString("Filter"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			addWindowFocusListener(new WindowFocusListener()
			{
				public void windowGainedFocus(WindowEvent event)
				{
					final JFrame frame = (JFrame) (SwingUtilities.getRoot(JDBGUI.this));

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							frame.toFront();
							frame.repaint();
						}
					});
				}

				public void windowLostFocus(WindowEvent event) {}
			});

			/* BUILD PANEL */ {
				JPanel panel = new JPanel();
				panel.setLayout(null);
				
				ScrollAdapter scrollAdapter = new ScrollAdapter(panel);
				panel.addMouseListener(scrollAdapter.getMouseAdapter());
				panel.addMouseMotionListener(scrollAdapter.getMouseAdapter());

				JScrollPane scrollpane = new JScrollPane(panel);
				scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				scrollpane.setBounds(0,0,435,280);
				
				add(scrollpane);
				
				filterMap = new HashMap<>();
				
				int heightOffset = 10;
				
				for(Attribute attribute : jdb.attributeList)
				{
					if(attribute.isSearchAttribute())
					{
						JLabel label = new JLabel(attribute.getName());
						label.setBounds(10,heightOffset,100,25);
						panel.add(label);
						
						JDBFilter search = attribute.getJDBSearch();
						
						// Only attributes that already have a criterion are pushed into their
						// control; the others keep the control's initial state.
						if(filter.get(attribute.getName()) != null)
						{
							search.setValue(filter.get(attribute.getName()));
						}
						
						search.getComponent().setBounds(110,heightOffset,300,search.getPreferedHeight());
						search.getComponent().addFocusListener(new FocusListener()
						{
							@Override
							public void focusGained(FocusEvent e)
							{
								panel.scrollRectToVisible(e.getComponent().getBounds());
							}
							
							@Override
							public void focusLost(FocusEvent e)
							{
								
							}
						});
						
						for(Component child : search.getComponent().getComponents())
						{
							child.addFocusListener(new FocusListener()
							{
								@Override
								public void focusGained(FocusEvent e)
								{
									panel.scrollRectToVisible(e.getComponent().getParent().getBounds());
								}
								
								@Override
								public void focusLost(FocusEvent e)
								{
									
								}
							});
						}
						
						panel.add(search.getComponent());
						
						// Only search attributes get a control, so only they can carry criteria
						// after Set.
						filterMap.put(attribute.getName(),search);
						
						heightOffset += search.getPreferedHeight()+5;
					}
				}
				
				panel.setPreferredSize(new Dimension(310,heightOffset));
			}
			
			EnterButton buttonSet = new EnterButton(getLocaleString("ButtonSet")); // BUILD BUTTON - SET
			buttonSet.setBounds(115,285,100,25);
			buttonSet.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					// Cleared before refilling, so a criterion removed in the dialog disappears; a
					// control that returns null adds no criterion.
					filter.clear();
					
					for(String attribute : filterMap.keySet())
					{
						Object value = filterMap.get(attribute).getValue();
						
						if(value != null)
						{
							filter.put(attribute,value);
						}
					}

					setVisible(false);
					dispose();
				}
			});
			add(buttonSet);

			EnterButton buttonReset = new EnterButton(getLocaleString("ButtonReset")); // BUILD BUTTON - RESET
			buttonReset.setBounds(220,285,100,25);
			buttonReset.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					filter.clear();

					setVisible(false);
					dispose();
				}
			});
			add(buttonReset);
			
			EnterButton buttonCancel = new EnterButton(getLocaleString("ButtonCancel")); // BUILD BUTTON - CANCEL
			buttonCancel.setBounds(325,285,100,25);
			buttonCancel.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					setVisible(false);
					dispose();
				}
			});
			add(buttonCancel);
			
			setSize(440,345);
		}

		public void showDialog()
		{

			setLocationRelativeTo(JDBGUI.this);
			setVisible(true);
		}
	}
	
	/**
	 * Builds a multi-key sort order from two lists: available attributes on the left and chosen
	 * keys on the right, each tagged with a four-character suffix, " A>Z" or " Z>A". Sort reorders
	 * jdb.entryList itself by those keys in list order, while Cancel or closing leaves the list as
	 * it was. The attribute name is recovered by cutting off the last four characters, so every
	 * chosen row must keep that suffix.
	 */
	private class EntrySortDialog extends JDialog 
	{
		private static final long serialVersionUID = -6943710739846546755L;

		private EntrySortDialog() 
		{	
			setTitle(getLocaleString("Sort"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			addWindowFocusListener(new WindowFocusListener()
			{
				public void windowGainedFocus(WindowEvent event)
				{
					final JFrame frame = (JFrame) (SwingUtilities.getRoot(JDBGUI.this));

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							frame.toFront();
							frame.repaint();
						}
					});
				}

				public void windowLostFocus(WindowEvent event) {}
			});

			ProtectedTableModel model_available_list = new ProtectedTableModel();
			model_available_list.addColumn(getLocaleString("Available"));

			JTable table_available_list = new JTable(model_available_list);
			
			// BUILD AVAILABLE LIST
			table_available_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table_available_list.setCellSelectionEnabled(false);
			table_available_list.setColumnSelectionAllowed(false);
			table_available_list.setRowSelectionAllowed(true);
			table_available_list.getTableHeader().setReorderingAllowed(false);
			
			ScrollAdapter scrollAdapter_available = new ScrollAdapter(table_available_list);
			table_available_list.addMouseListener(scrollAdapter_available.getMouseAdapter());
			table_available_list.addMouseMotionListener(scrollAdapter_available.getMouseAdapter());
			table_available_list.getSelectionModel().addListSelectionListener(scrollAdapter_available.getListSelectionListener());				
			
			JScrollPane scrollpane_available_list = new JScrollPane(table_available_list);
			scrollpane_available_list.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollpane_available_list.setBounds(10,10,150,240);
			add(scrollpane_available_list);
			
			ProtectedTableModel model_enable_list = new ProtectedTableModel();
			model_enable_list.addColumn(getLocaleString("Enabled"));

			JTable table_enable_list = new JTable(model_enable_list);
			
			// BUILD ENABLED LIST
			table_enable_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table_enable_list.setCellSelectionEnabled(false);
			table_enable_list.setColumnSelectionAllowed(false);
			table_enable_list.setRowSelectionAllowed(true);
			table_enable_list.getTableHeader().setReorderingAllowed(false);
			
			ScrollAdapter scrollAdapter_enable = new ScrollAdapter(table_enable_list);
			table_enable_list.addMouseListener(scrollAdapter_enable.getMouseAdapter());
			table_enable_list.addMouseMotionListener(scrollAdapter_enable.getMouseAdapter());
			table_enable_list.getSelectionModel().addListSelectionListener(scrollAdapter_enable.getListSelectionListener());
			
			JScrollPane scrollpane_enable_list = new JScrollPane(table_enable_list);
			scrollpane_enable_list.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollpane_enable_list.setBounds(220,10,150,240);
			add(scrollpane_enable_list);

			// Starts with every attribute, not only the display ones, in attribute-list order; the
			// remove button relies on that order.
			for(Attribute attribute : jdb.attributeList)
			{
				model_available_list.addRow(new Object[] {attribute.getName()});
			}

			EnterButton buttonEnable = new EnterButton(">");
			buttonEnable.setBounds(165,105,50,25);
			buttonEnable.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_available_list.getSelectedRow();
					
					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// These tables have no row sorter, so the selected view row is also the model
					// row.
					String entry = (String)model_available_list.getValueAt(row,0);
					model_available_list.removeRow(row);
					// New keys start ascending and go to the end of the list, so they rank below
					// the keys already chosen.
					model_enable_list.addRow(new Object[] {entry+" A>Z"});
				}
			});
			add(buttonEnable);

			EnterButton buttonDisable = new EnterButton("<");
			buttonDisable.setBounds(165,135,50,25);
			buttonDisable.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_enable_list.getSelectedRow();

					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}

					String entry = (String)model_enable_list.getValueAt(row,0);
					// Strips the direction suffix: "Name A>Z" gives "Name".
					entry = entry.substring(0,entry.length()-4);
					model_enable_list.removeRow(row);

					// Counts the still-available attributes that come before the removed one in
					// attribute-list order. With attributes A, B, C and D, and A and D available,
					// removing C counts only A, so C goes back at position 1, giving A, C, D.
					int index = 0;
					
					// FIND THE ORIGINAL POSITION OF THE ATTRIBUTE IN THE AVAILABLE LIST
					for(Attribute attribute : jdb.attributeList)
					{
						// Stops at the removed attribute, or once every available row has been
						// matched.
						if(index < model_available_list.getRowCount() && !attribute.getName().equals(entry))
						{
							if(model_available_list.getValueAt(index,0).toString().equals(attribute.getName()))
							{
								index++;
							}
						}
						else
						{
							break;
						}
					}

					// Appended at the end, then moved up to the computed position.
					model_available_list.addRow(new Object[] {entry});
					model_available_list.moveRow(model_available_list.getRowCount()-1,model_available_list.getRowCount()-1,index);
				}
			});			
			add(buttonDisable);
			
			EnterButton buttonUp = new EnterButton(getLocaleString("ButtonUp"));
			buttonUp.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_enable_list.getSelectedRow();
					
					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// The first row cannot move up; the selection follows the moved row.
					if(row > 0)
					{
						model_enable_list.moveRow(row,row,row-1);
						table_enable_list.getSelectionModel().setSelectionInterval(row-1,row-1);
						table_enable_list.scrollRectToVisible(new Rectangle(table_enable_list.getCellRect(row-1,0,true)));
					}
				}
			});
			buttonUp.setBounds(375,10,100,25);
			add(buttonUp);

			EnterButton buttonDown = new EnterButton(getLocaleString("ButtonDown"));
			buttonDown.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_enable_list.getSelectedRow();
					
					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// The last row cannot move down; the selection follows the moved row.
					if(row < model_enable_list.getRowCount()-1)
					{
						model_enable_list.moveRow(row,row,row+1);
						table_enable_list.getSelectionModel().setSelectionInterval(row+1,row+1);
						table_enable_list.scrollRectToVisible(new Rectangle(table_enable_list.getCellRect(row+1,0,true)));
					}
				}
			});
			buttonDown.setBounds(375,40,100,25);
			add(buttonDown);
			
			EnterButton buttonOrder = new EnterButton("< - >");
			buttonOrder.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int row = table_enable_list.getSelectedRow();
					
					if(row == -1)
					{
						JOptionPane.showMessageDialog(JDBGUI.this,getLocaleString("DialogNoEntryDesc"),getLocaleString("DialogNoEntry"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					String entry = (String)model_enable_list.getValueAt(row,0);
					// The last three characters hold the direction; this handler swaps it.
					String order = entry.substring(entry.length()-3);
					entry = entry.substring(0,entry.length()-4);
					
					if(order.equals("A>Z")) 
					{
						entry = entry + " Z>A";
					}
					else 
					{
						entry = entry + " A>Z";
					}
					
					// Remove, append and move back put the new text at the same position, and the
					// selection is restored there.
					model_enable_list.removeRow(row);
					model_enable_list.addRow(new Object[] {entry});
					model_enable_list.moveRow(model_enable_list.getRowCount()-1,model_enable_list.getRowCount()-1,row);
					table_enable_list.getSelectionModel().setSelectionInterval(row,row);
				}
			});
			buttonOrder.setBounds(375,70,100,25);
			add(buttonOrder);

			EnterButton buttonSort = new EnterButton(getLocaleString("ButtonSort"));
			buttonSort.setBounds(265,255,100,25);
			buttonSort.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// Only a non-empty key list marks the store changed; with no keys the
					// comparator returns 0 everywhere, and the stable Collections.sort leaves the
					// order as it was.
					if(model_enable_list.getRowCount() > 0) 
					{
						change = true;
					}
					
					Collections.sort(jdb.entryList,new Comparator<Entry>()
					{
						@Override
						public int compare(Entry entry1,Entry entry2)
						{
							// Keys are compared in list order, the first one that differs decides,
							// and a descending key flips the sign. With keys "Year Z>A" then "Name
							// A>Z", the newest years come first and entries of the same year are
							// ordered by name.
							for(int row = 0;row<model_enable_list.getRowCount();row++) 
							{
								String entry = (String)model_enable_list.getValueAt(row,0);
								String attribute = entry.substring(0,entry.length()-4);
								String order = entry.substring(entry.length()-3);
								int orderFactor;
								
								if(order.equals("A>Z")) 
								{
									orderFactor = 1;
								}
								else 
								{
									orderFactor = -1;
								}
								
								// Values compare by the rank rules of compareValues, so empty
								// values come first in ascending order and last in descending
								// order.
								int compare = compareValues(entry1.getAttribute(attribute),entry2.getAttribute(attribute));
								
								if(compare != 0) 
								{
									return compare * orderFactor;
								}
							}
							
							return 0;
						}
					});
				
					// Closes after sorting; the menu handler rebuilds the table.
					setVisible(false);
					dispose();
				}
			});
			add(buttonSort);
			
			EnterButton buttonCancel = new EnterButton(getLocaleString("ButtonCancel"));
			buttonCancel.setBounds(375,255,100,25);
			buttonCancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					setVisible(false);
					dispose();
				}
			});
			add(buttonCancel);

			setSize(490,320);
		}

		public void showDialog()
		{
			setLocationRelativeTo(JDBGUI.this);
			setVisible(true);
		}
	}
	
	/**
	 * Modal dialog with two fixed tables listing the menu shortcuts and the table shortcuts that
	 * the main window registers, labelled from locale strings.
	 */
	private class ShortcutsDialog extends JDialog 
	{
		private static final long serialVersionUID = 119676802840560458L;

		private ShortcutsDialog()
		{
			setTitle(getLocaleString("Shortcuts"));
			setLayout(null);
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			/* BUILD PANEL */ {
				JPanel panel = new JPanel();
				panel.setLayout(null);
				
				ScrollAdapter scrollAdapter = new ScrollAdapter(panel);
				panel.addMouseListener(scrollAdapter.getMouseAdapter());
				panel.addMouseMotionListener(scrollAdapter.getMouseAdapter());

				JScrollPane scrollpane = new JScrollPane(panel);
				scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				scrollpane.setBounds(0,0,435,380);
				
				add(scrollpane);
				
				// MENU SECTION
				JLabel labelMenu = new JLabel(getLocaleString("ShortcutsSecMenu"));
				labelMenu.setBounds(10,10,100,25);
				panel.add(labelMenu);
				
				ProtectedTableModel model_menu = new ProtectedTableModel();
				model_menu.addColumn(getLocaleString("ShortcutsKey"));
				model_menu.addColumn(getLocaleString("ShortcutsDesc"));
				// Key labels join the localized modifier name with the key, for example the Ctrl
				// text followed by "-N".
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsCtrl")+"-N",getLocaleString("ShortcutsDescNew") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsCtrl")+"-O",getLocaleString("ShortcutsDescOpen") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsCtrl")+"-S",getLocaleString("ShortcutsDescSave") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsCtrl")+"-"+getLocaleString("ShortcutsShift")+"-S",getLocaleString("ShortcutsDescSaveAs") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsCtrl")+"-X",getLocaleString("ShortcutsDescExit") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsAlt")+"-C",getLocaleString("ShortcutsDescConfig") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsAlt")+"-F",getLocaleString("ShortcutsDescFilter") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsAlt")+"-S",getLocaleString("ShortcutsDescSort") });
				model_menu.addRow(new Object[] { getLocaleString("ShortcutsAlt")+"-R",getLocaleString("ShortcutsDescRevise") });
				
				JTable table_menu = new JTable(model_menu);
				table_menu.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table_menu.setCellSelectionEnabled(false);
				table_menu.setColumnSelectionAllowed(false);
				table_menu.setRowSelectionAllowed(true);
				table_menu.getTableHeader().setReorderingAllowed(false);
				
				// Only columns from index 1, the descriptions, are sized to their widest cell; the
				// key column keeps its default width.
				for(int column = 1;column<table_menu.getColumnCount();column++) 
				{
					int width = 0;
					
					for(int row = 0;row<table_menu.getRowCount();row++) 
					{
				        TableCellRenderer renderer = table_menu.getCellRenderer(row,column);
				        Component comp = table_menu.prepareRenderer(renderer,row,column);
				        
				        width = comp.getPreferredSize().width > width ? comp.getPreferredSize().width:width;
				    }
					
					table_menu.getTableHeader().getColumnModel().getColumn(column).setPreferredWidth(width);
				}
				
				JScrollPane scrollpane_menu = new JScrollPane(table_menu);
				scrollpane_menu.setBounds(10,40,400,166);
				panel.add(scrollpane_menu);
				
				
				// TABLE SECTION
				JLabel labelTable = new JLabel(getLocaleString("ShortcutsSecTable"));
				labelTable.setBounds(10,210,100,25);
				panel.add(labelTable);
				
				ProtectedTableModel model_table = new ProtectedTableModel();
				model_table.addColumn(getLocaleString("ShortcutsKey"));
				model_table.addColumn(getLocaleString("ShortcutsDesc"));
				// These rows must be kept in step with the key bindings registered in the
				// constructor.
				model_table.addRow(new Object[] { getLocaleString("ShortcutsEnter"),getLocaleString("ShortcutsDescShow") });
				model_table.addRow(new Object[] { getLocaleString("ShortcutsCtrl")+"-"+getLocaleString("ShortcutsEnter"),getLocaleString("ShortcutsDescEdit") });
				model_table.addRow(new Object[] { getLocaleString("ShortcutsAlt")+"-N",getLocaleString("ShortcutsDescNewEntry") });
				model_table.addRow(new Object[] { getLocaleString("ShortcutsAlt")+"-Z",getLocaleString("ShortcutsDescChance") });
				
				JTable table_table = new JTable(model_table);
				/* BUILD TABLE */ {
					table_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					table_table.setCellSelectionEnabled(false);
					table_table.setColumnSelectionAllowed(false);
					table_table.setRowSelectionAllowed(true);
					table_table.getTableHeader().setReorderingAllowed(false);
				}
				
				for(int column = 1;column<table_table.getColumnCount();column++) 
				{
					int width = 0;
					
					for(int row = 0;row<table_table.getRowCount();row++) 
					{
				        TableCellRenderer renderer = table_table.getCellRenderer(row,column);
				        Component comp = table_table.prepareRenderer(renderer,row,column);
				        
				        width = comp.getPreferredSize().width > width ? comp.getPreferredSize().width:width;
				    }
					
					table_table.getTableHeader().getColumnModel().getColumn(column).setPreferredWidth(width);
				}
				
				JScrollPane scrollpane_table = new JScrollPane(table_table);
				scrollpane_table.setBounds(10,240,400,86);
				panel.add(scrollpane_table);
				
				
				
			}
			
			
			
			EnterButton buttonClose = new EnterButton(getLocaleString("ButtonClose")); // BUILD BUTTON - CLOSE
			buttonClose.setBounds(325,385,100,25);
			buttonClose.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					setVisible(false);
					dispose();
				}
			});
			add(buttonClose);
			
			addWindowFocusListener(new WindowFocusListener()
			{
				public void windowGainedFocus(WindowEvent event)
				{
					final JFrame frame = (JFrame) (SwingUtilities.getRoot(JDBGUI.this));

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							frame.toFront();
							frame.repaint();
							// Keyboard focus moves to Close whenever the dialog gains focus.
							buttonClose.requestFocus();
						}
					});
				}

				public void windowLostFocus(WindowEvent event) {}
			});

			setSize(440,445);
		}

		public void showDialog()
		{

			setLocationRelativeTo(JDBGUI.this);
			setVisible(true);
		}
	}
	
	
	/**
	 * Relabels the window after a language change, using each component's name as its locale key.
	 * Top-level menus are relabelled together with their nested items through updateMenu, then
	 * every EnterButton placed directly in the content pane, then the entry count.
	 */
	@Override
	protected void updateLocaleFrame() 
	{
		// The null checks let this run before the menu bar or the label exist.
		if(getRootPane().getJMenuBar() != null) 
		{
			for(Component component : getRootPane().getJMenuBar().getComponents()) 
			{
				if(component instanceof JMenu) 
				{
					updateMenu((JMenu)component);
					((JMenu)component).setText(getLocaleString(component.getName()));
				}
				else if(component instanceof JMenuItem) 
				{
					((JMenuItem)component).setText(getLocaleString(component.getName()));
				}
			}
		}
		
		if(getRootPane().getContentPane() != null) 
		{
			// Only direct children are checked; the table's scroll pane and the label are not
			// EnterButtons and are skipped.
			for(Component component : getRootPane().getContentPane().getComponents()) 
			{
				if(component instanceof EnterButton) 
				{
					((EnterButton)component).setText(getLocaleString(component.getName()));
				}
			}
		}
		
		// label_entryCount stays null until the constructor builds it.
		if(label_entryCount != null) 
		{
			label_entryCount.setText(getLocaleString("EntryCount",table_list.getRowCount()));
		}
	}
	
	/**
	 * Recurses into submenus such as Export; radio and check items are JMenuItems and get
	 * relabelled too, while separators match neither branch and are skipped.
	 */
	private void updateMenu(JMenu p_menu) 
	{
		for(Component component : p_menu.getMenuComponents()) 
		{
			if(component instanceof JMenu) 
			{
				updateMenu((JMenu)component);
				((JMenu)component).setText(getLocaleString(component.getName()));
			}
			else if(component instanceof JMenuItem) 
			{
				((JMenuItem)component).setText(getLocaleString(component.getName()));
			}
		}
	}
	
	/**
	 * Writes the settings to the config file as XML only when remembering is on; otherwise nothing
	 * is written. An error while writing or closing is shown in a dialog and does not stop the
	 * program.
	 */
	private void saveLocalization() 
	{
		if(properties.getProperty("LanguageRemember").equals("TRUE"))
		{
			OutputStream writer = null;
			
			try
			{
				writer = new FileOutputStream(configFile);
				properties.storeToXML(writer,"JDB Configuration");
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(this,e.getLocalizedMessage(),getLocaleString("Error"),JOptionPane.ERROR_MESSAGE);
			}
			finally
			{
				try
				{
					if(writer != null)
					{
						writer.close();
					}
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(this,e.getLocalizedMessage(),getLocaleString("Error"),JOptionPane.ERROR_MESSAGE);
				}
				
			}
		}
	}
	
}

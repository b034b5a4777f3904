package de.lorsavan.util.gui.dirchooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
* Zeigt einen Dialog zur Auswahl eines Verzeichnises an.
* 
* @see DirTree
* @see DirNode
*/

public class DirChooser extends JDialog
{
	//******************************************************************************************************************
	//* CONSTANTS
	//******************************************************************************************************************

	private static final long serialVersionUID = 7363990421558828943L;

	//******************************************************************************************************************
	//* MEMBERS
	//******************************************************************************************************************

	private DirTree tree;
	private JTextField dirText;
	private JScrollPane scrollPane;

	private JButton selectButton;
	private JButton cancelButton;

	private String selectedDir = null;

	//******************************************************************************************************************
	//* CONSTRUCTOR
	//******************************************************************************************************************

	/**
	* Erzeugt einen neuen Dialog zur Auswahl von Verzeichnissen.
	* @param p_title Titel des Fensters bzw. Name des Auswahldialogs.
	* @param p_selectedDir Vorausgewähltes Verzeichnis im Dialog.
	*/

	private DirChooser(String p_title, File p_selectedDir)
	{
		// Modal, owned by the shared frame JOptionPane uses when there is no component, so
		// setVisible blocks until dispose().
		super(JOptionPane.getFrameForComponent(null), p_title, true);
		initComponents(p_selectedDir);
		tree.setSelectedDirectory(p_selectedDir);
	}

	//******************************************************************************************************************
	//* METHODS
	//******************************************************************************************************************

	/**
	* Erzeugt alle Komponenten des Fensters und setzt diese auf das Fenster.
	* @param p_selectedDir Ausgewählter Pfad.
	*/

	private void initComponents(File p_selectedDir)
	{
		tree = new DirTree(p_selectedDir);
		// A node that is not a file-system directory is rejected: an error is shown and the
		// previous selection restored.
		tree.addTreeSelectionListener(new TreeSelectionListener() {public void valueChanged(TreeSelectionEvent e) {if(tree.getSelectedDirectory() != null) dirText.setText(tree.getSelectedDirectory().getAbsolutePath()); else
		{
			JOptionPane.showMessageDialog(null, "Auf den Ordner kann nicht zugegriffen werden.", "Zugriff verweigert", JOptionPane.ERROR_MESSAGE);
			tree.setSelectionPath(e.getOldLeadSelectionPath());
		}
		}
		});
		scrollPane = new JScrollPane (tree);
		scrollPane.setBounds(10, 10, 300, 250);

		JLabel dirLab = new JLabel ("Ordner:");
		dirLab.setBounds(10, 270, 50, 25);

		// Relies on the initial selection being a file-system directory, since
		// getSelectedDirectory returns null otherwise.
		dirText = new JTextField (tree.getSelectedDirectory().getAbsolutePath());
		// Read-only, so the result is always a path taken from a tree selection.
		dirText.setEditable(false);
		dirText.setBounds(65, 270, 245, 25);

		selectButton = new JButton("Auswählen");
		// The result is the absolute path shown in the text field.
		selectButton.addActionListener(new ActionListener() {public void actionPerformed (ActionEvent e) {selectedDir = dirText.getText(); dispose();}});
		selectButton.setBounds(100, 300, 100, 25);

		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(new ActionListener() {public void actionPerformed (ActionEvent e) {selectedDir = null; dispose();}});
		cancelButton.setBounds(210, 300, 100, 25);

		setLayout(null);

		setResizable(false);

		add(scrollPane);
		add(dirLab);
		add(dirText);
		add(selectButton);
		add(cancelButton);
		
		pack ();
		// Fixed size after pack to fit the absolute layout; the buttons end at y = 325, leaving
		// room for the window frame.
		setBounds (0, 0, 325, 365);
	}

	/**
	* Überschreibt die processWindowsEvent Methode, um den Event WINDOW_CLOSING zu handhaben.
	*/

	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// Closing via the window frame counts as cancel; WINDOW_CLOSING is not passed on, so the
		// default close operation is not applied.
		int id = e.getID();
		if (id == WindowEvent.WINDOW_CLOSING)
		{
			selectedDir = null;
			dispose();
		}
		else {super.processWindowEvent(e);}
	}
	
	//******************************************************************************************************************
	//* GETTER & SETTER
	//******************************************************************************************************************

	/**
	* Zeigt den Dialog an.
	*
	* @param p_title Titel des Fensters bzw. Name des Auswahldialogs.
	* @param p_selectedDir Vorausgewähltes Verzeichnis im Dialog.
	* @return String, falls ein gültiges Verzeichnis gewählt wurde; null sonst.
	*/

	public static String showDialog(String p_title, File p_selectedDir)
	{
		DirChooser chooser = new DirChooser(p_title, p_selectedDir);
		chooser.setVisible(true);
		// Reached only after the modal dialog was disposed; null means cancelled.
		return chooser.selectedDir;
	}
}

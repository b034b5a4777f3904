package de.lorsavan.util.gui.dirchooser;

import java.io.File;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
* Eine von {@link JTree} abgeleitete Klasse, die Verzeichnisse anzeigen kann.
* Knoten sind dabei Objekte von {@link DirNode}.
*
* @see DirNode
*/

public class DirTree extends JTree implements TreeWillExpandListener, TreeSelectionListener
{
	//******************************************************************************************************************
	//* CONSTANTS
	//******************************************************************************************************************

	private static final long serialVersionUID = -2737244766097595022L;

	//******************************************************************************************************************
	//* CONSTRUCTORS
	//******************************************************************************************************************

	/**
	* Erzeugt einen neuen DirTree.
	* Als Startverzeichnis wird das als Default-Directory des Benutzers angegebene Verzeichnis gesetzt.
	*/

	public DirTree()
	{
		this (null);
	}

	/**
	* Erzeugt einen neuen DirTree.
	* @param p_dir Startverzeichnis.
	*/

	public DirTree(File p_dir)
	{
		// Only directories below the first file-system root can be selected; other paths end up
		// with no selection.
		super (new DirNode(FileSystemView.getFileSystemView().getRoots()[0]));
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setSelectedDirectory(p_dir);
		// The tree listens to its own selection and expansion events.
		addTreeSelectionListener(this);
		addTreeWillExpandListener(this);
		setShowsRootHandles(false);
	}

	//******************************************************************************************************************
	//* METHODS
	//******************************************************************************************************************

	/**
	* Setzt in der JTree das selektierte Verzeichnis.
	* @param p_dir Zu selektierendes Verzeichnis.
	*/

	public void setSelectedDirectory(File p_dir)
	{
		// A null or non-existent directory falls back to the user's default directory.
		if ((p_dir == null) || !p_dir.exists())
			p_dir = FileSystemView.getFileSystemView().getDefaultDirectory();
		// File.equals compares paths, so a relative path would never match a node in mkPath.
		TreePath newPath = mkPath(p_dir.getAbsoluteFile());
		setSelectionPath(newPath);
		scrollPathToVisible(newPath);
	}

	/**
	* Liefert das selektierte Verzeichnis.
	* @return Dir, das selektiert wurde, oder null, falls kein Verzeichnis bzw. nicht auf dieses zugegriffen werden kann.
	*/

	public File getSelectedDirectory()
	{
		DirNode node = (DirNode)getLastSelectedPathComponent();
		if (node != null)
		{
			File dir = node.getDir();
			// Virtual folders without a real file-system path count as no selection.
			if (FileSystemView.getFileSystemView().isFileSystem(dir))
				return dir;
		}
		return null;
	}

	public void valueChanged(TreeSelectionEvent ev)
	{
	}

	/**
	 * Builds the path from the root down by first resolving the parent, then matching p_dir among
	 * its children. Returns null if p_dir is not reachable from the root.
	 */
	private TreePath mkPath(File p_dir)
	{
		DirNode root = (DirNode)getModel().getRoot();
		if (p_dir == null)
			return null; // the parent chain ended without reaching the root
		if (root.getDir().equals(p_dir))
			return new TreePath(root);
		else
		{
			// build the parent path recursively
			TreePath parentPath =
				mkPath(FileSystemView.getFileSystemView().getParentDirectory(p_dir));
			if (parentPath == null)
				return null;
			DirNode parentNode = (DirNode)parentPath.getLastPathComponent();
			@SuppressWarnings("rawtypes")
			Enumeration e = parentNode.children(); // visit subtree
			while (e.hasMoreElements())
			{
				DirNode child = (DirNode)e.nextElement();
				if (child.getDir().equals(p_dir))
					return parentPath.pathByAddingChild(child);
			}
		}
		return null;
	}

	//******************************************************************************************************************
	//* EVENTS
	//******************************************************************************************************************

	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {}

	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
		// The root cannot be collapsed; together with the hidden root handle it always stays
		// expanded.
		if (event.getPath().getLastPathComponent().equals(getModel().getRoot()))
			throw new ExpandVetoException(event);
	}
}

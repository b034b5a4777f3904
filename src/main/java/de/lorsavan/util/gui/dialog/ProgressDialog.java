package de.lorsavan.util.gui.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Zeigt einen Dialog zum Fortschritt an.
 */

public class ProgressDialog
{
	//******************************************************************************************************************
	//* MEMBERS
	//******************************************************************************************************************
	
	private JDialog dialog;
	
	/**
	 * Optional; used only to centre the dialog and to raise its root window on focus. Null is
	 * allowed.
	 */
	private Component parent;
	
	private List<ProgressUnit> list_unit = new ArrayList<>();
	
	//******************************************************************************************************************
	//* CONSTRUCTOR
	//******************************************************************************************************************
	
	/**
	 * Erzeugt einen Dialog zur Anzeige des Fortschritts.
	 * Angezeigt wird eine Progressbar.
	 */
	
	public ProgressDialog()
	{
		this(null, 1);
	}
	
	/**
	 * Erzeugt einen Dialog zur Anzeige des Fortschritts.
	 * Angezeigt wird eine Progressbar.
	 * @param p_parent Parent-Komponente für Zentrierung des Dialogs.
	 */
	
	public ProgressDialog(Component p_parent)
	{
		this(p_parent, 1);
	}
	
	/**
	 * Erzeugt einen Dialog zur Anzeige des Fortschritts.
	 * Angezeigt werden p_count Progressbars (mindestens eine).
	 * @param p_count Anzahl an Fortschrittsanzeigen.
	 */
	
	public ProgressDialog(int p_count)
	{
		this(null, p_count);
	}
	
	/**
	 * Erzeugt einen Dialog zur Anzeige des Fortschritts.
	 * Angezeigt werden p_count Progressbars (mindestens eine).
	 * @param p_parent Parent-Komponente für Zentrierung des Dialogs.
	 * @param p_count Anzahl an Fortschrittsanzeigen.
	 */
	
	public ProgressDialog(Component p_parent, int p_count)
	{
		parent = p_parent;
		// Fewer than one unit is clamped to one, so the 1-based index 1 always exists.
		if(p_count < 1) p_count = 1;
		
		dialog = new JDialog();
		dialog.setTitle("Fortschritt");
		// Absolute layout: each unit takes a 70 px row, bar at y = 10 + 70*i and label at y = 35 +
		// 70*i (second unit: 80 and 105).
		dialog.setLayout(null);
		// The user cannot close the dialog; only end() hides it.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Because the dialog is modal, setVisible(true) in start() blocks the caller until end()
		// hides it, so end() and the step calls must come from another thread.
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setResizable(false);
		dialog.addWindowFocusListener(focusListener);
		
		for(int i = 0; i < p_count; ++i)
		{
			list_unit.add(new ProgressUnit());
			list_unit.get(i).getProgressBar().setBounds(10, 10 + i * 70, 400, 25);
			dialog.add(list_unit.get(i).getProgressBar());
			
			list_unit.get(i).getDetailLabel().setBounds(10, 35 + i * 70, 400, 25);
			dialog.add(list_unit.get(i).getDetailLabel());
		}
		
		dialog.pack();
		// The fixed size replaces the packed size: 425 wide and 25 + 70 per unit high, e.g. 165
		// for two units. Position 0,0 is replaced in start().
		dialog.setBounds(0, 0, 425, 25 + 70 * list_unit.size());
	}
	
	//******************************************************************************************************************
	//* METHODS
	//******************************************************************************************************************
	
	/**
	 * Setzt den Titel des Dialogs.
	 * @param p_title Titel des Dialogs.
	 */
	
	public void setTitle(String p_title)
	{
		if(p_title != null)
			dialog.setTitle(p_title);
	}
	
	/**
	 * Konfiguriere den Dialog mit den relevanten Daten für Fortschrittsschritte.
	 * @param p_pre_progress Text vor Fortschrittsposition.
	 * @param p_pre_detail Text vor Fortschrittsschritt.
	 * @param p_max_progress Maximaler Wert für Fortschrittsposition oder 0 für keine Positionsanzeige.
	 */
	
	public void config(String p_pre_progress, String p_pre_detail, int p_max_progress)
	{
		config(1, p_pre_progress, p_pre_detail, p_max_progress);
	}
	
	/**
	 * Konfiguriere den Dialog mit den relevanten Daten für Fortschrittsschritte.
	 * @param p_index Index des Elements (beginnend bei 1).
	 * @param p_pre_progress Text vor Fortschrittsposition.
	 * @param p_pre_detail Text vor Fortschrittsschritt.
	 * @param p_max_progress Maximaler Wert für Fortschrittsposition oder 0 für keine Positionsanzeige.
	 */
	
	public void config(int p_index, String p_pre_progress, String p_pre_detail, int p_max_progress)
	{
		// Indices are 1-based; out-of-range indices are silently ignored here and in all step
		// methods.
		if(p_index < 1 || p_index > list_unit.size()) return;
		
		list_unit.get(p_index - 1).config(p_pre_progress, p_pre_detail, p_max_progress);
		
		// Reset right after config so the bar text shows the new maximum, e.g. "Datei 0/10".
		reset(p_index);
	}
	
	/**
	 * Setze den Fortschritt auf 0.
	 * @param p_index Index des Elements (beginnend bei 1).
	 */
	
	private void reset(int p_index)
	{
		if(p_index < 1 || p_index > list_unit.size()) return;
		
		list_unit.get(p_index - 1).reset();
	}
	
	/**
	 * Starte den Fortschrittsdialog.
	 * Dieser wird danach automatisch angezeigt.
	 */
	
	public void start()
	{
		// Clears values from a previous run; prefixes and maximums from config are kept.
		for(ProgressUnit unit : list_unit)
			unit.reset();
		
		dialog.setLocationRelativeTo (parent);
		dialog.setVisible(true);
	}
	
	/**
	 * Startet einen neuen Schritt.
	 * @param p_detail Text für aktuellen Schritt.
	 */
	
	public void step_start(String p_detail)
	{
		step_start(1, p_detail);
	}
	
	/**
	 * Startet einen neuen Schritt.
	 * @param p_index Index des Elements (beginnend bei 1).
	 * @param p_detail Text für aktuellen Schritt.
	 */
	
	public void step_start(int p_index, String p_detail)
	{
		if(p_index < 1 || p_index > list_unit.size()) return;
		
		list_unit.get(p_index - 1).step_start(p_detail);
	}
	
	/**
	 * Beende einen Schritt des ersten Elements.
	 */
	
	public void step_end()
	{
		step_end(1);
	}
	
	/**
	 * Beende einen bestimmten Schritt.
	 * @param p_index Index des Elements (beginnend bei 1).
	 */
	
	public void step_end(int p_index)
	{
		if(p_index < 1 || p_index > list_unit.size()) return;
		
		list_unit.get(p_index - 1).step_end();
	}
	
	/**
	 * Beende den Fortschrittsdialog und verstecke diesen.
	 */
	
	public void end()
	{
		dialog.setVisible(false);
	}
	
	//******************************************************************************************************************
	//* UNIT CLASS
	//******************************************************************************************************************
	
	private class ProgressUnit
	{
		/**
		 * One progress bar with its detail label; prefixes start empty so texts never contain
		 * "null".
		 */
		private JProgressBar progressbar;
		private JLabel detaillabel;
		
		private String pre_progress;
		private String pre_detail;
		
		ProgressUnit()
		{
			progressbar = new JProgressBar();
			progressbar.setMinimum(0);
			
			detaillabel = new JLabel();
			
			pre_progress = "";
			pre_detail = "";
		}
		
		JProgressBar getProgressBar() { return progressbar; }
		JLabel getDetailLabel() { return detaillabel; }
		
		void config(String p_pre_progress, String p_pre_detail, int p_max_progress)
		{
			// A null prefix keeps the previous one.
			if(p_pre_progress != null)
				pre_progress = p_pre_progress;
			if(p_pre_detail != null)
				pre_detail = p_pre_detail;
			
			progressbar.setMaximum(p_max_progress);
			// A maximum of 0 switches to an indeterminate bar without painted text.
			progressbar.setIndeterminate(p_max_progress == 0);
			progressbar.setStringPainted(!progressbar.isIndeterminate());
		}
		
		void reset()
		{
			progressbar.setValue(0);
			progressbar.setString(pre_progress + " " + Integer.toString(0) + "/" + Integer.toString(progressbar.getMaximum()));
			detaillabel.setText(pre_detail);
		}
		
		public void step_start(String p_detail)
		{
			detaillabel.setText(pre_detail + " " + p_detail);
		}
		
		public void step_end()
		{
			int newValue = progressbar.getValue() + 1;
			progressbar.setValue(newValue);
			progressbar.setString(pre_progress + " " + Integer.toString(newValue) + "/" + Integer.toString(progressbar.getMaximum()));
		}
	}
	
	//******************************************************************************************************************
	//* FOCUS LISTENER
	//******************************************************************************************************************
	
	WindowFocusListener focusListener = new WindowFocusListener()
	{
		@Override
		public void windowLostFocus(WindowEvent arg0) { }
		
		@Override
		public void windowGainedFocus(WindowEvent arg0)
		{
			// Raises the parent's window behind the modal dialog when the dialog gets focus. With
			// no parent there is no window to raise.
			Window frame = (Window)SwingUtilities.getRoot(ProgressDialog.this.parent);
			if(frame == null) return;
			// Deferred until the current focus event has been processed.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() { frame.toFront(); frame.repaint(); }
			});
		}
	};
}

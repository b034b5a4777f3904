/*
 * Shows a fixed-size progress window holding one or more stacked units, each a progress bar with a
 * detail label below it. Callers address units by a 1-based index, with unit k stored at list
 * position k-1, and calls with an index outside 1..count are silently ignored. The expected order
 * is config, then start, then step_start/step_end pairs, then end. Because the dialog is
 * application-modal, start blocks its calling thread until end hides the dialog, so the work and
 * its step calls must run on another thread.
 */
package de.lorsavan.jdb.utils;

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

public class ProgressDialog
{

    private JDialog dialog;

    /**
     * One ProgressUnit per index; the constructor fixes the count and it never changes afterwards.
     */
    private List<ProgressUnit> list_unit;

    /**
     * Used to center the dialog in start and as the window raised by the focus listener; may be
     * null.
     */
    private Component parent;

    public ProgressDialog ()
    {

        this (null, 1);
    }

    public ProgressDialog (final Component p_parent)
    {

        this (p_parent, 1);
    }

    public ProgressDialog (final int p_count)
    {

        this (null, p_count);
    }

    public ProgressDialog (final Component p_parent, final int p_count)
    {

        list_unit = new ArrayList<> ();

        this.parent = p_parent;

        // A count below 1 is clamped, so 0 or -3 both yield a single unit.
        final int z_count = p_count < 1 ? 1 : p_count;

        dialog = new JDialog ();

        dialog.setTitle ("Fortschritt");
        dialog.setLayout (null);
        dialog.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setResizable (false);

        dialog.addWindowFocusListener (focusListener);

        for (int i = 0; i < z_count; i++)
        {

            list_unit.add (new ProgressUnit ());

            // Each unit takes a 70-pixel band, bar at y = 10 + 70i and label 25 pixels below; with
            // the null layout these bounds are the only positioning.
            list_unit.get (i).getProgressBar ().setBounds (10, 10 + 70 * i, 400, 25);
            dialog.add (list_unit.get (i).getProgressBar ());

            list_unit.get (i).getDetailLabel ().setBounds (10, 35 + 70 * i, 400, 25);
            dialog.add (list_unit.get (i).getDetailLabel ());
        }

        dialog.pack ();
        // Height follows the unit count, e.g. two units give 25 + 140 = 165 pixels, replacing the
        // size pack computed.
        dialog.setBounds (0, 0, 425, 25 + 70 * list_unit.size ());
    }

    public void setTitle (final String p_title)
    {

        if (p_title != null)
        {

            dialog.setTitle (p_title);
        }
    }

    public void config (final String p_pre_progress, final String p_pre_detail, final int p_max_progress)
    {

        config (1, p_pre_progress, p_pre_detail, p_max_progress);
    }

    public void config (final int p_index, final String p_pre_progress, final String p_pre_detail, final int p_max_progress)
    {

        if (p_index < 1 || p_index > list_unit.size ())
        {

            return;
        }

        // Resetting right after configuring makes the bar text show the new maximum at once.
        list_unit.get (p_index - 1).config (p_pre_progress, p_pre_detail, p_max_progress);
        reset (p_index);
    }

    private void reset (final int p_index)
    {

        if (p_index < 1 || p_index > list_unit.size ())
        {

            return;
        }

        list_unit.get (p_index - 1).reset ();
    }

    /**
     * Every unit goes back to zero before showing, so the counts start fresh each time start is
     * called.
     */
    public void start ()
    {

        for (final ProgressUnit unit : list_unit)
        {

            unit.reset ();
        }

        dialog.setLocationRelativeTo (parent);
        dialog.setVisible (true);
    }

    public void step_start (final String p_detail)
    {

        step_start (1, p_detail);
    }

    public void step_start (final int p_index, final String p_detail)
    {

        if (p_index < 1 || p_index > list_unit.size ())
        {

            return;
        }

        list_unit.get (p_index - 1).step_start (p_detail);
    }

    public void step_end ()
    {

        step_end (1);
    }

    public void step_end (final int p_index)
    {

        if (p_index < 1 || p_index > list_unit.size ())
        {

            return;
        }

        list_unit.get (p_index - 1).step_end ();
    }

    public void end ()
    {

        dialog.setVisible (false);
    }

    private class ProgressUnit
    {

        private JProgressBar progressbar;

        private JLabel detaillabel;

        private String pre_progress;

        private String pre_detail;

        ProgressUnit ()
        {

            progressbar = new JProgressBar ();
            progressbar.setMinimum (0);

            detaillabel = new JLabel ();

            pre_progress = "";
            pre_detail = "";
        }

        JProgressBar getProgressBar ()
        {

            return progressbar;
        }

        JLabel getDetailLabel ()
        {

            return detaillabel;
        }

        void config (final String p_pre_progress, final String p_pre_detail, final int p_max_progress)
        {

            if (p_pre_progress != null)
            {

                pre_progress = p_pre_progress;
            }

            if (p_pre_detail != null)
            {

                pre_detail = p_pre_detail;
            }

            progressbar.setMaximum (p_max_progress);
            // A maximum of 0 switches the bar to indeterminate mode and then hides the count text.
            progressbar.setIndeterminate (p_max_progress == 0);
            progressbar.setStringPainted (!progressbar.isIndeterminate ());
        }

        void reset ()
        {

            progressbar.setValue (0);
            // Bar text is prefix, space, value/maximum, e.g. "Files 0/12" for prefix Files and
            // maximum 12.
            progressbar.setString (pre_progress + " 0/" + progressbar.getMaximum ());
            detaillabel.setText (pre_detail);
        }

        public void step_start (final String p_detail)
        {

            // The detail always restarts from the configured prefix, so each step replaces the
            // previous step's text instead of appending.
            detaillabel.setText (pre_detail + " " + p_detail);
        }

        public void step_end ()
        {

            // The text uses the incremented count, e.g. the third step_end on a bar with maximum
            // 12 shows "Files 3/12".
            final int z_value = progressbar.getValue () + 1;

            progressbar.setValue (z_value);

            progressbar.setString (pre_progress + " " + z_value + "/" + progressbar.getMaximum ());
        }

    }

    WindowFocusListener focusListener = new WindowFocusListener ()
    {

        @Override
        public void windowGainedFocus (final WindowEvent event)
        {

            // When the dialog gains focus, the parent's top-level window is raised and repainted
            // on a later event-queue turn rather than inside the focus event.
            final Window frame = (Window) SwingUtilities.getRoot (parent);

            // without a parent there is no frame to bring to the front
            if (frame == null)
            {

                return;
            }

            SwingUtilities.invokeLater (new Runnable ()
            {

                @Override
                public void run ()
                {

                    frame.toFront ();
                    frame.repaint ();
                }
            });
        }

        @Override
        public void windowLostFocus (final WindowEvent event)
        {

            // DO NOTHING
        }
    };

}

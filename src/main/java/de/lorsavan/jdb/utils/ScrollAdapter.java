/*
 * Lets the user pan a component's view by dragging with the mouse. The mouse adapter stores the
 * press point and visible rectangle, and each drag shifts that rectangle by the press-to-current
 * offset and scrolls to it. It must be added as both mouse and mouse-motion listener. For a
 * JTable, the selection listener, added to its selection model, keeps a short history of selected
 * rows so a drag restores the selection held before the press.
 */
package de.lorsavan.jdb.utils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScrollAdapter
{

    private boolean handleSelect;

    /**
     * selectRow is the row selected two changes ago, selectRowBackup0 one change ago,
     * selectRowBackup1 the current one; -1 means none.
     */
    private int selectRow;

    private int selectRowBackup0;

    private int selectRowBackup1;

    private Point pressedPoint;

    private Point draggedPoint;

    private Rectangle visiRect;

    private JComponent component;

    private MouseAdapter mouseAdapter;

    private ListSelectionListener selectionListener;

    public ScrollAdapter (final JComponent p_component)
    {

        this.component = p_component;

        mouseAdapter = new MouseAdapter ()
        {

            @Override
            public void mousePressed (MouseEvent e)
            {

                pressedPoint = e.getPoint ();
                draggedPoint = e.getPoint ();
                visiRect = component.getVisibleRect ();
            }

            @Override
            public void mouseDragged (final MouseEvent p_e)
            {

                if (handleSelect)
                {

                    // Example: row 3 selected, a press on row 5 gives history 3,3,5; here backup1
                    // becomes 3 and resetting the selection to 3 shifts the history to 3,3,3.
                    selectRowBackup1 = selectRow;

                    if (selectRow > -1)
                    {

                        ((JTable) component).getSelectionModel ().setSelectionInterval (selectRow, selectRow);
                    }
                    else
                    {

                        ((JTable) component).getSelectionModel ().clearSelection ();
                    }
                }

                draggedPoint = p_e.getPoint ();
                // Dragging 20 pixels left requests a view 20 pixels further right.
                visiRect.x += (pressedPoint.x - draggedPoint.x);
                visiRect.y += (pressedPoint.y - draggedPoint.y);
                component.scrollRectToVisible (visiRect);

                SwingUtilities.invokeLater (new Runnable ()
                {

                    @Override
                    public void run ()
                    {

                        Rectangle newRect = component.getVisibleRect ();

                        // Shifts the press point by the gap between requested and obtained view;
                        // if x=20 was requested but only 5 was possible, it moves by -15, so
                        // scrolling past an edge does not build up.
                        pressedPoint.x += (newRect.x - visiRect.x);
                        pressedPoint.y += (newRect.y - visiRect.y);

                        visiRect = newRect;
                    }
                });
            }
        };

        if (p_component instanceof JTable)
        {

            selectionListener = new ListSelectionListener ()
            {

                @Override
                public void valueChanged (ListSelectionEvent e)
                {

                    selectRow = selectRowBackup0;
                    selectRowBackup0 = selectRowBackup1;
                    selectRowBackup1 = ((JTable) component).getSelectedRow ();
                }
            };

            selectRowBackup1 = ((JTable) p_component).getSelectedRow ();
            selectRowBackup0 = selectRowBackup1;
            selectRow = selectRowBackup0;

            handleSelect = true;
        }
        else
        {

            selectionListener = null;

            handleSelect = false;
        }
    }

    public MouseAdapter getMouseAdapter ()
    {

        return mouseAdapter;
    }

    public ListSelectionListener getListSelectionListener ()
    {

        return selectionListener;
    }

}

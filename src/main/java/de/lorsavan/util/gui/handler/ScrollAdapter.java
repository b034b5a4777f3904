/*
 * Turns mouse drags into scrolling. A press records the grab point and the visible rectangle. Each
 * drag then moves that rectangle by the distance from the grab point and scrolls the component to
 * it. For a JTable it also keeps a short history of selected rows, so a drag can put back the
 * selection that the press changed. Drags reach mouseDragged only if the adapter is also added as
 * a mouse-motion listener.
 */
package de.lorsavan.util.gui.handler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScrollAdapter {
	/**
	 * True only for a JTable; it guards the casts in the drag handler.
	 */
	private boolean handleSelect;
	private int selectRow;
	private int selectRowBackup0;
	private int selectRowBackup1;
	private Point pressedPoint;
	private Point draggedPoint;
	private Rectangle visiRect;
	private JComponent component;
	private MouseAdapter mouseAdapter;
	private ListSelectionListener selectionListener;

	public ScrollAdapter(JComponent scrollComponent) {
		this.component = scrollComponent;
		this.mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				ScrollAdapter.this.pressedPoint = e.getPoint();
				ScrollAdapter.this.draggedPoint = e.getPoint();
				ScrollAdapter.this.visiRect = ScrollAdapter.this.component
						.getVisibleRect();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (ScrollAdapter.this.handleSelect) {
					// restore the selection from before the drag started
					ScrollAdapter.this.selectRowBackup1 = ScrollAdapter.this.selectRow;
					// A row of -1 means none was selected, so the selection is cleared instead.
					if (ScrollAdapter.this.selectRow > -1) {
						((JTable) ScrollAdapter.this.component)
								.getSelectionModel().setSelectionInterval(
										ScrollAdapter.this.selectRow,
										ScrollAdapter.this.selectRow);
					} else {
						((JTable) ScrollAdapter.this.component)
								.getSelectionModel().clearSelection();
					}
				}
				ScrollAdapter.this.draggedPoint = e.getPoint();
				// For example, dragging from y 100 to y 80 moves the view down by 20 pixels.
				ScrollAdapter.this.visiRect.x += ScrollAdapter.this.pressedPoint.x
						- ScrollAdapter.this.draggedPoint.x;
				ScrollAdapter.this.visiRect.y += ScrollAdapter.this.pressedPoint.y
						- ScrollAdapter.this.draggedPoint.y;
				ScrollAdapter.this.component
						.scrollRectToVisible(ScrollAdapter.this.visiRect);
				// After the scroll takes effect, the grab point is shifted by how far the view
				// really moved, because event points are in component coordinates and move with
				// it.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						Rectangle newRect = ScrollAdapter.this.component
								.getVisibleRect();
						ScrollAdapter.this.pressedPoint.x += newRect.x
								- ScrollAdapter.this.visiRect.x;
						ScrollAdapter.this.pressedPoint.y += newRect.y
								- ScrollAdapter.this.visiRect.y;
						ScrollAdapter.this.visiRect = newRect;
					}
				});
			}
		};
		if (scrollComponent instanceof JTable) {
			// keeps a short history of selected rows
			this.selectionListener = new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Each selection event shifts the history one step, so selectRow lags two
					// events behind the current row.
					ScrollAdapter.this.selectRow = ScrollAdapter.this.selectRowBackup0;
					ScrollAdapter.this.selectRowBackup0 = ScrollAdapter.this.selectRowBackup1;
					ScrollAdapter.this.selectRowBackup1 = ((JTable) ScrollAdapter.this.component)
							.getSelectedRow();
				}
			};
			this.selectRowBackup1 = ((JTable) scrollComponent).getSelectedRow();
			this.selectRowBackup0 = this.selectRowBackup1;
			this.selectRow = this.selectRowBackup0;
			this.handleSelect = true;
		} else {
			this.selectionListener = null;
			this.handleSelect = false;
		}
	}

	public MouseAdapter getMouseAdapter() {
		return this.mouseAdapter;
	}

	/**
	 * Null when the component is not a JTable.
	 */
	public ListSelectionListener getListSelectionListener() {
		return this.selectionListener;
	}

}

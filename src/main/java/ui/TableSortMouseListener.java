/*
 * Sorts the subject model when a header column is clicked, passing the column's model index rather
 * than its view position, so sorting still follows columns the user has dragged around.
 */
package ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/** Sorts the subjects by a column when its header is clicked. */
public class TableSortMouseListener extends MouseAdapter {
	private final JTableHeader header;
	private final SubjectTableModel model;

	public TableSortMouseListener(final JTableHeader header, final SubjectTableModel model) {
		this.header = header;
		this.model = model;
		header.addMouseListener(this);
	}

	public void mouseClicked(final MouseEvent e) {
		final int column = header.columnAtPoint(e.getPoint());
		// columnAtPoint gives -1 for a click past the last column, and that click is ignored.
		if (column >= 0)
			model.sort(header.getColumnModel().getColumn(column).getModelIndex());
	}
}

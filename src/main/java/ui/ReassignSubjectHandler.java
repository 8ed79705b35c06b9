/*
 * Drag-and-drop handler that moves the dragged session rows of a HierarchicalTable to the subject
 * row they are dropped on. The drag side exports the selected sessions as a list. The drop side
 * checks the target row, then saves the new subject in one transaction and refreshes the table
 * model.
 */
package ui;

import data.SubjectInfo;
import data.TestInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.hibernate.Session;

/** Moves the session rows dragged onto a subject row to that subject. */
public class ReassignSubjectHandler extends TransferHandler {
	/**
	 * A local flavor for the list of dragged sessions; drops offering any other flavor are
	 * refused.
	 */
	private static final DataFlavor SESSIONS = new DataFlavor(List.class, "Sessions");
	/**
	 * One shared handler; it keeps no per-drag state.
	 */
	private static final ReassignSubjectHandler instance = new ReassignSubjectHandler();

	public static ReassignSubjectHandler getInstance() {
		return instance;
	}

	/**
	 * Only moves are offered.
	 */
	public int getSourceActions(final JComponent c) {
		return MOVE;
	}

	/**
	 * Returning null when no session is selected means no drag begins.
	 */
	protected Transferable createTransferable(final JComponent c) {
		final List<TestInfo> moved = ((HierarchicalTable) c).getSelectedTests();
		return moved.isEmpty() ? null : new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {return new DataFlavor[] {SESSIONS};}
			public boolean isDataFlavorSupported(final DataFlavor flavor) {return SESSIONS.equals(flavor);}
			// Returns the same list whatever flavor is asked for, which is safe only because
			// SESSIONS is the sole flavor offered.
			public Object getTransferData(final DataFlavor flavor) {return moved;}
		};
	}

	public boolean canImport(final TransferSupport support) {
		return support.isDrop() && support.isDataFlavorSupported(SESSIONS);
	}

	@SuppressWarnings("unchecked")
	public boolean importData(final TransferSupport support) {
		if (!canImport(support))
			return false;
		final JTable table = (JTable) support.getComponent();
		final SubjectTableModel model = (SubjectTableModel) table.getModel();
		// The row under the drop point; it can be -1 when the drop misses every row.
		final int row = ((JTable.DropLocation) support.getDropLocation()).getRow();
		// Drops on session rows, or outside the table's rows, are refused.
		if (row < 0 || row >= model.getRowCount() || !(model.getRow(row) instanceof SubjectInfo))
			return false;
		try {
			reassign((List<TestInfo>) support.getTransferable().getTransferData(SESSIONS), (SubjectInfo) model.getRow(row));
		} catch (final UnsupportedFlavorException | IOException e) {
			return false;
		}
		// The table is re-queried so the moved sessions show under their new subject.
		model.refresh();
		return true;
	}

	/**
	 * Sets the subject on each session and saves or updates it in the current transaction.
	 */
	@Transactional
	private static void reassign(final List<TestInfo> sessions, final SubjectInfo subject) {
		final Session session = TransactionalAspect.getCurrentSession();
		for (final TestInfo s : sessions) {
			s.setSubject(subject);
			session.saveOrUpdate(s);
		}
	}
}

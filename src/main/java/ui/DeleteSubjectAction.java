/*
 * Collects the selected subject rows, asks the user to confirm, and then deletes each subject and
 * its sessions in one transaction. Afterwards the table model re-runs its search so the deleted
 * rows disappear.
 */
package ui;

import data.SessionInfo;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/** Deletes the selected subjects with their sessions, once the user confirms. */
public class DeleteSubjectAction extends AbstractAction {
	private final ListSelectionModel selection;
	private final SubjectTableModel model;

	public DeleteSubjectAction(final String name, final ListSelectionModel selection, final SubjectTableModel model) {
		super(name);
		this.selection = selection;
		this.model = model;
	}

	public void actionPerformed(final ActionEvent e) {
		final List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
		// Scans from the lowest to the highest selected row, checking each one, because the
		// selection can have gaps. With nothing selected the minimum is -1 and the loop does not
		// run. Session rows in the selection are skipped.
		for (int row = selection.getMinSelectionIndex(); row >= 0 && row <= selection.getMaxSelectionIndex(); row++)
			if (selection.isSelectedIndex(row) && model.getRow(row) instanceof SubjectInfo)
				subjects.add((SubjectInfo) model.getRow(row));
		// When no subject is selected no dialog is shown; anything but Yes cancels.
		if (subjects.isEmpty() || JOptionPane.showConfirmDialog(null, "Delete " + subjects.size()
				+ " subject(s) and all their sessions?", "Delete Subjects", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		delete(subjects);
		// The refresh runs on the query thread, so the rows update some time after this returns.
		model.refresh();
	}

	/**
	 * Each subject's sessions are deleted before the subject itself.
	 */
	@Transactional
	private static void delete(final List<SubjectInfo> subjects) {
		final Session session = TransactionalAspect.getCurrentSession();
		for (final SubjectInfo subject : subjects) {
			// the sessions load their subject, so the stored one is deleted rather than the table's copy
			final SubjectInfo stored = session.get(SubjectInfo.class, subject.getId());
			for (final SessionInfo s : TransactionalAspect.query(SessionInfo.class, Restrictions.eq("subject", stored)))
				session.delete(s);
			session.delete(stored);
		}
	}
}

/*
 * Opens an edit frame for the subject of the first selected row.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

/** Edits the selected subject, or the subject of the selected session. */
public class EditSubjectAction extends AbstractAction {
	private final ListSelectionModel selection;
	private final SubjectTableModel model;

	public EditSubjectAction(final String name, final ListSelectionModel selection, final SubjectTableModel model) {
		super(name);
		this.selection = selection;
		this.model = model;
	}

	public void actionPerformed(final ActionEvent e) {
		// -1 means nothing is selected. A session row is accepted because getSubject walks back up
		// to the subject row above it.
		final int row = selection.getMinSelectionIndex();
		if (row >= 0)
			new EditSubjectFrame(model.getSubject(row));
	}
}

/*
 * Shows a searchable table of subjects backed by SubjectTableModel, whose queries run on a
 * background QueryThread, with New, Edit and Delete buttons. The displayed columns come from the
 * subjectColumns preference and are rebuilt whenever that preference changes. Edit and Delete are
 * enabled only while rows are selected, and the search box passes its text to the model when its
 * action fires.
 */
package ui;

import data.Prefs;
import data.SubjectInfo;

import db.QueryThread;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SearchPanel extends TablePanel {

	/** the columns and widths to use in displaying subject information.  May be overwritten
	 * by the user's preferences */
	private static TableColumnModel subjectColumnModel = new DefaultTableColumnModel();

	/* a map of columns names to header display values. */
	private final static Map<String, String> columnHeaderNames = new HashMap<String, String>();

	/**
	 * Maps each property name to the model column index passed to column(); every name in the
	 * subjectColumns preference must be a key here.
	 */
	private final static Map<String, Integer> columnModels = new HashMap<String, Integer>();

	static {
		columnHeaderNames.put("subject", "Subject ID");
		columnHeaderNames.put("lastName", "Last");
		columnHeaderNames.put("firstName", "First");
		columnHeaderNames.put("middleName", "Middle");
		columnHeaderNames.put("birthDate", "Birthdate");
		columnHeaderNames.put("male", "Gender");

		columnModels.put("subject", 0);
		columnModels.put("lastName", 1);
		columnModels.put("firstName", 2);
		columnModels.put("middleName", 3);
		columnModels.put("birthDate", 4);
		columnModels.put("male", 5);
	}

	/**
	 * Sets the columns and loads the column model.
	 * @param columns
	 *     the property names to use for columns.
	 */
	public void setColumns(String[] columns) {
		// Builds a fresh model on each call; the field is static, so it is shared by every
		// SearchPanel, and the preference listener installs the new model afterward.
		subjectColumnModel = new DefaultTableColumnModel();
		for (String column : columns) {
			// For a name that is not a key, get returns null and unboxing it throws
			// NullPointerException.
			int model = columnModels.get(column);

			// A column with no header entry shows its raw property name.
			String columnHeader = column;
			if (columnHeaderNames.containsKey(column))
				columnHeader = columnHeaderNames.get(column);

			// attempt to use a pretty cell renderer for certain columns
			TableCellRenderer renderer = null;
			// Only birthDate and male get a custom renderer; every other column passes null.
			if (column.equals("birthDate"))
				renderer = new DateRenderer(DateFormat.getDateInstance(DateFormat.SHORT));
			else if (column.equals("male"))
				renderer = new BooleanRenderer("Male", "Female");

			subjectColumnModel.addColumn(column(model, columnHeader, renderer));
		}
	}

	public SearchPanel() {
		super(new BorderLayout());

		// The thread is started before the table model that queries through it is built.
		QueryThread queries = new QueryThread();
		queries.start();

		final SubjectTableModel subjectTableModel = new SubjectTableModel(queries);

		// load columns to display
		final Prefs prefs = Prefs.getPrefs();
		// This must run before the table is created, because the table is built with
		// subjectColumnModel.
		setColumns(prefs.getSubjectColumns());

		final JTable subjects = new HierarchicalTable(subjectTableModel, subjectColumnModel);
		// On a preference change, rebuilds the column model and installs the new instance on the
		// table.
		prefs.addPropertyChangeListener("subjectColumns", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				setColumns(prefs.getSubjectColumns());
				subjects.setColumnModel(subjectColumnModel);
			}
		});

		new TableSortMouseListener(subjects.getTableHeader(), subjectTableModel);

		final ListSelectionModel selectionModel = subjects.getSelectionModel();
		Action newSubjectAction = new AbstractAction("New") {
			public void actionPerformed(ActionEvent e) {
				new EditSubjectFrame(new SubjectInfo()).setLocationRelativeTo(SearchPanel.this);
			}
		};
		final Action editSubjectAction =
			new EditSubjectAction("Edit", selectionModel, subjectTableModel);
		final Action deleteSubjectAction =
			new DeleteSubjectAction("Delete", selectionModel, subjectTableModel);
		addDeleteHandler(subjects, deleteSubjectAction);
		subjects.setTransferHandler(ReassignSubjectHandler.getInstance());

		JPanel subjectsButtons = new JPanel();
		subjectsButtons.add(new JButton(newSubjectAction));
		subjectsButtons.add(new JButton(editSubjectAction));
		subjectsButtons.add(new JButton(deleteSubjectAction));
		
		// The initializer runs valueChanged once, so Edit and Delete start disabled while nothing
		// is selected.
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			{ valueChanged(null); }

			public void valueChanged(ListSelectionEvent e) {
				boolean hasSelection = !selectionModel.isSelectionEmpty();
				editSubjectAction.setEnabled(hasSelection);
				deleteSubjectAction.setEnabled(hasSelection);
			}
		});

		JPanel search = new JPanel(new BorderLayout());
		search.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		search.add(new JLabel("Search: "), BorderLayout.WEST);
		final JTextField searchBox = new JTextField();
		search.add(searchBox, BorderLayout.CENTER);
		// A JTextField fires its action on Enter, so the search term is updated on Enter rather
		// than on each keystroke.
		searchBox.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				subjectTableModel.setSearchTerm(searchBox.getText());
			}
		});
		add(search, BorderLayout.NORTH);
		
		// Added with no constraint, so BorderLayout places the table panel in the center.
		add(makeTablePanel("Subjects", subjectsButtons, subjects));
	}

}

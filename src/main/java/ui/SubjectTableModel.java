package ui;

import data.SubjectInfo;
import data.TestInfo;

import db.QueryThread;
import db.Transactional;
import db.TransactionalAspect;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * The subjects that match the search term, sorted by a column, each followed by its sessions
 * when they are shown. Columns: subject, lastName, firstName, middleName, birthDate, male.
 */
public class SubjectTableModel extends AbstractTableModel {
	/**
	 * Must match the cases of value().
	 */
	private static final int COLUMNS = 6;
	private final QueryThread queries;
	private List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
	/** The ids of the subjects whose sessions are shown, with those sessions. */
	private Map<Long, List<TestInfo>> sessions = new HashMap<Long, List<TestInfo>>();
	private final List<Object> rows = new ArrayList<Object>();
	private String searchTerm;
	/**
	 * -1 until the first sort; until then the subjects keep the query's order.
	 */
	private int sortColumn = -1;
	private boolean ascending;

	public SubjectTableModel(final QueryThread queries) {
		this.queries = queries;
		// An empty term lists every subject. Results arrive later, on the event thread.
		setSearchTerm("");
	}

	/** Finds, on the query thread, the subjects whose number is the term or whose first or last name holds it. */
	public void setSearchTerm(final String term) {
		searchTerm = term;
		// Taken on the calling thread before the query is queued, so the background work never
		// reads the live map.
		final Set<Long> shown = new HashSet<Long>(sessions.keySet());
		// Queries run on the query thread; the results are applied on the Swing thread, so the
		// table fields change only there.
		queries.invokeLater(new Runnable() {
			public void run() {
				final List<SubjectInfo> found = search(term);
				final Map<Long, List<TestInfo>> foundSessions = new HashMap<Long, List<TestInfo>>();
				for (final SubjectInfo s : found)
					if (shown.contains(s.getId()))
						foundSessions.put(s.getId(), sessionsOf(s));
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						subjects = found;
						sessions = foundSessions;
						sortRows();
					}
				});
			}
		});
	}

	/** Runs the search again, to show what has changed. */
	public void refresh() {
		setSearchTerm(searchTerm);
	}

	@Transactional
	@SuppressWarnings("unchecked")
	private static List<SubjectInfo> search(final String term) {
		final Criteria c = TransactionalAspect.getCurrentSession().createCriteria(SubjectInfo.class);
		final String t = term.trim();
		if (!t.isEmpty()) {
			final Disjunction any = Restrictions.disjunction();
			// Case-insensitive match anywhere in the name.
			any.add(Restrictions.ilike("firstName", t, MatchMode.ANYWHERE));
			any.add(Restrictions.ilike("lastName", t, MatchMode.ANYWHERE));
			// Up to nine digits always fits an int (999,999,999 is below 2,147,483,647), so
			// Integer.valueOf cannot overflow.
			if (t.matches("\\d{1,9}"))
				any.add(Restrictions.eq("subject", Integer.valueOf(t)));
			c.add(any);
		}
		return c.list();
	}

	@Transactional
	@SuppressWarnings("unchecked")
	private static List<TestInfo> sessionsOf(final SubjectInfo subject) {
		return TransactionalAspect.getCurrentSession().createCriteria(TestInfo.class)
				.add(Restrictions.eq("subject", subject)).addOrder(Order.asc("date")).list();
	}

	/** Sorts by the column, ascending, or descending when it is already sorted by it ascending. */
	public void sort(final int column) {
		// A new column sorts ascending; the same column again flips the order. For example,
		// sort(1) twice gives descending, and a third time gives ascending.
		ascending = column != sortColumn || !ascending;
		sortColumn = column;
		sortRows();
	}

	private void sortRows() {
		if (sortColumn >= 0)
			Collections.sort(subjects, new Comparator<SubjectInfo>() {
				@SuppressWarnings({"unchecked", "rawtypes"})
				public int compare(final SubjectInfo a, final SubjectInfo b) {
					final Comparable x = (Comparable) value(a, sortColumn), y = (Comparable) value(b, sortColumn);
					// Nulls come first when ascending and last when descending.
					final int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
					return ascending ? c : -c;
				}
			});
		// Rebuilt in full: each subject is followed by its shown sessions in date order.
		rows.clear();
		for (final SubjectInfo s : subjects) {
			rows.add(s);
			if (sessions.containsKey(s.getId()))
				rows.addAll(sessions.get(s.getId()));
		}
		fireTableDataChanged();
	}

	/** Shows or hides the sessions of the subject in the row. */
	public void toggle(final int row) {
		final SubjectInfo subject = (SubjectInfo) rows.get(row);
		// Loads the sessions on the calling thread, unlike setSearchTerm. The row must be a
		// subject row, or the cast throws.
		if (sessions.remove(subject.getId()) == null)
			sessions.put(subject.getId(), sessionsOf(subject));
		sortRows();
	}

	/** The SubjectInfo or TestInfo of the row. */
	public Object getRow(final int row) {
		return rows.get(row);
	}

	/** The subject of the row, or of the session in the row. */
	public SubjectInfo getSubject(int row) {
		// Walks up to the nearest subject row above. A session row always follows its subject, so
		// this stops by row 0.
		while (!(rows.get(row) instanceof SubjectInfo))
			row--;
		return (SubjectInfo) rows.get(row);
	}

	private static Object value(final SubjectInfo s, final int column) {
		switch (column) {
		case 0: return s.getSubject();
		case 1: return s.getLastName();
		case 2: return s.getFirstName();
		case 3: return s.getMiddleName();
		case 4: return s.getBirthDate();
		default: return s.isMale();
		}
	}

	public int getRowCount() {return rows.size();}
	public int getColumnCount() {return COLUMNS;}

	/** A subject's property, or for a session its number, date and test type in the first column. */
	public Object getValueAt(final int row, final int column) {
		final Object o = rows.get(row);
		if (o instanceof SubjectInfo)
			return value((SubjectInfo) o, column);
		final TestInfo test = (TestInfo) o;
		// A session fills only the first column; the others are null.
		return column != 0 ? null : "    Session " + test.getSession() + ", "
				+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(test.getDate().getTime())
				+ ", " + (test.isVisual() ? "Visual" : "Auditory");
	}
}

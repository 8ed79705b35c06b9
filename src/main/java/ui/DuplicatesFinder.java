package ui;

import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import java.util.ArrayList;
import java.util.List;

/** Matches imported tests to stored subjects, and keeps those that the user must resolve. */
public class DuplicatesFinder {
	/**
	 * Parallel to subjects: entry i holds the candidates for test i.
	 */
	private final ArrayList<SessionInfo> tests = new ArrayList<SessionInfo>();
	private final ArrayList<ArrayList<SubjectInfo>> subjects = new ArrayList<ArrayList<SubjectInfo>>();

	/**
	 * Gives the test the candidate with its subject's number and first and last names (ignoring
	 * case) and returns true; without one, keeps the test and its candidates and returns false.
	 */
	public boolean setSubject(final TestInfo test, final List<SubjectInfo> candidates) {
		final SubjectInfo imported = test.getSubject();
		// The first matching candidate wins. The imported subject number must not be null, since
		// equals is called on it.
		for (final SubjectInfo s : candidates)
			if (imported.getSubject().equals(s.getSubject()) && same(imported.getFirstName(), s.getFirstName())
					&& same(imported.getLastName(), s.getLastName())) {
				test.setSubject(s);
				return true;
			}
		tests.add(test);
		// Copied, so later changes to the caller's list do not alter what is kept.
		subjects.add(new ArrayList<SubjectInfo>(candidates));
		return false;
	}

	private static boolean same(final String a, final String b) {
		// A null name matches only another null.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The kept tests. */
	public ArrayList<SessionInfo> getTests() {return tests;}
	/** The candidates of each kept test. */
	public ArrayList<ArrayList<SubjectInfo>> getSubjects() {return subjects;}
}

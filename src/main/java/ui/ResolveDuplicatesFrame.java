/*
 * Lets the user resolve imported tests whose subject may match stored subjects. addProblems() adds
 * one row per test, with a combo box offering "New subject" or each candidate. OK saves every test
 * in one transaction and closes the frame. Cancel closes it without saving, so none of the tests
 * is stored.
 */
package ui;

import data.SessionInfo;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.hibernate.Session;

/**
 * Lets the user choose, for each imported test whose subject may already be stored, a new subject
 * or one of the stored candidates. OK imports them all; Cancel imports none.
 */
public class ResolveDuplicatesFrame extends JFrame {
	/**
	 * Two columns: a header row, then the imported subject and its choice box for each test.
	 */
	private final JPanel problems = new JPanel(new GridLayout(0, 2, 6, 3));
	/**
	 * These three lists are parallel: entry i of each belongs to the same test, which is how
	 * save() matches a choice to its candidates.
	 */
	private final List<SessionInfo> tests = new ArrayList<SessionInfo>();
	private final List<List<SubjectInfo>> candidates = new ArrayList<List<SubjectInfo>>();
	private final List<JComboBox<String>> choices = new ArrayList<JComboBox<String>>();

	public ResolveDuplicatesFrame() {
		super("Resolve Possible Duplicate Subjects");
		problems.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		problems.add(new JLabel("Imported subject"));
		problems.add(new JLabel("Store the test under"));
		add(problems, BorderLayout.CENTER);
		final JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("OK") {
			public void actionPerformed(final ActionEvent e) {
				save();
				dispose();
			}
		}));
		buttons.add(new JButton(new DisposeAction(this, "Cancel")));
		add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	private static String describe(final SubjectInfo s) {
		return s.getSubject() + " " + s.getName() + ", born "
				+ DateFormat.getDateInstance().format(s.getBirthDate().getTime());
	}

	/** Adds each test with its candidates, in step. */
	public void addProblems(final List<SessionInfo> tests, final List<? extends List<SubjectInfo>> subjects) {
		for (int i = 0; i < tests.size(); i++) {
			final JComboBox<String> choice = new JComboBox<String>();
			// Item 0 is always "New subject", so candidate k sits at combo index k + 1.
			choice.addItem("New subject");
			for (final SubjectInfo s : subjects.get(i))
				choice.addItem(describe(s));
			problems.add(new JLabel(describe(tests.get(i).getSubject())));
			problems.add(choice);
			this.tests.add(tests.get(i));
			candidates.add(subjects.get(i));
			choices.add(choice);
		}
	}

	/** Stores each test under its new subject or the chosen candidate. */
	@Transactional
	private void save() {
		final Session session = TransactionalAspect.getCurrentSession();
		for (int i = 0; i < tests.size(); i++) {
			final SessionInfo test = tests.get(i);
			final int choice = choices.get(i).getSelectedIndex();
			// With a new subject, the imported subject is saved first so the test refers to a
			// stored subject. Otherwise index 2 picks candidate 1.
			if (choice == 0)
				session.save(test.getSubject());
			else
				test.setSubject(candidates.get(i).get(choice - 1));
			// Each test is saved once under whichever subject was chosen.
			session.save(test);
		}
	}
}

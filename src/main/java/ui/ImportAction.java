/*
 * A Swing action that imports one or more chosen files into the database. Both field definitions
 * are looked up on the calling thread, then a background thread reads each file into a TestInfo
 * while a ProgressMonitor counts the files done. A test is saved directly when no stored subject
 * resembles its subject. It is skipped when a resembling subject with the same birth date already
 * has a session at the same second, and otherwise handed to DuplicatesFinder. Once all files are
 * handled, or the user cancels, finished shows any tests the finder held back in a
 * ResolveDuplicatesFrame.
 */
package ui;

import data.FieldDef;
import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import db.Transactional;
import db.TransactionalAspect;

import file.Tova7File;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;

public class ImportAction extends AbstractAction {
	static Logger logger = Logger.getLogger(ImportAction.class);
	/**
	 * One chooser per action, so it keeps its directory between imports; multi-selection lets
	 * several files be imported at once.
	 */
	private final JFileChooser filechooser;
	private final Component parent;

	public ImportAction(String name, Component parent) {
		super(name);
		filechooser = new JFileChooser();
		filechooser.setMultiSelectionEnabled(true);
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent event) {
		String name = (String) getValue(Action.NAME);
		int result = filechooser.showDialog(parent, name);
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		File[] files = filechooser.getSelectedFiles();
		// Falls back to the single selected file in case the chooser reports it only there; with
		// neither, nothing is imported.
		if (files.length == 0) {
			File file = filechooser.getSelectedFile();
			if (file == null)
				return;
			files = new File[] { file };
		}
		handleFiles(files);
	}

	private void handleFiles(final File[] files) {
		final DuplicatesFinder dupFinder = new DuplicatesFinder();

		// The monitor's range is the file count, so with 3 files it runs from 0 to 3, one step per
		// handled file.
		final ProgressMonitor progress = new ProgressMonitor(parent,
				"Importing TOVA 7 files", "Setting up...", 0, files.length);
		progress.setProgress(0);
		// Zero delays make the monitor pop up at once instead of waiting to judge how long the
		// import takes.
		progress.setMillisToDecideToPopup(0);
		progress.setMillisToPopup(0);

		Tova7File.useAnticipatoryTime(150);

		// Both lookups run here, before the thread starts, and the same two definitions are passed
		// to every file.
		final FieldDef weightField = findField("Weight");
		final FieldDef heightField = findField("Height");
		new Thread() {
			public void run() {
				// This is one shared Runnable, so its counter rises 1, 2, 3 as each posted call
				// runs on the event thread in posting order.
				Runnable done = new Runnable() {
					private int current = 0;

					public void run() {
						progress.setProgress(++current);
					}
				};
				for (final File file : files) {
					// Cancel is checked only between files; a file being read finishes, and
					// finished still runs after the break.
					if (progress.isCanceled())
						break;
					// Progress updates are posted to the Swing event thread rather than touching
					// the monitor from this worker.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progress.setNote("Reading " + file.getName() + "...");
						}
					});
					handleFile(file, dupFinder, weightField, heightField);
					// Posted even when handleFile skipped the file after an error, so the bar
					// always reaches the number of files processed.
					SwingUtilities.invokeLater(done);
				}
				finished(dupFinder);
			}
		}.start();

	}

	@Transactional
	private FieldDef findField(String name) {
		Session session = TransactionalAspect.getCurrentSession();
		Criteria c = session.createCriteria("SessionFieldDef");
		c.add(Restrictions.eq("name", name));
		// uniqueResult gives null when no SessionFieldDef has this name and throws if several do.
		return (FieldDef) c.uniqueResult();
	}

	@Transactional
	private void handleFile(File file, DuplicatesFinder dupFinder,
			FieldDef weightField, FieldDef heightField) {
		Session session = TransactionalAspect.getCurrentSession();
		TestInfo test;
		try {
			test = new Tova7File(new FileInputStream(file), weightField, heightField).getTestInfo();
		} catch (Exception e) {
			// A file that fails to read is reported and skipped; the loop goes on to the next one.
			new ExceptionDialog(e, "Error importing '" + file.getName() + "'.");
			return;
		}

		// Only import if not a duplicate. Possible duplicates are
		// resolved once all files have been read.
		SubjectInfo loaded_subject = test.getSubject();
		// Candidates are stored subjects that match in every property except the name parts, group
		// and identifier.
		@SuppressWarnings("unchecked")
		List<SubjectInfo> subjects = TransactionalAspect.query(
				SubjectInfo.class,
				Example.create(loaded_subject).excludeProperty("firstName")
						.excludeProperty("middleName").excludeProperty("lastName")
						.excludeProperty("group").excludeProperty("subject"));

		if (!subjects.isEmpty()) {
			// See if we match one of the found subjects, and then see if there
			// is a test on that date for a subject.
			long testDate = test.getDate().getTimeInMillis();
			find: {
				for (SubjectInfo subject : subjects) {
					// A candidate counts only if its birth date is equal; the sessions of each
					// such candidate are then searched.
					if (!loaded_subject.getBirthDate().equals(subject.getBirthDate()))
						continue;
					List<SessionInfo> sessions = TransactionalAspect.query(SessionInfo.class,
							Restrictions.eq("subject", subject));
					for (SessionInfo t : sessions) {
						// Dates are compared in whole seconds: 1,000,999 ms and 1,000,001 ms both
						// give 1000, so the test is treated as already stored and nothing is
						// saved.
						if (testDate / 1000 == t.getDate().getTimeInMillis() / 1000) {
							System.err.println("Load: ignoring duplicate test");
							break find;
						}
					}
				}

				// Reached only when no candidate has a session at that second; the finder decides
				// whether the test is saved now or held back for finished.
				if (dupFinder.setSubject(test, subjects)) {
					session.save(test);
				}
			}
		} else {
			// The subject is saved before the test that refers to it.
			session.save(loaded_subject);
			session.save(test);
		}

	}

	@Transactional
	private void finished(final DuplicatesFinder duplicatesChecker) {
		// The two lists run in parallel: the subjects at index i are the candidates for the test
		// at index i.
		ArrayList<SessionInfo> dupTests = duplicatesChecker.getTests();
		ArrayList<ArrayList<SubjectInfo>> dupSubjects = duplicatesChecker.getSubjects();
		Session session = TransactionalAspect.getCurrentSession();

		if (!dupTests.isEmpty()) {
			ResolveDuplicatesFrame dupsFrame = new ResolveDuplicatesFrame();

			for (int i = 0; i < dupTests.size(); ++i) {
				SessionInfo t = dupTests.get(i);
				SubjectInfo subject = t.getSubject();
				logger.debug("Imported " + subject.getName());
				for (SubjectInfo s : dupSubjects.get(i)) {
					// Each candidate is reloaded in this session before its group and identifier
					// are compared with the imported subject's; the comparison only writes log
					// lines.
					session.refresh(s);
					logger.debug("  Dup " + s.getName() + " with " + subject.getName());
					if (s.getGroup() != subject.getGroup()) {
						logger.debug("  group " + s.getGroup() + " != " + subject.getGroup());
					}
					if (s.getSubject().intValue() != subject.getSubject().intValue()) {
						logger.debug("  subject " + s.getSubject() + " != " + subject.getSubject());
					}

				}
			}

			dupsFrame.addProblems(dupTests, dupSubjects);
			dupsFrame.pack();
			dupsFrame.setLocationRelativeTo(null);
			dupsFrame.setVisible(true);
		}
	}
}

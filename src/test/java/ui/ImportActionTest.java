/*
 * Tests file import and duplicate-subject matching end to end against the database. importFiles
 * opens the import dialog on the Swing thread and picks files as a user would. variant writes
 * edited copies of the example file into a temporary folder. subjects and tests query what was
 * stored, so checks can wait for the import, which finishes after importFiles returns. The steps
 * of the first test must run in order, because each import builds on what the earlier ones stored.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import db.TransactionalAspect;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.Test;

class ImportActionTest {
	static List<SubjectInfo> subjects(final String lastName) {
		// Matches stored subjects on their lastName property; callers pass the last word of a name
		// in the files, such as "Two" for "Importer Two".
		return TransactionalAspect.query(SubjectInfo.class, Restrictions.eq("lastName", lastName));
	}

	static int tests(final SubjectInfo subject) {
		// A subject's tests are counted as the SessionInfo rows whose subject is this one.
		return TransactionalAspect.query(SessionInfo.class, Restrictions.eq("subject", subject)).size();
	}

	/** Picks the files in the import dialog, as a user would. */
	static void importFiles(final File... files) throws Exception {
		final ImportAction action = new ImportAction("Import", null);
		// The action is queued on the event thread so this thread stays free to find the dialog it
		// opens and answer it.
		javax.swing.SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		final JFileChooser chooser = Gui.find(Gui.window("Import"), JFileChooser.class, null);
		Gui.edt(() -> {
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
			return null;
		});
	}

	static File variant(final Path dir, final String name, final String from, final String to) throws Exception {
		final Path file = dir.resolve(name);
		// String.replace changes nothing when the text is absent, so from must match the file
		// exactly, newlines included, or the copy is the unchanged original.
		Files.writeString(file, Files.readString(Paths.get("examples/jane-doe.txt")).replace(from, to));
		return file.toFile();
	}

	@Test
	void importsSkipsAndResolves(@org.junit.jupiter.api.io.TempDir final Path dir) throws Exception {
		final File jane = new File("examples/jane-doe.txt");
		// A new number, name and birth date make this file a second subject, stored beside Jane
		// Doe.
		final File other = variant(dir, "other.txt", "subject=101\nname=Jane Q Doe\nbirthdate=1990-03-15",
				"subject=202\nname=Importer Two\nbirthdate=1980-01-01");
		importFiles(jane, other);
		Gui.await(() -> subjects("Two").size() == 1);
		assertEquals(1, tests(subjects("Two").get(0)));
		final SubjectInfo stored = subjects("Doe").get(0);
		assertEquals(1, tests(stored));

		// the same test again is skipped; another test of the same subject is stored under it
		importFiles(jane, variant(dir, "later.txt", "2025-02-10 09:30", "2025-03-10 09:30"));
		// Jane's own file is skipped as already stored, so only later.txt adds a session: 1 + 1 =
		// 2.
		Gui.await(() -> tests(stored) == 2);

		// a subject with a stored birth date and gender but another name is left to the user
		importFiles(variant(dir, "maybe.txt", "subject=101\nname=Jane Q Doe\nbirthdate=1990-03-15\ngender=F\ndate=2025-02-10",
				"subject=303\nname=Jane Smith\nbirthdate=1990-03-15\ngender=F\ndate=2025-04-10"));
		// maybe.txt has a new number, name and date but keeps Jane's birth date and gender, which
		// raises this dialog instead of storing a subject.
		final ResolveDuplicatesFrame resolve = (ResolveDuplicatesFrame) Gui.window("Resolve Possible Duplicate Subjects");
		assertTrue(subjects("Smith").isEmpty());
		Gui.edt(() -> {
			// Item 1 files the test under the stored Jane Doe. The later checks confirm it: her
			// count goes from 2 to 3 and no Smith is stored.
			Gui.find(resolve, JComboBox.class, null).setSelectedIndex(1);
			return null;
		});
		Gui.click(resolve, "OK");
		Gui.await(() -> tests(stored) == 3);
		assertTrue(subjects("Smith").isEmpty());
	}

	@Test
	void matchesSubjectsByNumberAndNames() {
		final SubjectInfo candidate = new SubjectInfo();
		candidate.setSubject(5);
		candidate.setName("ann b LEE");
		final TestInfo test = new TestInfo();
		test.setSubject(new SubjectInfo());
		test.getSubject().setSubject(5);
		test.getSubject().setName("Ann Lee");
		final DuplicatesFinder finder = new DuplicatesFinder();
		// Number 5 matches, and "Ann Lee" matches "ann b LEE" despite case and the middle initial,
		// so the candidate replaces the test's subject.
		assertTrue(finder.setSubject(test, List.of(candidate)));
		assertSame(candidate, test.getSubject());

		final TestInfo other = new TestInfo();
		other.setSubject(new SubjectInfo());
		other.getSubject().setSubject(6);
		other.getSubject().setName("Ann Lee");
		// Number 6 differs, so nothing is swapped; the test is kept with its candidate list, one
		// list per test, for the user to resolve.
		assertFalse(finder.setSubject(other, List.of(candidate)));
		assertEquals(List.of(other), finder.getTests());
		assertEquals(List.of(List.of(candidate)), finder.getSubjects());
	}
}

/*
 * Drives the main subjects window against the database. Two subjects are stored before UI.main
 * opens the window. The tests then search, sort, open sessions and raw data, export, create and
 * edit subjects, delete subjects and move sessions. The frame, table and model fields are shared
 * by every test. Tests that change data use names of their own, such as "Mover" and "Gamma".
 * search waits until the rows are exactly the expected subjects, so checks after it see a known
 * table.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import db.Transactional;
import db.TransactionalAspect;

import file.Tova7File;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchPanelTest {
	static JFrame frame;
	static HierarchicalTable table;
	static SubjectTableModel model;

	/**
	 * Stores one subject and one test parsed from the example file, inside one transaction. The
	 * birth day is number % 28 + 1, so 9001 is born 14 January 1950 (9001 % 28 = 13) and 9002 on
	 * the 15th.
	 */
	@Transactional
	static SubjectInfo store(final String name, final int number) throws Exception {
		final SubjectInfo s = new SubjectInfo();
		s.setName(name);
		s.setSubject(number);
		s.setBirthDate(new GregorianCalendar(1950, 0, number % 28 + 1));
		TransactionalAspect.getCurrentSession().save(s);
		// The parsed test keeps the example's data, but its subject is replaced by the new one.
		final TestInfo t = new Tova7File(new FileInputStream("examples/jane-doe.txt"), null, null).getTestInfo();
		t.setSubject(s);
		TransactionalAspect.getCurrentSession().save(t);
		return s;
	}

	static int tests(final SubjectInfo s) {
		return TransactionalAspect.query(SessionInfo.class, Restrictions.eq("subject", s)).size();
	}

	@BeforeAll
	static void open() throws Exception {
		store("Alpha Panel", 9001);
		store("Beta Panel", 9002);
		// The subjects are stored before the window opens.
		UI.main(new String[0]);
		frame = (JFrame) Gui.window("Subjects");
		table = Gui.find(frame, HierarchicalTable.class, null);
		model = (SubjectTableModel) table.getModel();
	}

	/** Searches, and waits for the subjects with these first names to be the rows. */
	static void search(final String term, final String... firstNames) throws Exception {
		// The first text field is the search box; postActionEvent fires its action as Enter would.
		final JTextField box = Gui.find(frame, JTextField.class, null);
		Gui.edt(() -> {
			box.setText(term);
			box.postActionEvent();
			return null;
		});
		// Column 2 holds the first name, such as "Alpha" for "Alpha Panel". Comparing sets ignores
		// row order, and the count check rules out extra rows.
		Gui.await(() -> {
			final Set<Object> names = new HashSet<Object>();
			for (int row = 0; row < model.getRowCount(); row++)
				names.add(model.getValueAt(row, 2));
			return model.getRowCount() == firstNames.length && names.equals(Set.of(firstNames));
		});
	}

	static void mouse(final Component c, final int id, final int x, final int y, final int clicks, final boolean popup) throws Exception {
		Gui.edt(() -> {
			// Popup events carry button 3 and the popup-trigger flag, others button 1. They are
			// dispatched on the event thread so listeners run as for a real click.
			c.dispatchEvent(new MouseEvent(c, id, 0, popup ? InputEvent.BUTTON3_DOWN_MASK : 0, x, y, clicks, popup,
					popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
			return null;
		});
	}

	static void doubleClick(final int row) throws Exception {
		// The click lands 5 pixels inside the top-left corner of the cell.
		final Rectangle cell = table.getCellRect(row, 0, true);
		mouse(table, MouseEvent.MOUSE_CLICKED, cell.x + 5, cell.y + 5, 2, false);
	}

	@Test
	void searchesAndSorts() throws Exception {
		// Searches ignore case and also match subject numbers: "9002" finds only Beta.
		search("PANEL", "Alpha", "Beta");
		search("alph", "Alpha");
		search("9002", "Beta");
		search("panel", "Alpha", "Beta");
		// Clicking the first header twice sorts by subject number ascending, then descending,
		// putting 9001 and then 9002 on top.
		final Rectangle header = table.getTableHeader().getHeaderRect(0);
		mouse(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, header.x + 5, header.y + 5, 1, false);
		assertEquals(9001, model.getValueAt(0, 0));
		mouse(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, header.x + 5, header.y + 5, 1, false);
		assertEquals(9002, model.getValueAt(0, 0));
	}

	@Test
	void showsSessionsRawDataAndExports() throws Exception {
		search("Alpha", "Alpha");
		doubleClick(0);
		// Double-clicking the subject expands it, adding its one session row below: 2 rows.
		assertEquals(2, model.getRowCount());
		// Double-clicking the session row opens its raw data window.
		doubleClick(1);
		final RawDataPanel rawData = Gui.find(Gui.window("Raw Data: Alpha Panel, session 1"), RawDataPanel.class, null);
		final JTable raw = Gui.find(rawData, JTable.class, null);
		// The full test has 648 trials. H1 shows half of them, 324. Q2 shows the second quarter,
		// 162 rows starting at trial 163 after the first quarter's 162.
		assertEquals(648, raw.getRowCount());
		Gui.click(rawData, "H1");
		Gui.await(() -> raw.getRowCount() == 324);
		Gui.click(rawData, "Q2");
		Gui.await(() -> raw.getRowCount() == 162 && raw.getValueAt(0, 0).equals(163));
		// 2.0% of Q2's 126 nontargets
		final JLabel commissions = Gui.find(rawData, JLabel.class, "Comm:");
		// The commission value is read from the label two places after "Comm:".
		assertEquals("2.5", ((JLabel) commissions.getParent().getComponent(commissions.getParent().getComponentZOrder(commissions) + 2)).getText());

		final File out = File.createTempFile("export", ".csv");
		Gui.edt(() -> {
			// The session row is selected so the popup's export works on that session.
			table.setRowSelectionInterval(1, 1);
			return null;
		});
		final Rectangle cell = table.getCellRect(1, 0, true);
		mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 5, cell.y + 5, 1, true);
		// The popup is the first element of the selected menu path; its export item is clicked on
		// a later event.
		for (final MenuElement item : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements())
			if (((JMenuItem) item).getText().equals("Export Spreadsheet…"))
				SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
		final JFileChooser chooser = Gui.find(Gui.window("Save"), JFileChooser.class, null);
		Gui.edt(() -> {
			chooser.setSelectedFile(out);
			chooser.approveSelection();
			return null;
		});
		// The file is done when it holds a header and one row. The row starts with the subject
		// number, session number and name.
		Gui.await(() -> Files.readAllLines(out.toPath()).size() == 2);
		assertTrue(Files.readAllLines(out.toPath()).get(1).startsWith("9001,1,Alpha Panel,"));
	}

	@Test
	void savesNewAndEditedSubjectsWithChecks() throws Exception {
		Gui.click(frame, "New");
		final EditSubjectFrame edit = (EditSubjectFrame) Gui.window("Edit Subject");
		final LabelledPanel fields = Gui.find(edit, LabelledPanel.class, null);
		// The fields are taken by position: the name at 3, and the birth date inside the container
		// at 5.
		final JTextField name = (JTextField) fields.getComponent(3);
		final JFormattedTextField birth = (JFormattedTextField) ((Container) fields.getComponent(5)).getComponent(0);
		Gui.edt(() -> {
			name.setText("Gamma Newone");
			return null;
		});
		// Saving with only a name brings up a message that is dismissed; the birth date is filled
		// in next.
		Gui.click(edit, "Save");
		Gui.click(Gui.window("Message"), "OK");
		Gui.edt(() -> {
			// The date is written in the default locale's medium format. commitEdit then sets the
			// field's value, not only its text.
			birth.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(1950, 0, 15).getTime()));
			birth.commitEdit();
			return null;
		});
		// The highest stored number before the save; the new subject is checked to get the next
		// one.
		final int highest = TransactionalAspect.query(SubjectInfo.class, Restrictions.isNotNull("subject")).stream()
				.mapToInt(SubjectInfo::getSubject).max().getAsInt();
		// Beta Panel has that birth date: Cancel stops the save, OK lets it go on
		Gui.click(edit, "Save");
		Gui.click(Gui.window("Duplicate Birthdate"), "Cancel");
		Gui.click(edit, "Save");
		Gui.click(Gui.window("Duplicate Birthdate"), "OK");
		Gui.await(() -> ImportActionTest.subjects("Newone").size() == 1);
		assertEquals(highest + 1, ImportActionTest.subjects("Newone").get(0).getSubject());

		Gui.edt(() -> {
			name.setText("Gamma Changed");
			return null;
		});
		// Revert brings back the saved name, which the wait then checks.
		Gui.click(edit, "Revert");
		Gui.await(() -> name.getText().equals("Gamma Newone"));
		Gui.edt(() -> {
			name.setText("Gamma Changed");
			return null;
		});
		// The edited subject still shares Beta's birth date, so the warning comes again and OK
		// lets the save go on.
		Gui.click(edit, "Save");
		Gui.click(Gui.window("Duplicate Birthdate"), "OK");
		Gui.await(() -> ImportActionTest.subjects("Changed").size() == 1);
	}

	/**
	 * Returns -1 when no row has this first name.
	 */
	static int row(final String firstName) {
		for (int row = 0; row < model.getRowCount(); row++)
			if (firstName.equals(model.getValueAt(row, 2)))
				return row;
		return -1;
	}

	@Test
	void deletesSubjectsAndMovesSessions() throws Exception {
		final SubjectInfo from = store("From Mover", 9101), to = store("To Mover", 9102);
		store("Gone Mover", 9103);
		search("Mover", "From", "To", "Gone");
		Gui.edt(() -> {
			table.setRowSelectionInterval(row("Gone"), row("Gone"));
			return null;
		});
		Gui.click(frame, "Delete");
		// After Yes, Gone's row and record go, leaving 2 rows and 2 stored Movers.
		Gui.click(Gui.window("Delete Subjects"), "Yes");
		Gui.await(() -> model.getRowCount() == 2);
		assertEquals(2, ImportActionTest.subjects("Mover").size());

		// Expanding From puts its session row directly below it: 3 rows.
		doubleClick(row("From"));
		assertEquals(3, model.getRowCount());
		// The drag uses real mouse input. It moves from the session row to To's row in 41 steps,
		// 20 ms apart, at points offset by the table's place on screen.
		final Robot robot = new Robot();
		final Point at = table.getLocationOnScreen();
		final Rectangle session = table.getCellRect(row("From") + 1, 0, true), target = table.getCellRect(row("To"), 0, true);
		Gui.edt(() -> {
			table.setRowSelectionInterval(row("From") + 1, row("From") + 1);
			return null;
		});
		robot.mouseMove(at.x + 20, at.y + session.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int step = 0; step <= 40; step++) {
			robot.mouseMove(at.x + 20, at.y + session.y + 5 + (target.y - session.y) * step / 40);
			robot.delay(20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The moved session leaves To with 2 sessions, its own plus From's, and From with none.
		Gui.await(() -> tests(to) == 2);
		assertEquals(0, tests(from));
	}
}

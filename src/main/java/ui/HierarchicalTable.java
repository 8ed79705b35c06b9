/*
 * Table over a SubjectTableModel whose rows mix subjects and their sessions. Left double-clicks
 * either open a raw-data window for a session row or toggle a subject's sessions. A popup menu
 * offers two report exports that write the selected sessions to a chosen file. getSelectedTests()
 * supplies the session list to both the popup check and the exports.
 */
package ui;

import data.TestInfo;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DropMode;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import reports.AnalysisXMLReader;
import reports.Report;
import reports.Spreadsheet;

/**
 * The subjects table. A double-click shows or hides a subject's sessions, or opens a session's
 * raw data; the right-click menu exports the selected sessions; sessions can be dragged.
 */
public class HierarchicalTable extends JTable {
	private final SubjectTableModel model;

	public HierarchicalTable(final SubjectTableModel model, final TableColumnModel columns) {
		super(model, columns);
		this.model = model;
		// Dragging is on and drops land on a whole row, which is how session rows are dropped onto
		// a subject row.
		setDragEnabled(true);
		setDropMode(DropMode.ON);
		final JPopupMenu menu = new JPopupMenu();
		menu.add(new ExportAction("Export Analysis XML…", new AnalysisXMLReader()));
		menu.add(new ExportAction("Export Spreadsheet…", new Spreadsheet()));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				final int row = rowAtPoint(e.getPoint());
				// Ignores clicks that miss every row, single clicks, and clicks with any button
				// but the left one.
				if (row < 0 || e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e))
					return;
				// A session row opens its raw data in a new window; any other row is a subject row
				// and shows or hides its sessions.
				if (model.getRow(row) instanceof TestInfo) {
					final TestInfo test = (TestInfo) model.getRow(row);
					final JFrame frame = new JFrame("Raw Data: " + test.getSubject().getName() + ", session " + test.getSession());
					frame.add(new RawDataPanel(test));
					frame.pack();
					frame.setLocationRelativeTo(HierarchicalTable.this);
					frame.setVisible(true);
				} else
					model.toggle(row);
			}

			public void mousePressed(final MouseEvent e) {popup(e);}
			public void mouseReleased(final MouseEvent e) {popup(e);}

			// Checked on both press and release because platforms raise the popup trigger on
			// different ones. The menu only appears when the selection holds at least one session.
			private void popup(final MouseEvent e) {
				if (e.isPopupTrigger() && !getSelectedTests().isEmpty())
					menu.show(HierarchicalTable.this, e.getX(), e.getY());
			}
		});
	}

	/** The tests in the selected rows. */
	List<TestInfo> getSelectedTests() {
		// Subject rows in the selection are left out, so the list can be empty.
		final List<TestInfo> tests = new ArrayList<TestInfo>();
		for (final int row : getSelectedRows())
			if (model.getRow(row) instanceof TestInfo)
				tests.add((TestInfo) model.getRow(row));
		return tests;
	}

	/** Writes a report of the selected sessions to a file the user picks. */
	private class ExportAction extends AbstractAction {
		private final Report report;

		ExportAction(final String name, final Report report) {
			super(name);
			this.report = report;
		}

		public void actionPerformed(final ActionEvent e) {
			final JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(HierarchicalTable.this) != JFileChooser.APPROVE_OPTION)
				return;
			// The stream is closed whether the report succeeds or throws.
			try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
				// No per-test file names are given, so the map is empty.
				report.runReport(getSelectedTests(), Collections.<TestInfo, String>emptyMap(), out);
			} catch (final Exception ex) {
				new ExceptionDialog(ex, "Export to '" + chooser.getSelectedFile().getName() + "' failed.");
			}
		}
	}
}

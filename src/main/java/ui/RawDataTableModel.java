package ui;

import data.Response;
import data.TestInfo;
import data.TestPattern;

import java.util.EnumSet;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The ISIs of one block of a test: number, stimulus, and press times with response types. */
public class RawDataTableModel extends AbstractTableModel {
	private static final String[] COLUMNS = {"ISI", "Stimulus", "Responses"};
	private final TestInfo test;
	private final TestPattern pattern;
	private final List<EnumSet<Response.Type>> types;
	private int start, end;

	public RawDataTableModel(final TestInfo test, final int anticipatoryTime) {
		this.test = test;
		pattern = TestPattern.getForTest(test);
		types = test.getTypes(anticipatoryTime);
		// Opens on the last block.
		setBlock(pattern.blockCount() - 1);
	}

	/** Shows the block, numbered as the analysis list; a block out of range shows no rows. */
	public void setBlock(final int block) {
		final boolean known = block >= 0 && block < pattern.blockCount();
		start = known ? pattern.start(block) : 0;
		// Clipped to the recorded responses, so a short test shows only the ISIs that have data.
		end = known ? Math.min(pattern.end(block), types.size()) : 0;
		fireTableDataChanged();
	}

	/**
	 * Zero when fewer responses were recorded than the block's start.
	 */
	public int getRowCount() {return Math.max(0, end - start);}
	public int getColumnCount() {return COLUMNS.length;}
	public String getColumnName(final int column) {return COLUMNS[column];}

	public Object getValueAt(final int row, final int column) {
		final int isi = start + row;
		switch (column) {
		// ISIs are shown numbered from 1.
		case 0: return isi + 1;
		case 1: return pattern.isTarget(isi) ? "Target" : "Nontarget";
		default:
			final String times = test.getResponses().get(isi).toString();
			// The types are appended only when the ISI has any.
			return types.get(isi).isEmpty() ? times : (times + " " + types.get(isi)).trim();
		}
	}
}

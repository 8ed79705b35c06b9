/*
 * Shows a test's raw data table next to per-block summary statistics, with norms where they are
 * available. Radio buttons for the total, the halves and the quarters select a block, and the
 * chosen label is mapped to an analysis block index that drives both the table model and the
 * statistics grid on the right. Statistics come from Analysis.analyze over the test. Norms come
 * from Norms.getNorms for the subject's modality, format, age and sex, and if they cannot be read,
 * the norm column stays blank.
 */
package ui;

import data.Norms;
import data.TestInfo;
import data.TestPattern;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import reports.Analysis;

import util.MeanVariance;

public class RawDataPanel extends JPanel {
	private static final String[] blockLabels = {"T", "H1", "H2", "Q1", "Q2", "Q3", "Q4"};
	/**
	 * labelToBlock[i] is the analysis index for blockLabels[i]: "Q1".."Q4" map to 0..3, "H1"/"H2"
	 * to 4/5 and "T" to 6.
	 */
	private static final int[] labelToBlock = {6, 4, 5, 0, 1, 2, 3};

	private final List<Analysis> statList;
	private final RawDataTableModel rawDataTableModel;
	private final JPanel statsTop;
	/**
	 * This is null when reading the norms failed, and recalcStats then leaves the norm labels
	 * empty.
	 */
	private final Map<Norms, MeanVariance[]> norms;

	public RawDataPanel(final TestInfo test) {
		super(new BorderLayout());

		// A local variable is used so the final field is assigned exactly once after the
		// try/catch.
		Map<Norms, MeanVariance[]> norms;
		try {
			norms = Norms.getNorms(test.isVisual(), test.getFormat(), test.getAge(), test.getSubject().isMale());
		} catch (IOException e) {
			norms = null;
		}
		this.norms = norms;

		Box blocks = Box.createVerticalBox();
		ButtonGroup blocksGroup = new ButtonGroup();
		boolean firstBlock = true;
		int num_blocks = 0;
		statList = Analysis.analyze(test, 150);
		
		// Only the first statList.size() labels stay enabled: with 3 results, T, H1 and H2 are
		// enabled and Q1-Q4 are disabled, and with no list every button is disabled. num_blocks
		// ends as the smaller of the list size and 7.
		for (String label : blockLabels) {
			JRadioButton block = new JRadioButton(new AbstractAction(label) {
				// The action command is the action's name, which is the label.
				public void actionPerformed(ActionEvent e) { showBlock(test, e.getActionCommand()); }
			});
			blocks.add(block);
			blocksGroup.add(block);
			if (firstBlock) block.setSelected(true);
			firstBlock = false;
			
			// only enable blocks for which the analysis has results
			if (statList == null) block.setEnabled(false);
			else if (num_blocks != statList.size())
				num_blocks++;
			else
				block.setEnabled(false);
		}

		// create the data display, showing the test block
		rawDataTableModel = new RawDataTableModel(test, 150);
		JTable table = new JTable(rawDataTableModel);
		table.getTableHeader().setReorderingAllowed(false);
		// column widths and cell alignment
		DefaultTableCellRenderer rightAlign = new DefaultTableCellRenderer();
		rightAlign.setHorizontalAlignment(JLabel.RIGHT);
		DefaultTableCellRenderer centerAlign = new DefaultTableCellRenderer();
		centerAlign.setHorizontalAlignment(JLabel.CENTER);
		TableColumnModel colModel = table.getColumnModel();
		colModel.getColumn(0).setMaxWidth(40); colModel.getColumn(0).setPreferredWidth(40);
		colModel.getColumn(0).setCellRenderer(rightAlign);
		colModel.getColumn(1).setMaxWidth(80); colModel.getColumn(1).setPreferredWidth(80);
		colModel.getColumn(1).setCellRenderer(centerAlign);
		colModel.getColumn(2).setPreferredWidth(80);

		statsTop = new JPanel(new BorderLayout());
		// num_blocks - 1 is the last analysis index, matching the preselected T button: 7 results
		// give 6 (labelToBlock for "T"), and 3 results give 2, which is T in short format after
		// subtracting 4.
		recalcStats(num_blocks - 1);
		
		add(blocks, BorderLayout.WEST);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(statsTop, BorderLayout.EAST);
	}

	private void showBlock(TestInfo test, String block) {
		int b = 0;
		while (!blockLabels[b].equals(block)) b++;
		b = labelToBlock[b];
		// In short format the indexes move down by 4, giving T→2, H1→0 and H2→1.
		if (test.getFormat() == TestPattern.SHORT_FORMAT)
			b -= 4;
		rawDataTableModel.setBlock(b);
		// Drops the grid added by the previous recalcStats before the new one is built; revalidate
		// then lays out the replacement.
		statsTop.remove(0);
		recalcStats(b);
		statsTop.revalidate();
	}

	private void recalcStats(int block) {
		// Returns without adding a grid when there are no results or the index is outside the
		// list.
		if (statList == null || block < 0 || statList.size() <= block)
			return;
		
		Analysis analysis = statList.get(block);

		String normCorrectLabel = "", normVarianceLabel = "", normCommissionsLabel = "", normOmissionsLabel = "";
		if (norms != null) {
			normCorrectLabel = String.format("%.1f", norms.get(Norms.RESPONSE)[block].getMean());
			normVarianceLabel = String.format("%.1f", norms.get(Norms.VARIANCE)[block].getMean());

			// the norms are percentages of the block's targets/nontargets
			MeanVariance[] commissionNorms = norms.get(Norms.COMMISSION);
			// The norms are percentages, so for example a mean of 2.0 with 250 nontargets gives
			// 2.0 * 250 / 100 = 5.0 expected commissions.
			double normCommissions = commissionNorms[block].getMean() * analysis.getNontarget() / 100;
			normCommissionsLabel = String.format("%.1f", normCommissions);

			MeanVariance[] omissionNorms = norms.get(Norms.OMISSION);
			double normOmissions = omissionNorms[block].getMean() * analysis.getTarget() / 100;
			normOmissionsLabel = String.format("%.1f", normOmissions);
		}

		// Zero rows means any number of rows, in three columns: label, summary, norm. Empty labels
		// pad the header and the rows that have no norm.
		JPanel stats = new JPanel(new GridLayout(0, 3));
		stats.add(new JLabel());
		stats.add(new JLabel("Summary", JLabel.RIGHT));
		stats.add(new JLabel("Norms", JLabel.RIGHT));
		stats.add(new JLabel("RT:", JLabel.RIGHT));
		stats.add(new JLabel(String.format("%.1f", analysis.getCorrectResponse().getMean()), JLabel.RIGHT));
		stats.add(new JLabel(normCorrectLabel, JLabel.RIGHT));
		stats.add(new JLabel("Var:", JLabel.RIGHT));
		stats.add(new JLabel(String.format("%.1f", analysis.getCorrectResponse().getStddev()), JLabel.RIGHT));
		stats.add(new JLabel(normVarianceLabel, JLabel.RIGHT));
		stats.add(new JLabel("Comm:", JLabel.RIGHT));
		stats.add(new JLabel(Long.toString(analysis.getCommissionTimes().getResponseCount()), JLabel.RIGHT));
		stats.add(new JLabel(normCommissionsLabel, JLabel.RIGHT));
		stats.add(new JLabel("Om:", JLabel.RIGHT));
		stats.add(new JLabel(Integer.toString(analysis.getOmission()), JLabel.RIGHT));
		stats.add(new JLabel(normOmissionsLabel, JLabel.RIGHT));
		stats.add(new JLabel("Ant:", JLabel.RIGHT));
		stats.add(new JLabel(Integer.toString(analysis.getAnticipatoryNontarget() + analysis.getAnticipatoryTarget()), JLabel.RIGHT));
		stats.add(new JLabel());
		stats.add(new JLabel("Mult:", JLabel.RIGHT));
		stats.add(new JLabel(Integer.toString(analysis.getMultiple()), JLabel.RIGHT));
		stats.add(new JLabel());
		statsTop.add(stats, BorderLayout.NORTH);
	}
}

package reports;

import data.Response;
import data.TestInfo;
import data.TestPattern;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;

import util.MeanVariance;

/** The statistics of one block of a test, over the ISIs of the block that the test reached. */
public class Analysis {
	/** A block is usable when fewer than this share of its ISIs were interrupted or in error. */
	public static final double MAX_INTERRUPTED = 0.1;
	/** A block is valid when anticipatory responses are at most this share of its stimuli. */
	public static final double MAX_ANTICIPATORY = 0.1;
	private static final NormalDistribution NORMAL = new NormalDistribution();

	private final MeanVariance correctResponse = new MeanVariance(), commissionTimes = new MeanVariance(),
			postCommission = new MeanVariance();
	private int omission, target, nontarget, anticipatoryTarget, anticipatoryNontarget, multiple,
			correctNonresponse, interrupt, error;
	private final boolean usable, valid;

	private Analysis(final TestPattern pattern, final List<Response> responses, final List<EnumSet<Response.Type>> types, final int block) {
		final int start = pattern.start(block), end = pattern.end(block);
		// Stops at the last response, so a test that ended early is analyzed over the ISIs it
		// reached.
		for (int isi = start; isi < Math.min(end, responses.size()); isi++) {
			final EnumSet<Response.Type> t = types.get(isi);
			final int[] time = responses.get(isi).getTime();
			final boolean isTarget = pattern.isTarget(isi);
			// Interrupted, errored and anticipatory ISIs still count in the target and nontarget
			// totals that the rates divide by.
			if (isTarget) target++; else nontarget++;
			if (t.contains(Response.Type.MULTIPLE)) multiple++;
			// Each ISI lands in one tally only, with the same precedence as getTypes: interrupt,
			// error, anticipatory, omission, commission, then correct.
			if (t.contains(Response.Type.INTERRUPT)) interrupt++;
			else if (t.contains(Response.Type.ERROR)) error++;
			else if (t.contains(Response.Type.ANTICIPATORY)) {
				if (isTarget) anticipatoryTarget++; else anticipatoryNontarget++;
			} else if (t.contains(Response.Type.OMISSION)) omission++;
			else if (t.contains(Response.Type.COMMISSION)) commissionTimes.add(time[0]);
			else if (isTarget) {
				// Only the first press counts as the RT.
				correctResponse.add(time[0]);
				if (t.contains(Response.Type.POSTCOMMISSION)) postCommission.add(time[0]);
			} else correctNonresponse++;
		}
		final int size = end - start;
		// Shares are of the block's full size, not of the ISIs reached: a 162-ISI section stays
		// usable with 16 interrupted or in error, since 16 < 16.2.
		usable = responses.size() >= end && interrupt + error < MAX_INTERRUPTED * size;
		// Likewise a 162-ISI section stays valid with 16 anticipatory responses, since 16 <= 16.2.
		valid = anticipatoryTarget + anticipatoryNontarget <= MAX_ANTICIPATORY * size;
	}

	/** The analysis of each block, in block order: quarters, halves and the whole test, or halves and the whole test. */
	public static List<Analysis> analyze(final TestInfo test, final int anticipatoryTime) {
		final TestPattern pattern = TestPattern.getForTest(test);
		final List<EnumSet<Response.Type>> types = test.getTypes(anticipatoryTime);
		final List<Analysis> list = new ArrayList<Analysis>();
		for (int block = 0; block < pattern.blockCount(); block++)
			list.add(new Analysis(pattern, test.getResponses(), types, block));
		return list;
	}

	/** The rate moved in from 0 and 1 by 1/(2n). */
	private static double rate(final double count, final int n) {
		// Keeps z finite: with 36 targets all hit the rate is 1 - 1/72, not 1, whose inverse
		// normal is infinite.
		return Math.max(1. / (2 * n), Math.min(1 - 1. / (2 * n), count / n));
	}

	/**
	 * Hits are correct responses only; anticipatory presses on targets are in the target count but
	 * are not hits.
	 */
	private double zHit() {return NORMAL.inverseCumulativeProbability(rate(correctResponse.getResponseCount(), target));}
	private double zFalseAlarm() {return NORMAL.inverseCumulativeProbability(rate(commissionTimes.getResponseCount(), nontarget));}

	/** d', the z-score of the hit rate less that of the false-alarm rate. */
	public double getDPrime() {return zHit() - zFalseAlarm();}
	/** The likelihood ratio at the decision criterion. */
	public double getBeta() {return Math.exp((zFalseAlarm() * zFalseAlarm() - zHit() * zHit()) / 2);}

	/** The RTs of correct responses. */
	public MeanVariance getCorrectResponse() {return correctResponse;}
	/** The RTs of commissions. */
	public MeanVariance getCommissionTimes() {return commissionTimes;}
	/** The RTs of correct responses right after a commission. */
	public MeanVariance getPostCommission() {return postCommission;}
	public int getOmission() {return omission;}
	public int getTarget() {return target;}
	public int getNontarget() {return nontarget;}
	public int getAnticipatoryTarget() {return anticipatoryTarget;}
	public int getAnticipatoryNontarget() {return anticipatoryNontarget;}
	public int getMultiple() {return multiple;}
	public int getCorrectNonresponse() {return correctNonresponse;}
	public int getInterrupt() {return interrupt;}
	public int getError() {return error;}
	/** Every ISI of the block reached, and under a tenth of them interrupted or in error. */
	public boolean isUsable() {return usable;}
	/** Anticipatory responses at most a tenth of the block's stimuli. */
	public boolean isValid() {return valid;}
}

/*
 * Turns the per-block analyses of one test into readable findings: a validity verdict with its
 * reasons, whether the whole test is within normal limits, and notes where the two halves differ.
 * The constructor only stores the analyses and picks their group names. interpret() fills every
 * finding, so it must run before any getter is read. Within it, usability and anticipatory checks
 * come first, then each of five measures is scored against age-, sex-, modality- and
 * format-specific norms by zscore(). The whole test, H1 and H2 are taken as the last three
 * analyses.
 */
package reports;

import data.Norms;
import data.TestInfo;
import data.TestPattern;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.MeanVariance;

/** Reads a test's analysis: its validity, its comparison to the norms, and patterns between its halves. */
public class Interpretation {
	/** A whole-test z-score below this is not within normal limits. */
	public static final double NORMAL_LIMIT = -1.5;
	/** H1 and H2 z-scores further apart than this make a pattern note. */
	public static final double PATTERN_DIFFERENCE = 1;
	/**
	 * Parallel to MEASURE_NAMES: index m picks both the norm table and the label for the same
	 * measure, so the two arrays must keep the same order and length.
	 */
	private static final Norms[] MEASURES = {Norms.VARIANCE, Norms.RESPONSE, Norms.DPRIME, Norms.COMMISSION, Norms.OMISSION};
	private static final String[] MEASURE_NAMES = {"RT variability", "Response time", "D prime", "Commission errors", "Omission errors"};

	/** A validity result: the word that leads its notes, and its color. */
	public enum Validity {
		VALID("Valid", "green"), QUESTIONABLE("Questionable", "yellow"), INVALID("Invalid", "red");
		public final String lead, color;
		private Validity(final String lead, final String color) {this.lead = lead; this.color = color;}
	}

	/** A rule the test failed, with the validity it leads to. */
	public static class ValidityNote {
		public final Validity validity;
		public final String note;
		ValidityNote(final Validity validity, final String note) {this.validity = validity; this.note = note;}
	}

	/**
	 * Filled once by interpret(); the getters below only read these fields.
	 */
	private final TestInfo test;
	private final Analysis[] analysis;
	private final String[] groupNames;
	private Validity validity;
	private boolean normal;
	private final List<ValidityNote> validityNotes = new ArrayList<ValidityNote>();
	private final List<String> normNotes = new ArrayList<String>(), patternNotes = new ArrayList<String>();

	/**
	 * The group names are the last analysis.length entries of AnalysisXMLReader.allGroups, so
	 * analysis[i] is labelled by the name at the same offset from the end.
	 */
	public Interpretation(final TestInfo test, final Analysis[] analysis) {
		this.test = test;
		this.analysis = analysis;
		groupNames = new String[analysis.length];
		System.arraycopy(AnalysisXMLReader.allGroups, AnalysisXMLReader.allGroups.length - analysis.length, groupNames, 0, analysis.length);
	}

	/** The test's data covers its whole pattern. */
	public static boolean isUsable(final TestInfo test) {
		return test.getResponses().size() >= TestPattern.getForTest(test).size();
	}

	/**
	 * Resolves the test's pattern once, for the ISI counts used in the INVALID notes.
	 */
	public void interpret() {
		final TestPattern pattern = TestPattern.getForTest(test);
		boolean usable = isUsable(test), valid = true;
		for (int i = 0; i < analysis.length; i++) {
			final Analysis a = analysis[i];
			if (!a.isUsable()) {
				usable = false;
				validityNotes.add(new ValidityNote(Validity.INVALID, String.format(
						"%s reached %d of its %d ISIs, with %d user interrupts and %d hardware errors.", groupNames[i],
						a.getTarget() + a.getNontarget(), pattern.end(i) - pattern.start(i), a.getInterrupt(), a.getError())));
			}
			if (!a.isValid()) {
				valid = false;
				validityNotes.add(new ValidityNote(Validity.QUESTIONABLE, String.format("%s has %d anticipatory responses.",
						groupNames[i], a.getAnticipatoryTarget() + a.getAnticipatoryNontarget())));
			}
		}
		// Unusable outranks questionable: one unusable block makes the test INVALID even if it
		// also has anticipatory notes.
		validity = !usable ? Validity.INVALID : valid ? Validity.VALID : Validity.QUESTIONABLE;

		final Map<Norms, MeanVariance[]> norms;
		try {
			norms = Norms.getNorms(test.isVisual(), test.getFormat(), test.getAge(), test.getSubject().isMale());
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		// The whole test is the last analysis, with H1 and H2 just before it; with 5 analyses, h1
		// = 2, h2 = 3, whole = 4.
		final int whole = analysis.length - 1, h1 = analysis.length - 3, h2 = analysis.length - 2;
		normal = true;
		for (int m = 0; m < MEASURES.length; m++) {
			final double z = zscore(norms, m, whole);
			// Only the whole-test score decides normality; a score of exactly -1.5 still counts as
			// normal.
			if (z < NORMAL_LIMIT) {
				normal = false;
				normNotes.add(String.format("%s is not within normal limits (z = %.2f).", MEASURE_NAMES[m], z));
			}
			final double z1 = zscore(norms, m, h1), z2 = zscore(norms, m, h2);
			// With z1 = -0.4 and z2 = -1.8 the gap is 1.4 > 1, and since z1 < z2 is false the note
			// says the second half was worse.
			if (Math.abs(z1 - z2) > PATTERN_DIFFERENCE)
				patternNotes.add(String.format("%s was worse in the %s half (z = %.2f in H1, %.2f in H2).",
						MEASURE_NAMES[m], z1 < z2 ? "first" : "second", z1, z2));
		}
	}

	/** The z-score of a measure in a block, signed so that below zero is worse than the norm. */
	private double zscore(final Map<Norms, MeanVariance[]> norms, final int measure, final int block) {
		final Analysis a = analysis[block];
		final double raw;
		switch (MEASURES[measure]) {
		case VARIANCE: raw = a.getCorrectResponse().getStddev(); break;
		case RESPONSE: raw = a.getCorrectResponse().getMean(); break;
		case DPRIME: raw = a.getDPrime(); break;
		// Commission and omission are percentages of the nontarget and target ISIs of that block.
		case COMMISSION: raw = 100. * a.getCommissionTimes().getResponseCount() / a.getNontarget(); break;
		default: raw = 100. * a.getOmission() / a.getTarget();
		}
		final MeanVariance norm = norms.get(MEASURES[measure])[block];
		// For time, variability and error measures a higher raw value is worse, so mean minus raw
		// is negative when worse; D prime is flipped because higher is better. Response mean 400,
		// stddev 50, raw 475 gives (400 - 475) / 50 = -1.5.
		return (norm.getMean() - raw) / norm.getStddev() * (MEASURES[measure] == Norms.DPRIME ? -1 : 1);
	}

	public String getValidity() {return validity.lead;}
	public String getValidityColor() {return validity.color;}
	public List<ValidityNote> getValidityNotes() {return validityNotes;}
	public String getNormal() {return normal ? "Within Normal Limits" : "Not Within Normal Limits";}
	public String getNormalColor() {return normal ? "green" : "red";}
	public List<String> getNormNotes() {return normNotes;}
	public List<String> getPatternNotes() {return patternNotes;}

	public String getSummary() {
		return "The test is " + validity.lead.toLowerCase() + ", and its results are " + getNormal().toLowerCase() + ".";
	}
}

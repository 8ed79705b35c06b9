package data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import util.MeanVariance;

/**
 * The normative measures. RESPONSE is the mean RT and VARIANCE the RT standard deviation, in ms;
 * DPRIME is d'; COMMISSION and OMISSION are percentages of nontargets and targets.
 */
public enum Norms {
	RESPONSE, VARIANCE, DPRIME, COMMISSION, OMISSION;

	/** Columns of norms.csv before the mean and standard deviation of each group. */
	private static final int TYPE = 0, AGE_FROM = 1, AGE_TO = 2, GENDER = 3, MEASURE = 4, GROUPS = 5;

	/**
	 * The norms of the test type, age and gender, one per block of the format's analysis list
	 * (Q1..Q4, H1, H2, T, or H1, H2, T).
	 */
	public static Map<Norms, MeanVariance[]> getNorms(final boolean visual, final int format, final double age, final boolean male) throws IOException {
		final int blocks = TestPattern.getForFormat(format).blockCount();
		final Map<Norms, MeanVariance[]> norms = new EnumMap<Norms, MeanVariance[]>(Norms.class);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Norms.class.getResourceAsStream("norms.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				final String[] f = line.split(",");
				// Age ranges are half-open, from inclusive and to exclusive, so a subject on a
				// boundary matches only the upper row.
				if (line.startsWith("#") || !f[TYPE].equals(visual ? "V" : "A") || !f[GENDER].equals(male ? "M" : "F")
						|| age < Double.parseDouble(f[AGE_FROM]) || age >= Double.parseDouble(f[AGE_TO]))
					continue;
				// Each group takes two columns, mean then standard deviation; e.g. 19 columns give
				// (19 - 5) / 2 = 7 groups.
				final int groups = (f.length - GROUPS) / 2;
				final MeanVariance[] values = new MeanVariance[blocks];
				// a short format takes the last groups: H1, H2 and T
				for (int i = 0; i < blocks; i++) {
					// Reads from the end: with 7 groups and 3 blocks, block 0 reads group 4 at
					// column 5 + 2 * 4 = 13.
					final int g = GROUPS + 2 * (groups - blocks + i);
					values[i] = new MeanVariance(Double.parseDouble(f[g]), Double.parseDouble(f[g + 1]));
				}
				norms.put(valueOf(f[MEASURE]), values);
			}
		}
		// Every measure must have matched a row, or the lookup fails here rather than when a
		// measure is read.
		if (norms.size() < values().length)
			throw new IOException(String.format("No norms for a %s test of a %s aged %.1f years",
					visual ? "visual" : "auditory", male ? "male" : "female", age));
		return norms;
	}
}

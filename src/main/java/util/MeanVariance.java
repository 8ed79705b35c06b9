package util;

/** A running count, mean and variance of the values added. */
public class MeanVariance {
	private long count;
	private double mean, sumSquares;

	public MeanVariance() {}

	/** A norm with the given mean and standard deviation, held as one value of that spread. */
	public MeanVariance(final double mean, final double stddev) {
		count = 1;
		this.mean = mean;
		// With a count of 1, getVariance returns stddev squared. Values added later are weighed
		// against this single pseudo-value.
		sumSquares = stddev * stddev;
	}

	public void add(final double value) {
		count++;
		final double delta = value - mean;
		mean += delta / count;
		// This is Welford's update: the old delta times the distance to the new mean. It avoids
		// the cancellation of summing raw squares.
		sumSquares += delta * (value - mean);
	}

	public long getResponseCount() {return count;}
	public double getMean() {return count == 0 ? Double.NaN : mean;}
	/**
	 * This is the population variance, divided by count. For example, 1 and 3 give mean 2 and
	 * variance 1.
	 */
	public double getVariance() {return count == 0 ? Double.NaN : sumSquares / count;}
	public double getStddev() {return Math.sqrt(getVariance());}
}

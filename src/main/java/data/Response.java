package data;

/** What happened in one ISI: the press times, or a user interrupt or hardware error. */
public class Response {
	/** How a response departs from a correct response or correct nonresponse. */
	public enum Type {OMISSION, COMMISSION, ANTICIPATORY, MULTIPLE, POSTCOMMISSION, INTERRUPT, ERROR}

	private final int[] time;
	private final boolean interrupt, error;

	public Response(final int[] time, final boolean interrupt, final boolean error) {
		this.time = time;
		this.interrupt = interrupt;
		this.error = error;
	}

	/** Reads a data line: press times separated by spaces, "I" for an interrupt, "E" for an error. */
	public static Response parse(final String line) {
		final String text = line.trim();
		if (text.equals("I") || text.equals("E"))
			return new Response(new int[0], text.equals("I"), text.equals("E"));
		// Splitting an empty string would give one empty word that parseInt rejects, so a blank
		// line is read as no presses.
		final String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
		final int[] time = new int[words.length];
		for (int i = 0; i < words.length; i++)
			time[i] = Integer.parseInt(words[i]);
		return new Response(time, false, false);
	}

	/** The press times in ms from stimulus onset, in order. */
	public int[] getTime() {return time;}
	public boolean isInterrupt() {return interrupt;}
	public boolean isError() {return error;}

	/** The data line that {@link #parse} reads back. */
	public String toString() {
		// If both flags are set, the interrupt wins.
		if (interrupt || error)
			return interrupt ? "I" : "E";
		final StringBuilder line = new StringBuilder();
		for (final int t : time)
			line.append(line.length() > 0 ? " " : "").append(t);
		return line.toString();
	}
}

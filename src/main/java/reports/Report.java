package reports;

import data.TestInfo;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

/** A report on a set of tests, written to a stream. */
public interface Report {
	/** Writes the report; names may give a file name for each test. */
	void runReport(Collection<TestInfo> tests, Map<TestInfo, String> names, OutputStream output) throws Exception;

	/** Presses earlier than this many ms after the stimulus count as anticipatory. */
	void setAnticipatoryTime(int time);

	void setFlag(String flag);
}

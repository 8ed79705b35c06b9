/*
 * Extends a session with the test's settings, medications and one response per ISI reached, and
 * turns those responses into per-ISI error types using the target pattern picked by the test's
 * format. The response list round-trips through a newline-separated text made of each Response's
 * data line.
 */
package data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** A test session: its settings, medications and responses. */
public class TestInfo extends SessionInfo {
	private int session, format, isi, onTime, offTime;
	private String tester, version, serial, comments;
	private boolean visual;
	private List<Medication> medications = new ArrayList<Medication>();
	private List<Response> responses = new ArrayList<Response>();

	public int getSession() {return session;}
	public void setSession(final int session) {this.session = session;}
	public String getTester() {return tester;}
	public void setTester(final String tester) {this.tester = tester;}
	public String getVersion() {return version;}
	public void setVersion(final String version) {this.version = version;}
	public String getSerial() {return serial;}
	public void setSerial(final String serial) {this.serial = serial;}
	public String getComments() {return comments;}
	public void setComments(final String comments) {this.comments = comments;}
	public boolean isVisual() {return visual;}
	public void setVisual(final boolean visual) {this.visual = visual;}
	public int getFormat() {return format;}
	public void setFormat(final int format) {this.format = format;}
	public int getIsi() {return isi;}
	public void setIsi(final int isi) {this.isi = isi;}
	public int getOnTime() {return onTime;}
	public void setOnTime(final int onTime) {this.onTime = onTime;}
	public int getOffTime() {return offTime;}
	public void setOffTime(final int offTime) {this.offTime = offTime;}
	public List<Medication> getMedications() {return medications;}
	public void setMedications(final List<Medication> medications) {this.medications = medications;}
	public List<Response> getResponses() {return responses;}

	/** The responses as stored: one data line per ISI. */
	@SuppressWarnings("unused")
	private String getResponseData() {
		final StringBuilder data = new StringBuilder();
		for (final Response r : responses)
			data.append(r).append('\n');
		return data.toString();
	}

	@SuppressWarnings("unused")
	private void setResponseData(final String data) {
		responses = new ArrayList<Response>();
		// The -1 limit keeps trailing empty pieces, so empty lines for ISIs with no press survive;
		// e.g. "350\n\nI\n" gives "350", "", "I" and a final "", which the removal below drops,
		// and an empty string leaves no responses.
		for (final String line : data.split("\n", -1))
			responses.add(Response.parse(line));
		// the split leaves an empty piece after the last line's newline
		responses.remove(responses.size() - 1);
	}

	/** The subject's age in years on the test date. */
	public double getAge() {
		// Needs both the subject's birth date and the test date set; a year here is 365.25 days.
		return SubjectInfo.age(getSubject().getBirthDate(), getDate());
	}

	/** Classifies each ISI's response, in a new list of one set per ISI with data. */
	public List<EnumSet<Response.Type>> getTypes(final int anticipatoryTime) {
		final TestPattern pattern = TestPattern.getForTest(this);
		final List<EnumSet<Response.Type>> types = new ArrayList<EnumSet<Response.Type>>();
		// Whether the previous ISI was classed as a commission; each ISI overwrites it, so an
		// interrupt, error or anticipatory ISI in between ends the post-commission window.
		boolean commission = false;
		for (int isi = 0; isi < responses.size(); isi++) {
			final Response r = responses.get(isi);
			final int[] time = r.getTime();
			final EnumSet<Response.Type> t = EnumSet.noneOf(Response.Type.class);
			// The checks run in priority order, so an ISI gets at most one of these types; e.g.
			// with anticipatoryTime 150 a first press at 120 is anticipatory even on a target, and
			// a correct target press gets an empty set.
			if (r.isInterrupt())
				t.add(Response.Type.INTERRUPT);
			else if (r.isError())
				t.add(Response.Type.ERROR);
			else if (time.length > 0 && time[0] < anticipatoryTime)
				t.add(Response.Type.ANTICIPATORY);
			else if (pattern.isTarget(isi)) {
				if (time.length == 0)
					t.add(Response.Type.OMISSION);
				else if (commission)
					t.add(Response.Type.POSTCOMMISSION);
			} else if (time.length > 0)
				t.add(Response.Type.COMMISSION);
			// Added on top of the other types: two presses after a nontarget give COMMISSION and
			// MULTIPLE.
			if (time.length > 1)
				t.add(Response.Type.MULTIPLE);
			commission = t.contains(Response.Type.COMMISSION);
			types.add(t);
		}
		return types;
	}
}

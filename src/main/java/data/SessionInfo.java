/*
 * Holds one session's record id, owning subject, date and the custom field values keyed by field
 * name.
 */
package data;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** One session of a subject, with its date and custom fields. */
public class SessionInfo {
	private long id;
	private SubjectInfo subject;
	private Calendar date;
	/**
	 * Starts as an empty map, so a reader can put values straight away, as the test file reader
	 * does with weight and height; setCustomFields replaces the whole map.
	 */
	private Map<String, String> customFields = new HashMap<String, String>();

	public long getId() {return id;}
	public void setId(final long id) {this.id = id;}
	public SubjectInfo getSubject() {return subject;}
	public void setSubject(final SubjectInfo subject) {this.subject = subject;}
	public Calendar getDate() {return date;}
	public void setDate(final Calendar date) {this.date = date;}
	public Map<String, String> getCustomFields() {return customFields;}
	public void setCustomFields(final Map<String, String> customFields) {this.customFields = customFields;}
}

package data;

import com.jgoodies.common.bean.Bean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** A test subject: number, name, birth date, gender, group and custom fields, as bound properties. */
public class SubjectInfo extends Bean {
	/**
	 * A year of 365.25 days, so leap days average out over long spans.
	 */
	private static final double MILLIS_PER_YEAR = 365.25 * 24 * 60 * 60 * 1000;
	private long id;
	private Integer subject;
	private String firstName, middleName, lastName, group;
	private Calendar birthDate;
	private boolean male;
	private Map<String, String> customFields = new HashMap<String, String>();

	/** The age in years at the given time of someone born on the birth date. */
	public static double age(final Calendar birthDate, final Calendar at) {
		// Measured in elapsed milliseconds; negative when the given time precedes the birth date.
		return (at.getTimeInMillis() - birthDate.getTimeInMillis()) / MILLIS_PER_YEAR;
	}

	/** The age in whole years and months, e.g. "34 years 10 months". */
	public static String ageString(final double years) {
		// Floored before splitting, e.g. 34.9 years is 418.8 months, so 418, shown as 34 years 10
		// months.
		final int months = (int) Math.floor(years * 12);
		return months / 12 + " years " + months % 12 + " months";
	}

	public long getId() {return id;}
	public void setId(final long id) {this.id = id;}
	public Integer getSubject() {return subject;}
	public void setSubject(final Integer subject) {firePropertyChange("subject", this.subject, this.subject = subject);}
	public String getFirstName() {return firstName;}
	public void setFirstName(final String firstName) {firePropertyChange("firstName", this.firstName, this.firstName = firstName);}
	public String getMiddleName() {return middleName;}
	public void setMiddleName(final String middleName) {firePropertyChange("middleName", this.middleName, this.middleName = middleName);}
	public String getLastName() {return lastName;}
	public void setLastName(final String lastName) {firePropertyChange("lastName", this.lastName, this.lastName = lastName);}
	public Calendar getBirthDate() {return birthDate;}
	public void setBirthDate(final Calendar birthDate) {firePropertyChange("birthDate", this.birthDate, this.birthDate = birthDate);}
	public boolean isMale() {return male;}
	public void setMale(final boolean male) {firePropertyChange("male", this.male, this.male = male);}
	public String getGroup() {return group;}
	public void setGroup(final String group) {firePropertyChange("group", this.group, this.group = group);}
	public Map<String, String> getCustomFields() {return customFields;}
	/**
	 * The change event compares old and new with equals, so swapping in an equal map fires
	 * nothing.
	 */
	public void setCustomFields(final Map<String, String> customFields) {firePropertyChange("customFields", this.customFields, this.customFields = customFields);}

	/** The first, middle and last names, separated by spaces. */
	public String getName() {
		final StringBuilder name = new StringBuilder();
		for (final String part : new String[] {firstName, middleName, lastName})
			if (part != null && part.length() > 0)
				name.append(name.length() > 0 ? " " : "").append(part);
		return name.toString();
	}

	/**
	 * Splits a full name: the first word is the first name, the last word the last name and the
	 * words between them the middle name. A single word is the last name.
	 */
	public void setName(final String name) {
		final String old = getName();
		final String[] words = name == null ? new String[0] : name.trim().split("\\s+");
		// Trimming and splitting a blank name yields one empty word, counted here as no words.
		final int n = words.length == 1 && words[0].isEmpty() ? 0 : words.length;
		// E.g. "Ann Marie Lee Smith" gives first Ann, middle "Marie Lee" and last Smith; "Smith"
		// alone gives only the last name.
		firstName = n > 1 ? words[0] : null;
		middleName = n > 2 ? String.join(" ", java.util.Arrays.copyOfRange(words, 1, n - 1)) : null;
		lastName = n > 0 ? words[n - 1] : null;
		// The parts are assigned directly, so only a "name" event fires, none for firstName,
		// middleName or lastName.
		firePropertyChange("name", old, getName());
	}
}

package file;

import data.FieldDef;
import data.Medication;
import data.Response;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a test file, the program's own plain UTF-8 text format.
 * <p>
 * Header lines <code>key=value</code> come first, up to a line <code>data</code>: subject (the
 * subject number), name (the full name), birthdate (yyyy-MM-dd), gender (M or F), date (the test's
 * yyyy-MM-dd HH:mm), session (its number), type (V visual, A auditory), format, isi, on and off
 * (the stimulus times in ms), tester, version and serial are required; comments, weight, height
 * and up to three <code>medication=name;dosage;interval;challenge</code> lines (challenge yes or
 * no) may follow.
 * <p>
 * Then comes one line per ISI reached, in order: the press times in ms from stimulus onset,
 * separated by spaces; an empty line for no press; <code>I</code> for a user interrupt;
 * <code>E</code> for a hardware error; <code>A</code> for a press too early for its time to have
 * been kept, read as a press 1 ms before the anticipatory time.
 */
public class Tova7File {
	private static final String[] REQUIRED = {"subject", "name", "birthdate", "gender", "date", "session", "type",
			"format", "isi", "on", "off", "tester", "version", "serial"};
	/**
	 * Static and shared: useAnticipatoryTime changes it for every file read afterward.
	 */
	private static int anticipatoryTime = 150;
	private final TestInfo test = new TestInfo();

	/** Reads the file; the weight and height go into the custom fields of those definitions, when given. */
	public Tova7File(final InputStream input, final FieldDef weightField, final FieldDef heightField) throws IOException {
		final BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		final Map<String, String> header = new HashMap<String, String>();
		int lineNumber = 0;
		String line;
		// Without a data line the header runs to the end of input and the test has no responses.
		while ((line = in.readLine()) != null && !line.equals("data")) {
			lineNumber++;
			final int eq = line.indexOf('=');
			if (eq < 0)
				throw new IOException("Line " + lineNumber + " is not key=value: " + line);
			// Only the first '=' splits, so a value may itself hold '='. A repeated key keeps its
			// last value.
			final String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
			// Medications collect in a list, so the key may repeat.
			if (key.equals("medication"))
				test.getMedications().add(medication(value));
			else
				header.put(key, value);
		}
		// Counts the data line so later messages give the file's own line numbers.
		lineNumber++; // the data line
		for (final String key : REQUIRED)
			if (!header.containsKey(key))
				throw new IOException("The key '" + key + "' is missing");

		final SubjectInfo subject = new SubjectInfo();
		subject.setSubject(number(header, "subject"));
		subject.setName(header.get("name"));
		subject.setBirthDate(date(header, "birthdate", "yyyy-MM-dd"));
		// Any gender other than M, in either case, is read as female.
		subject.setMale(header.get("gender").equalsIgnoreCase("M"));
		test.setSubject(subject);
		test.setDate(date(header, "date", "yyyy-MM-dd HH:mm"));
		test.setSession(number(header, "session"));
		// Any type other than V is read as auditory.
		test.setVisual(header.get("type").equalsIgnoreCase("V"));
		test.setFormat(number(header, "format"));
		test.setIsi(number(header, "isi"));
		test.setOnTime(number(header, "on"));
		test.setOffTime(number(header, "off"));
		test.setTester(header.get("tester"));
		test.setVersion(header.get("version"));
		test.setSerial(header.get("serial"));
		test.setComments(header.get("comments"));
		if (weightField != null && header.containsKey("weight"))
			test.getCustomFields().put(weightField.getName(), header.get("weight"));
		if (heightField != null && header.containsKey("height"))
			test.getCustomFields().put(heightField.getName(), header.get("height"));

		// The format must be set first: it picks the pattern and so the limit of 4 * 162 = 648 or
		// 2 * 162 = 324 ISIs.
		final int size = TestPattern.getForTest(test).size();
		while ((line = in.readLine()) != null) {
			lineNumber++;
			// Checked before adding, so a file may stop short of the test's ISIs but never exceed
			// them.
			if (test.getResponses().size() == size)
				throw new IOException("Line " + lineNumber + " is past the test's " + size + " ISIs");
			try {
				// An A line becomes a press 1 ms under the threshold, e.g. 149 ms with the default
				// 150, so getTypes marks it anticipatory.
				test.getResponses().add(line.trim().equals("A")
						? new Response(new int[] {anticipatoryTime - 1}, false, false) : Response.parse(line));
			} catch (final NumberFormatException e) {
				throw new IOException("Line " + lineNumber + " is not a data line: " + line);
			}
		}
	}

	/** Sets the anticipatory time, in ms, that later files read an A line with. */
	public static void useAnticipatoryTime(final int ms) {
		anticipatoryTime = ms;
	}

	/** The test read, with a new subject. */
	public TestInfo getTestInfo() {
		return test;
	}

	private static int number(final Map<String, String> header, final String key) throws IOException {
		try {
			// A missing optional key gives null, which parseInt also rejects with
			// NumberFormatException.
			return Integer.parseInt(header.get(key));
		} catch (final NumberFormatException e) {
			throw new IOException("The key '" + key + "' is not a number: " + header.get(key));
		}
	}

	private static Calendar date(final Map<String, String> header, final String key, final String pattern) throws IOException {
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Not lenient, so an out-of-range day or month fails instead of rolling over.
		format.setLenient(false);
		try {
			// The calendar takes the default time zone and locale.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(header.get(key)));
			return calendar;
		} catch (final ParseException e) {
			throw new IOException("The key '" + key + "' is not a date of the form " + pattern + ": " + header.get(key));
		}
	}

	private static Medication medication(final String value) throws IOException {
		// Exactly four fields; split drops trailing empty ones, so "a;1;2;" gives three and is
		// rejected.
		final String[] f = value.split(";");
		if (f.length != 4)
			throw new IOException("The medication '" + value + "' is not name;dosage;interval;challenge");
		final Medication m = new Medication();
		m.setName(f[0].trim());
		try {
			m.setDosage(Double.parseDouble(f[1]));
			m.setInterval(Double.parseDouble(f[2]));
		} catch (final NumberFormatException e) {
			throw new IOException("The medication '" + value + "' has a dosage or interval that is not a number");
		}
		// Anything but yes, in either case, means no challenge.
		m.setChallenge(f[3].trim().equalsIgnoreCase("yes"));
		return m;
	}
}

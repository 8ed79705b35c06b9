/*
 * Tests Tova7File on a key=value header followed by a "data" marker and one line per ISI: a full
 * example file, each kind of data line, and the exact wording of its errors.
 */
package file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import data.FieldDef;
import data.Response;
import data.TestInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Tova7FileTest {
	static final String HEADER = "subject=7\nname=Ann Lee\nbirthdate=2001-02-03\ngender=M\ndate=2024-05-06 07:08\nsession=2\n"
			+ "type=A\nformat=6\nisi=2000\non=100\noff=1900\ntester=T\nversion=7\nserial=S\n";

	static TestInfo read(final String text) throws IOException {
		return new Tova7File(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null, null).getTestInfo();
	}

	@Test
	void readsTheExample() throws IOException {
		// Passing a FieldDef for Weight is what brings that key's value into getCustomFields.
		final TestInfo test = new Tova7File(new FileInputStream("examples/jane-doe.txt"), new FieldDef("Weight"), null).getTestInfo();
		assertEquals("Jane Q Doe", test.getSubject().getName());
		assertEquals(101, test.getSubject().getSubject());
		assertFalse(test.getSubject().isMale());
		assertEquals(new GregorianCalendar(1990, Calendar.MARCH, 15), test.getSubject().getBirthDate());
		assertEquals(new GregorianCalendar(2025, Calendar.FEBRUARY, 10, 9, 30), test.getDate());
		assertTrue(test.isVisual());
		assertEquals(648, test.getResponses().size());
		assertEquals(Map.of("Weight", "61"), test.getCustomFields());
		assertEquals("Methylphenidate", test.getMedications().get(0).getName());
		assertEquals(3, test.getMedications().get(0).getInterval());
	}

	@Test
	void readsDataLines() throws IOException {
		// The anticipatory time is set through a static method, so the default of 150 is put back
		// straight after the read.
		Tova7File.useAnticipatoryTime(200);
		final TestInfo test = read(HEADER + "data\nA\nI\nE\n\n312 500\n");
		Tova7File.useAnticipatoryTime(150);
		final Response[] r = test.getResponses().toArray(new Response[0]);
		assertEquals(5, r.length);
		// With the anticipatory time at 200, the line "A" becomes a single time of 199, one below
		// that limit.
		assertArrayEquals(new int[] {199}, r[0].getTime());
		assertTrue(r[1].isInterrupt());
		assertTrue(r[2].isError());
		// An empty line is an ISI with no response, held as an empty time array.
		assertArrayEquals(new int[0], r[3].getTime());
		// Space-separated numbers give several times for one ISI.
		assertArrayEquals(new int[] {312, 500}, r[4].getTime());
		// gender=M and type=A in HEADER give a male subject and a test that is not visual.
		assertTrue(test.getSubject().isMale());
		assertFalse(test.isVisual());
	}

	@Test
	void namesWhatIsWrong() throws IOException {
		// A missing required key is reported by name.
		assertEquals("The key 'birthdate' is missing",
				assertThrows(IOException.class, () -> read(HEADER.replace("birthdate=2001-02-03\n", "") + "data\n")).getMessage());
		// A value that is not a number names its key in the message.
		assertTrue(assertThrows(IOException.class, () -> read(HEADER.replace("session=2", "session=two")))
				.getMessage().contains("'session'"));
		assertEquals("Line 16 is not a data line: 3x",
				assertThrows(IOException.class, () -> read(HEADER + "data\n3x\n")).getMessage());
		final String full = HEADER + "data\n" + "\n".repeat(324);
		assertEquals(324, read(full).getResponses().size());
		assertEquals("Line 340 is past the test's 324 ISIs", assertThrows(IOException.class, () -> read(full + "\n")).getMessage());
	}
}

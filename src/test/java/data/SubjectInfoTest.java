/*
 * Tests how SubjectInfo splits a full name into first, middle and last parts and joins them back,
 * and checks that a second Prefs instance reads back the values a first one set.
 */
package data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SubjectInfoTest {
	@Test
	void splitsAndJoinsNames() {
		final SubjectInfo s = new SubjectInfo();
		// Leading, trailing and doubled spaces are dropped, and the three words fill first, middle
		// and last in that order.
		s.setName(" Jane  Q Doe ");
		assertArrayEquals(new String[] {"Jane", "Q", "Doe"}, new String[] {s.getFirstName(), s.getMiddleName(), s.getLastName()});
		assertEquals("Jane Q Doe", s.getName());
		// A single word fills only the last name.
		s.setName("Doe");
		assertNull(s.getFirstName());
		assertNull(s.getMiddleName());
		assertEquals("Doe", s.getName());
		s.setName("Jane Doe");
		assertNull(s.getMiddleName());
		assertEquals("Jane Doe", s.getName());
		// 34.9 years is 34 years and 0.9 × 12 = 10.8 months, shown as 10.
		assertEquals("34 years 10 months", SubjectInfo.ageString(34.9));
	}

	@Test
	void keepsPreferencesAcrossAReload() {
		final Prefs prefs = new Prefs();
		prefs.setLaunchOption(Prefs.LaunchOption.PTE);
		prefs.setUseBootCD(true);
		prefs.setSubjectColumns(new String[] {"lastName", "subject"});
		// A new instance sees the values, so Prefs stores them outside the object.
		final Prefs reloaded = new Prefs();
		assertEquals(Prefs.LaunchOption.PTE, reloaded.getLaunchOption());
		assertEquals(Boolean.TRUE, reloaded.getUseBootCD());
		assertArrayEquals(new String[] {"lastName", "subject"}, reloaded.getSubjectColumns());
		reloaded.setSubjectColumns(new String[] {"subject", "lastName", "firstName", "middleName", "birthDate", "male"});
	}
}

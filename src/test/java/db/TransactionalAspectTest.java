/*
 * Checks that a @Transactional method commits its save when it returns, rolls it back when it
 * throws, and that nested @Transactional calls share one transaction.
 */
package db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import data.SubjectInfo;

import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.Test;

class TransactionalAspectTest {
	@Transactional
	void save(final String name, final boolean fail) {
		final SubjectInfo s = new SubjectInfo();
		s.setName(name);
		TransactionalAspect.getCurrentSession().save(s);
		if (fail)
			throw new IllegalStateException(name);
	}

	@Transactional
	void saveBoth(final String first, final String second) {
		save(first, false);
		save(second, true);
	}

	/**
	 * Looks up by lastName because setName with one word stores that word as the last name.
	 */
	static int stored(final String name) {
		return TransactionalAspect.query(SubjectInfo.class, Restrictions.eq("lastName", name)).size();
	}

	@Test
	void commitsRollsBackAndJoins() {
		save("Committed", false);
		assertEquals(1, stored("Committed"));
		// The exception still reaches the caller after the rollback.
		assertThrows(IllegalStateException.class, () -> save("RolledBack", true));
		assertEquals(0, stored("RolledBack"));
		// the inner calls join the outer transaction, so the first save is rolled back too
		assertThrows(IllegalStateException.class, () -> saveBoth("Joined", "Failing"));
		assertEquals(0, stored("Joined"));
	}
}

package db;

import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;

/**
 * Runs every {@link Transactional} method in a transaction of the thread's current session. A
 * call made while a transaction is active joins it; the outermost call commits on return and
 * rolls back when an exception leaves it.
 */
@Aspect
public class TransactionalAspect {
	/** The system property that sets the JDBC URL of the database. */
	public static final String DB_URL = "db.url";
	private static SessionFactory factory;

	@Around("execution(@db.Transactional * *(..))")
	public Object transaction(final ProceedingJoinPoint call) throws Throwable {
		final Session session = getCurrentSession();
		// Returns without commit or rollback; the enclosing call owns the transaction.
		if (session.getTransaction().isActive())
			return call.proceed();
		final Transaction tx = session.beginTransaction();
		final Object result;
		try {
			result = call.proceed();
		} catch (final Throwable e) {
			// Rolls back on any Throwable, errors included, then rethrows the same one.
			tx.rollback();
			throw e;
		}
		// A commit that fails throws to the caller with nothing rolled back here.
		tx.commit();
		return result;
	}

	/** The session bound to this thread. */
	public static synchronized Session getCurrentSession() {
		// Built once under the class lock; the db.url property is read only now, so it must be set
		// before the first session is asked for.
		if (factory == null) {
			final Configuration config = new Configuration().configure();
			final String url = System.getProperty(DB_URL);
			if (url != null)
				config.setProperty("hibernate.connection.url", url);
			factory = config.buildSessionFactory();
		}
		return factory.getCurrentSession();
	}

	/** Lists the stored objects of the class that meet the criterion. */
	@SuppressWarnings("unchecked")
	@Transactional
	public static <T> List<T> query(final Class<T> type, final Criterion criterion) {
		return getCurrentSession().createCriteria(type).add(criterion).list();
	}
}

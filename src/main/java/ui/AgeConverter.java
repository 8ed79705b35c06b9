/*
 * Exposes a birth date held in another value model as an age string, recomputed from today's date
 * on every read. A listener on the birth-date model re-fires a change here whenever the date
 * changes. Setting a value is refused.
 */
package ui;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

/** The age today of a birth date, as text; empty while there is no date. Read only. */
public class AgeConverter extends AbstractValueModel {
	private final ValueModel birthDate;

	public AgeConverter(final ValueModel birthDate) {
		this.birthDate = birthDate;
		// The old value is passed as null because the previous age is not kept; the fired new
		// value is read fresh.
		birthDate.addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent e) {
				fireValueChange(null, getValue());
			}
		});
	}

	public Object getValue() {
		final Calendar date = (Calendar) birthDate.getValue();
		return date == null ? "" : SubjectInfo.ageString(SubjectInfo.age(date, Calendar.getInstance()));
	}

	public void setValue(final Object value) {
		throw new UnsupportedOperationException("The age is read only");
	}
}

/*
 * Formats a Calendar with the requested DateFormat style, and parses by trying that style first
 * and then the SHORT numeric style, returning a new Calendar for the first one that matches.
 */
package util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/** Formats a Calendar as a date, and reads a date in the given style or the short numeric one. */
public class SmartCalendarFormat extends Format {
	private final DateFormat[] formats;

	private SmartCalendarFormat(final int style) {
		formats = new DateFormat[] {DateFormat.getDateInstance(style), DateFormat.getDateInstance(DateFormat.SHORT)};
		// Non-lenient parsing rejects a date such as month 13 rather than rolling it into the next
		// year.
		for (final DateFormat f : formats)
			f.setLenient(false);
	}

	public static SmartCalendarFormat getDateInstance(final int style) {
		return new SmartCalendarFormat(style);
	}

	public StringBuffer format(final Object calendar, final StringBuffer text, final FieldPosition pos) {
		// An argument that is not a Calendar throws ClassCastException.
		return formats[0].format(((Calendar) calendar).getTime(), text, pos);
	}

	public Object parseObject(final String text, final ParsePosition pos) {
		final int start = pos.getIndex();
		for (final DateFormat f : formats) {
			pos.setIndex(start);
			final Date date = f.parse(text, pos);
			if (date != null) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				return calendar;
			}
		}
		// A null result leaves the index where it started, which makes the one-argument
		// Format.parseObject throw ParseException.
		return null;
	}
}

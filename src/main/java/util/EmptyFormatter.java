/*
 * Wraps a java.text.Format for a JFormattedTextField: blank or whitespace-only text commits null,
 * null displays as empty text, and any other text is trimmed and parsed by the wrapped format.
 */
package util;

import java.text.Format;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/** A text field formatter in which empty text stands for null. */
public class EmptyFormatter extends JFormattedTextField.AbstractFormatter {
	private final Format format;

	public EmptyFormatter(final Format format) {
		this.format = format;
	}

	public Object stringToValue(final String text) throws ParseException {
		return text == null || text.trim().isEmpty() ? null : format.parseObject(text.trim());
	}

	public String valueToString(final Object value) {
		return value == null ? "" : format.format(value);
	}
}

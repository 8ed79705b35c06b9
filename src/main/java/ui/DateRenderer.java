/*
 * Renders table cells holding a Calendar as text in the given DateFormat.
 */
package ui;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows a Calendar cell as a date. */
public class DateRenderer extends DefaultTableCellRenderer {
	private final DateFormat format;

	public DateRenderer(final DateFormat format) {
		this.format = format;
	}

	protected void setValue(final Object value) {
		// Any other value, null included, shows as an empty cell.
		setText(value instanceof Calendar ? format.format(((Calendar) value).getTime()) : "");
	}
}

package ui;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows a Boolean cell as one of two words. */
public class BooleanRenderer extends DefaultTableCellRenderer {
	private final String whenTrue, whenFalse;

	public BooleanRenderer(final String whenTrue, final String whenFalse) {
		this.whenTrue = whenTrue;
		this.whenFalse = whenFalse;
	}

	protected void setValue(final Object value) {
		// Null shows as empty; a value that is not a Boolean throws ClassCastException.
		setText(value == null ? "" : (Boolean) value ? whenTrue : whenFalse);
	}
}

package ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** A form: one row per field, its label on the left. */
public class LabelledPanel extends JPanel {
	private int rows;

	public LabelledPanel() {
		super(new GridBagLayout());
	}

	/** Adds the field in a new row, after its label. */
	public Component add(final String label, final Component field) {
		final GridBagConstraints c = new GridBagConstraints();
		// Each call takes the next row. With the default relative gridx, the field goes right
		// after its label.
		c.gridy = rows++;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.LINE_END;
		add(new JLabel(label), c);
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The field column takes all the extra width; the label column keeps its preferred width.
		c.weightx = 1;
		add(field, c);
		return field;
	}
}

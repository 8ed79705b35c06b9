/*
 * Builds a window of fixed contact lines under an introduction, with a Close button that disposes
 * it, and shows it as soon as it is constructed. Subclasses choose the title and introduction
 * through the protected constructor.
 */
package ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Tells how to reach technical support. */
public class TechSupportFrame extends JFrame {
	public TechSupportFrame() {
		this("Technical Support", "For help installing or running the program, or with the device, contact technical support:");
	}

	/** A support window of the given kind, with the company's contact details. */
	protected TechSupportFrame(final String title, final String intro) {
		super(title);
		final JPanel text = new JPanel();
		text.setLayout(new BoxLayout(text, BoxLayout.PAGE_AXIS));
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// BoxLayout on the page axis puts each label on its own row; the " " entry leaves a blank
		// row between the introduction and the contact lines.
		for (final String line : new String[] {intro, " ", "100 Example Street", "Sampletown, CA 00000 USA",
				"Phone: 555.010.0100 or 555.010.0101", "Fax: 555.010.0102 or 555.010.0103", "http://www.company.example"})
			text.add(new JLabel(line));
		add(text, BorderLayout.CENTER);
		final JPanel buttons = new JPanel();
		buttons.add(new JButton(new DisposeAction(this, "Close")));
		add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack runs before setLocationRelativeTo(null) so the window is centred on screen using
		// its final size.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}

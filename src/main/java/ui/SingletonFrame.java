package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/** Opens one frame of a class: made the first time, brought to the front while it is open. */
public class SingletonFrame extends AbstractAction {
	private final Class<? extends JFrame> frameClass;
	private JFrame frame;

	public SingletonFrame(final String name, final Class<? extends JFrame> frameClass) {
		super(name);
		this.frameClass = frameClass;
	}

	public void actionPerformed(final ActionEvent e) {
		// A disposed frame is not displayable, so a closed frame is replaced rather than brought
		// forward.
		if (frame != null && frame.isDisplayable()) {
			frame.toFront();
			return;
		}
		try {
			// The class needs a no-argument constructor, and the frame must make itself visible,
			// since this never calls setVisible.
			frame = frameClass.getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot open " + frameClass.getName(), ex);
		}
	}
}

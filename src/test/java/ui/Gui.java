package ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Drives Swing windows from a test thread. */
public class Gui {
	/** Runs the task on the event thread and returns its result. */
	public static <T> T edt(final Callable<T> task) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		// invokeAndWait blocks until the task has run, and it throws if called from the event
		// thread itself. The exception is caught inside the task and rethrown on the caller's
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (final Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Waits until the condition holds, for ten seconds at most. */
	public static void await(final Callable<Boolean> condition) throws Exception {
		// Up to 100 checks 100 ms apart make ten seconds; each check runs on the event thread.
		for (int i = 0; i < 100 && !edt(condition); i++)
			Thread.sleep(100);
		// A final check after the last sleep catches a condition that became true during it.
		if (!edt(condition))
			throw new AssertionError("Timed out");
	}

	/** Waits for the showing window with the title. */
	public static Window window(final String title) throws Exception {
		final AtomicReference<Window> found = new AtomicReference<Window>();
		await(() -> {
			// Only Dialog and Frame titles are compared, so other windows never match. When
			// several match, the last one found is returned.
			for (final Window w : Window.getWindows())
				if (w.isShowing() && title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null))
					found.set(w);
			return found.get() != null;
		});
		return found.get();
	}

	/** The first component of the type inside the container whose text is the given one, or any when null. */
	public static <T extends Component> T find(final Container container, final Class<T> type, final String text) {
		for (final Component c : container.getComponents()) {
			// Text matches only buttons and labels; other types match only when text is null. The
			// search is depth-first, so a match in an earlier branch wins.
			if (type.isInstance(c) && (text == null || text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText()
					: c instanceof JLabel ? ((JLabel) c).getText() : null)))
				return type.cast(c);
			// Every Swing component is a Container, so the search descends into all of them.
			if (c instanceof Container) {
				final T inner = find((Container) c, type, text);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	/** Clicks the button with the text, leaving the event thread free for a dialog it opens. */
	public static void click(final Container container, final String text) {
		final AbstractButton button = find(container, AbstractButton.class, text);
		if (button == null)
			throw new AssertionError("No button " + text);
		// invokeLater returns at once. A modal dialog opened by the click therefore blocks only
		// the event thread, and the test thread stays free to find and close it.
		SwingUtilities.invokeLater(button::doClick);
	}
}

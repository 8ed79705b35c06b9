/*
 * Action that disposes of the given window when it fires, labelled with the given name.
 */
package ui;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Closes a window. */
public class DisposeAction extends AbstractAction {
	private final Window window;

	public DisposeAction(final Window window, final String name) {
		super(name);
		this.window = window;
	}

	public void actionPerformed(final ActionEvent e) {
		window.dispose();
	}
}

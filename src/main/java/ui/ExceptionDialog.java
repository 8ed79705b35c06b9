package ui;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/** Logs an exception and shows it to the user in an error dialog. */
public class ExceptionDialog {
	private static final Logger logger = Logger.getLogger(ExceptionDialog.class);

	public ExceptionDialog(final Throwable e, final String message) {
		// Logs before the dialog, since showMessageDialog blocks until it is closed.
		logger.error(message, e);
		JOptionPane.showMessageDialog(null, message + "\n" + e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}

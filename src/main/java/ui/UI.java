/*
 * Starts the program by building the main frame on the Swing event thread: a SearchPanel in the
 * content area and File and Help menus whose items are actions.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/** Starts the program: the main window with the subjects and the File and Help menus. */
public class UI {
	public static void main(final String[] args) {
		// Swing components must be built on the event thread, so main only queues the work and
		// returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame("Subjects");
				frame.add(new SearchPanel());
				final JMenuBar menus = new JMenuBar();
				final JMenu file = new JMenu("File");
				file.add(new ImportAction("Import…", frame));
				file.add(new SingletonFrame("Preferences…", PreferencesFrame.class));
				file.add(new AbstractAction("Exit") {
					public void actionPerformed(final ActionEvent e) {
						System.exit(0);
					}
				});
				menus.add(file);
				final JMenu help = new JMenu("Help");
				help.add(new SingletonFrame("Help…", HelpFrame.class));
				menus.add(help);
				frame.setJMenuBar(menus);
				// Closing the main window ends the program, like the Exit item.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}

/*
 * Builds and shows a help window with a logo at the top, the installed software version and a
 * device panel in the centre above fixed contact labels, a column of documentation buttons on the
 * right and support actions along the bottom. The update check runs on its own thread; it tells
 * the user when no update exists and otherwise asks before downloading. Each of the three
 * SingletonFrame buttons runs that class's own action with a frame class and then disposes this
 * window. The last support button sends a command through ServiceConnect and ends the process when
 * the reply is DONE.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import util.DownloadUpdate;
import util.ServiceConnect;

public class HelpFrame extends JFrame {
	/**
	 * Shared by all instances; only the PTE test action writes to it.
	 */
	static Logger logger = Logger.getLogger(HelpFrame.class);
	
	public HelpFrame() {
		super("Help");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The logo is looked up relative to the UI class's package, not this class's.
		URL url = UI.class.getResource("tova_desktop_logo.png");
		
		String installedVersion = DownloadUpdate.getCurrentVersion();
		
		JPanel sysInfoPanel = new JPanel();
		sysInfoPanel.setLayout(new BoxLayout(sysInfoPanel, BoxLayout.PAGE_AXIS));
		// The brace blocks after each setBorder call only scope the reused label and button locals
		// to the panel being filled.
		sysInfoPanel.setBorder(BorderFactory.createTitledBorder("T.O.V.A. System Information"));{
			sysInfoPanel.add(new JLabel("Software Version: " + installedVersion));
			sysInfoPanel.add(new DeviceInfoPanel());
		}
		JPanel contactPanel = new JPanel();
		contactPanel.setLayout(new BoxLayout(contactPanel, BoxLayout.PAGE_AXIS));
		contactPanel.setBorder(BorderFactory.createTitledBorder("TOVA Company Contact Info"));{
			JLabel l;
			contactPanel.add(l = new JLabel("100 Example Street"));
			l.setAlignmentX(Component.CENTER_ALIGNMENT);
			contactPanel.add(l = new JLabel("Sampletown, CA 00000 USA"));
			l.setAlignmentX(Component.CENTER_ALIGNMENT);
			contactPanel.add(l = new JLabel("Phone: 555.010.0100 or 555.010.0101"));
			l.setAlignmentX(Component.CENTER_ALIGNMENT);
			contactPanel.add(l = new JLabel("Fax: 555.010.0102 or 555.010.0103"));
			l.setAlignmentX(Component.CENTER_ALIGNMENT);
			contactPanel.add(l = new JLabel("http://www.company.example"));
			l.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		JPanel docPanel = new JPanel();
		docPanel.setLayout(new BoxLayout(docPanel, BoxLayout.PAGE_AXIS));
		docPanel.setBorder(BorderFactory.createTitledBorder("Documentation"));{
			JButton b;
			docPanel.add(b = new JButton("User's Manual"));
			b.setAlignmentX(Component.CENTER_ALIGNMENT);
			// A maximum size this large lets the vertical BoxLayout widen each button to the panel
			// width, so the six buttons line up at equal width.
			b.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			b.setMnemonic(KeyEvent.VK_U);
			docPanel.add(b = new JButton("Clinical Manual"));
			b.setAlignmentX(Component.CENTER_ALIGNMENT);
			b.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			b.setMnemonic(KeyEvent.VK_C);
			docPanel.add(b = new JButton("Professional Manual"));
			b.setAlignmentX(Component.CENTER_ALIGNMENT);
			b.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			b.setMnemonic(KeyEvent.VK_P);
			docPanel.add(b = new JButton("Release Notes"));
			b.setAlignmentX(Component.CENTER_ALIGNMENT);
			b.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			b.setMnemonic(KeyEvent.VK_R);
			docPanel.add(b = new JButton("License Agreement"));
			b.setAlignmentX(Component.CENTER_ALIGNMENT);
			b.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			b.setMnemonic(KeyEvent.VK_L);
			docPanel.add(b = new JButton("Online Knowledgebase"));
			b.setAlignmentX(Component.CENTER_ALIGNMENT);
			b.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			b.setMnemonic(KeyEvent.VK_K);
		}
		JPanel supportPanel = new JPanel();
		supportPanel.setLayout(new BoxLayout(supportPanel,BoxLayout.LINE_AXIS));
		supportPanel.setBorder(BorderFactory.createTitledBorder("Support"));{
			JButton b;
			Action checkAction = new AbstractAction("Check for Updates"){
				public void actionPerformed(ActionEvent e) {

					// The check and any download run on a new thread so they do not block the
					// Swing event thread while this window stays open.
					new Thread(){
						public void run(){
							try {
								DownloadUpdate du = DownloadUpdate.check(HelpFrame.this);
								// A null result from check means no newer version exists; the user
								// is told and the thread ends.
								if (du == null)	{
									JOptionPane.showMessageDialog(HelpFrame.this, 
										"Your T.O.V.A. is up-to-date. No update is required.", 
										"Version Confirmed", 
										JOptionPane.INFORMATION_MESSAGE);
									return;		
								}
								String newVersion = du.getAvailableVersion();
								//prompt the user to continue downloading the available update
								String Prompt = "A new version of the TOVA, " + newVersion + ", is available. Would you like to download it?";
								String PromptTitle = "Download T.O.V.A. update?";
								// Only an explicit Yes starts the download; No or closing the
								// dialog leaves it.
								if (JOptionPane.showConfirmDialog(HelpFrame.this, Prompt, PromptTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
									du.download();
								}
							} catch (IOException e) {
								// An IOException from either the check or the download ends the
								// thread with an error dialog.
								new ExceptionDialog(e, "Check for update failed");
							}	
						}
					}.start();
				}
			};
			supportPanel.add(b = new JButton(checkAction));
			b.setMnemonic(KeyEvent.VK_D);
			supportPanel.add(b = new JButton(new SingletonFrame("Check USB Device", CheckUSBDeviceFrame.class){
				public void actionPerformed(ActionEvent e) {
					// SingletonFrame's own action runs first with CheckUSBDeviceFrame, then this
					// help window closes; the two buttons below follow the same pattern.
					super.actionPerformed(e);
					HelpFrame.this.dispose();
				}
			}));		
			b.setMnemonic(KeyEvent.VK_B);			
			supportPanel.add(b = new JButton(new SingletonFrame("Contact Tech Support", TechSupportFrame.class) {
				public void actionPerformed(ActionEvent e) { 
					super.actionPerformed(e);
					HelpFrame.this.dispose();
				}
			}));
			b.setMnemonic(KeyEvent.VK_T);
			supportPanel.add(b = new JButton(new SingletonFrame("Contact Clinical Support", ClinicalSupportFrame.class) {
				public void actionPerformed(ActionEvent e) { 
					super.actionPerformed(e);
					HelpFrame.this.dispose();
				}
			}));
			b.setMnemonic(KeyEvent.VK_S);
			
			Action testConnect = new AbstractAction("Test PTE") {
				public void actionPerformed(ActionEvent e) {
					ServiceConnect sc = new ServiceConnect();
					String response = sc.SendCommand("REBOOT");
					// Any reply other than DONE leaves the program running with nothing logged.
					if (response.equals("DONE")){
						logger.debug("'REBOOT' worked.");
						logger.debug("Exiting the UI...");
						System.exit(0);
					}		
				}	
			};
			
			supportPanel.add(b = new JButton(testConnect));
		}
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(sysInfoPanel, BorderLayout.CENTER);
		centerPanel.add(contactPanel, BorderLayout.SOUTH);
		// The label text is empty, so the label shows only the logo image, centred.
		add(new JLabel("", new ImageIcon(url), SwingConstants.CENTER), BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		add(docPanel, BorderLayout.EAST);
		add(supportPanel, BorderLayout.SOUTH);
		
		pack();
		// A null argument centres the window on the screen; pack comes first so the window's size
		// is known.
		setLocationRelativeTo(null);
		setVisible(true);
	}
}

package ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** Looks for the USB device and shows what it found, again on request. */
public class CheckUSBDeviceFrame extends JFrame {
	private DeviceInfoPanel info = new DeviceInfoPanel();

	public CheckUSBDeviceFrame() {
		super("Check USB Device");
		add(info, BorderLayout.CENTER);
		final JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("Check Again") {
			public void actionPerformed(final ActionEvent e) {
				remove(info);
				add(info = new DeviceInfoPanel(), BorderLayout.CENTER);
				pack();
			}
		}));
		buttons.add(new JButton(new DisposeAction(this, "Close")));
		add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}

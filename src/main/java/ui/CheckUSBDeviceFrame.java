package ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** Looks for the USB device when it opens and shows what it found. */
public class CheckUSBDeviceFrame extends JFrame {
	/**
	 * The device is looked up once, in DeviceInfoPanel's constructor. The frame shows itself, so
	 * callers need not.
	 */
	public CheckUSBDeviceFrame() {
		super("Check USB Device");
		add(new DeviceInfoPanel(), BorderLayout.CENTER);
		final JPanel buttons = new JPanel();
		buttons.add(new JButton(new DisposeAction(this, "Close")));
		add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}

package ui;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import usbd.USBD;

/** Shows the attached device's serial number, or that no device was found. */
public class DeviceInfoPanel extends JPanel {
	public DeviceInfoPanel() {
		String text;
		try {
			// The device is queried on the calling thread while the panel is built; if that fails,
			// the label shows the exception's message instead.
			text = "Device Serial Number: " + new USBD().getSerialNumber();
		} catch (final IOException e) {
			text = e.getMessage();
		}
		add(new JLabel(text));
	}
}

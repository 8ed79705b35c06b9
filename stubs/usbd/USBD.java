package usbd;

import java.io.IOException;

/**
 * Stand-in for the USB test device's driver: no device is read. The attached device's serial
 * number is the one that the system property usbd.serial sets; without it no device is found.
 */
public class USBD {
	public String getSerialNumber() throws IOException {
		final String serial = System.getProperty("usbd.serial");
		if (serial == null || serial.isEmpty())
			throw new IOException("No device was found.");
		return serial;
	}
}

package util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Checks the update server for a newer version and downloads it. The server, whose base URL the
 * system property update.url sets, serves version.txt: the latest version on its first line and
 * its file's name on the second.
 */
public class DownloadUpdate {
	private final Component parent;
	private final String baseUrl, version, file;

	private DownloadUpdate(final Component parent, final String baseUrl, final String version, final String file) {
		this.parent = parent;
		this.baseUrl = baseUrl;
		this.version = version;
		this.file = file;
	}

	/** The version of this program. */
	public static String getCurrentVersion() {
		final Properties properties = new Properties();
		// The name is resolved relative to this class's package, so version.properties must sit
		// beside it.
		try (InputStream in = DownloadUpdate.class.getResourceAsStream("version.properties")) {
			properties.load(in);
		} catch (final IOException e) {
			throw new IllegalStateException("version.properties is unreadable", e);
		}
		// Returns null when the file has no version key.
		return properties.getProperty("version");
	}

	/** Returns the newer version that the server offers, or null when it offers none. */
	public static DownloadUpdate check(final Component parent) throws IOException {
		// The default applies only when update.url is unset. Paths are appended after a slash, so
		// the base URL has no trailing slash.
		final String baseUrl = System.getProperty("update.url", "http://www.company.example");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new URL(baseUrl + "/version.txt").openStream(), StandardCharsets.UTF_8))) {
			// Only the first two lines are read; any further lines are ignored.
			final String version = in.readLine(), file = in.readLine();
			if (version == null || file == null)
				throw new IOException("The update server's version.txt is incomplete");
			// Only a strictly newer version is offered; an equal or older one gives null. Both
			// lines are trimmed, so stray spaces don't change the comparison or the file name.
			return compare(version.trim(), getCurrentVersion()) > 0
					? new DownloadUpdate(parent, baseUrl, version.trim(), file.trim()) : null;
		}
	}

	/** Compares dotted version numbers number by number; a missing number counts as 0. */
	static int compare(final String a, final String b) {
		// Parts compare as integers, not text: compare("1.10", "1.9") > 0 and compare("2", "2.0")
		// == 0. A part that isn't a number throws NumberFormatException.
		final String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			final int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0)
				return c;
		}
		return 0;
	}

	public String getAvailableVersion() {return version;}

	/** Saves the update in the Downloads folder of the user's home and tells the user where. */
	public void download() throws IOException {
		final File folder = new File(System.getProperty("user.home"), "Downloads");
		// If the folder can't be created, the copy below fails with an IOException.
		folder.mkdirs();
		final File target = new File(folder, file);
		try (InputStream in = new URL(baseUrl + "/" + file).openStream()) {
			// An earlier download with the same name is overwritten rather than causing a failure.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// This is reached only after the whole file is copied; a failed copy throws first.
		JOptionPane.showMessageDialog(parent, "Version " + version + " was saved to " + target + ".",
				"Update downloaded", JOptionPane.INFORMATION_MESSAGE);
	}
}

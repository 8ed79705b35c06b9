/*
 * Checks the update check and download against a local HTTP server, and service commands against a
 * local socket. The server answers /version.txt with latest and a file name, and any other path
 * with "installer". The update.url, user.home and service.port properties point DownloadUpdate and
 * ServiceConnect at these local servers, and user.home is restored afterwards.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ui.Gui;

class DownloadUpdateTest {
	/**
	 * The server's handler reads this field, so setting it between checks changes the version
	 * served.
	 */
	static String latest;

	@Test
	void checksAndDownloads(@TempDir final Path home) throws Exception {
		// Port 0 binds a free port, which is then read back for update.url.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			final byte[] body = (exchange.getRequestURI().getPath().equals("/version.txt") ? latest + "\nnew.bin\n" : "installer")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final String home0 = System.getProperty("user.home");
		System.setProperty("update.url", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("user.home", home.toString());
		try {
			latest = DownloadUpdate.getCurrentVersion();
			// When the served version is the current one, check finds no update and returns null.
			assertNull(DownloadUpdate.check(null));
			latest = "1.0.10";
			final DownloadUpdate update = DownloadUpdate.check(null);
			assertEquals("1.0.10", update.getAvailableVersion());
			// The download runs on its own thread while this one answers the "Update downloaded"
			// dialog, then joins it.
			final Thread download = new Thread(() -> {
				try {
					update.download();
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			});
			download.start();
			Gui.click(Gui.window("Update downloaded"), "OK");
			download.join();
			// The file named in version.txt is saved under Downloads in user.home, holding the
			// served body.
			assertEquals("installer", Files.readString(home.resolve("Downloads/new.bin")));
		} finally {
			System.setProperty("user.home", home0);
			server.stop(0);
		}
	}

	@Test
	void sendsServiceCommands() throws Exception {
		// The socket accepts one connection on loopback. The thread answers DONE to REBOOT and NO
		// to anything else.
		try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("service.port", String.valueOf(service.getLocalPort()));
			final Thread reply = new Thread(() -> {
				try (Socket client = service.accept()) {
					final String command = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
					new PrintWriter(client.getOutputStream(), true).println(command.equals("REBOOT") ? "DONE" : "NO");
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			});
			reply.start();
			assertEquals("DONE", new ServiceConnect().SendCommand("REBOOT"));
		}
		// Once the socket is closed nothing listens on the port, and SendCommand returns text
		// starting with ERROR rather than throwing.
		assertTrue(new ServiceConnect().SendCommand("REBOOT").startsWith("ERROR"));
	}
}

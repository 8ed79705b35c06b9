package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Sends commands to the test service over TCP, one line each way. The system properties
 * service.host and service.port say where it listens.
 */
public class ServiceConnect {
	private static final Logger logger = Logger.getLogger(ServiceConnect.class);

	/** Sends the command and returns the service's reply, or an error text when it can't be reached. */
	public String SendCommand(final String command) {
		final String host = System.getProperty("service.host", "localhost");
		// Falls back to 7070 when the property is unset or not a number.
		final int port = Integer.getInteger("service.port", 7070);
		try (Socket socket = new Socket(host, port)) {
			// Autoflush makes println send the command at once; otherwise it would sit in the
			// buffer while readLine waits.
			final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			out.println(command);
			// Only the first reply line is read, and each command opens its own connection.
			final String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			// Failures come back as text starting with "ERROR", not as exceptions, so callers must
			// check that prefix. A null reply means the service closed without answering.
			return reply == null ? "ERROR no reply" : reply;
		} catch (final IOException e) {
			logger.error("Cannot reach the test service at " + host + ":" + port, e);
			return "ERROR " + e.getMessage();
		}
	}
}

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the test service that the program sends commands to: it listens on loopback, at
 * the port given as its argument (7070 by default), for one command line per connection. REBOOT
 * only prints that a reboot was asked for and replies DONE; anything else gets an error reply.
 * Run it with: java stubs/TestService.java [port]
 */
public class TestService {
	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
		try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
			System.out.println("Test service stand-in listening on port " + port);
			while (true) {
				try (Socket client = server.accept()) {
					final String command = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
					final PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					if ("REBOOT".equals(command)) {
						System.out.println("A reboot was asked for; nothing is rebooted.");
						out.println("DONE");
					} else
						out.println("ERROR unknown command: " + command);
				}
			}
		}
	}
}

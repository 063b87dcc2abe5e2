// Stand-in for the door station, the intercom's outdoor unit (a device, not rebuilt). On 127.0.0.1
// it takes the app's monitor (59993), online heartbeat (59991) and missed-call (49994) links and
// calls the app's call port (59992), in text frames "#mode|type|name|version|action$". It answers
// MONITORSTART with 0MONITORSUCCEED, has no missed calls (it closes that link after the request),
// sends a heartbeat on each link it has been silent on for 3 s (the app drops a link after 6 s
// without a frame) and keeps the frames it sent and received.
package door;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DoorStation implements Closeable {

	public static final int CALL = 59992, MONITOR = 59993, ONLINE = 59991, MISSED = 49994;
	public static final String NAME = "0101010001";

	public volatile Link monitor, online, missed;
	private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
	private final List<Link> links = new CopyOnWriteArrayList<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	public DoorStation() throws IOException {
		listen(MONITOR);
		listen(ONLINE);
		listen(MISSED);
		timer.scheduleWithFixedDelay(this::keepAlive, 1, 1, TimeUnit.SECONDS);
	}

	/** Calls the app: connects to its call port and sends the call request. */
	public Link call() throws IOException {
		Link link = new Link(new Socket(InetAddress.getLoopbackAddress(), CALL), CALL);
		link.send(frame(1100, "0CALLREQUEST"));
		return link;
	}

	public static String frame(int mode, String action) {
		return "#" + mode + "|1|" + NAME + "|2.20|" + action + "$";
	}

	private void listen(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		servers.add(server);
		new Thread(() -> {
			try {
				while (true) {
					Link link = new Link(server.accept(), port);
					if (port == MONITOR) monitor = link;
					else if (port == ONLINE) online = link;
					else missed = link;
				}
			} catch (IOException closed) {
			}
		}).start();
	}

	private void keepAlive() {
		for (Link link : links)
			if (!link.closed && link.port != MISSED && System.currentTimeMillis() - link.lastSent >= 3000)
				link.send(link.port == CALL ? frame(1000, "CALLHEART")
						: link.port == MONITOR ? frame(2000, "MONNITORHEART") : frame(1000, "ONLINE"));
	}

	@Override
	public void close() throws IOException {
		timer.shutdownNow();
		for (ServerSocket server : servers) server.close();
		for (Link link : links) link.close();
	}

	/** One TCP link with the app. */
	public class Link {
		public final List<String> received = new CopyOnWriteArrayList<>();
		public final List<String> sent = new CopyOnWriteArrayList<>();
		public volatile boolean closed;
		final int port;
		volatile long lastSent = System.currentTimeMillis();
		private final Socket socket;

		Link(Socket socket, int port) {
			this.socket = socket;
			this.port = port;
			links.add(this);
			new Thread(this::read).start();
		}

		private void read() {
			StringBuilder text = new StringBuilder();
			byte[] buffer = new byte[1024];
			try {
				InputStream in = socket.getInputStream();
				for (int n; (n = in.read(buffer)) > 0; ) {
					text.append(new String(buffer, 0, n, "US-ASCII"));
					for (int end; (end = text.indexOf("$")) >= 0; text.delete(0, end + 1)) {
						String frame = text.substring(0, end + 1);
						received.add(frame);
						if (frame.endsWith("|MONITORSTART$") && port == MONITOR) send(frame(2100, "0MONITORSUCCEED"));
						if (frame.endsWith("|MONITORSTART$") && port == MISSED) close();
					}
				}
			} catch (IOException e) {
			}
			closed = true;
		}

		public boolean has(String action) {
			for (String frame : received) if (frame.endsWith("|" + action + "$")) return true;
			return false;
		}

		/** Sends text as it is: one frame, several, or anything else. */
		public synchronized void send(String text) {
			try {
				socket.getOutputStream().write(text.getBytes("US-ASCII"));
				sent.add(text);
				lastSent = System.currentTimeMillis();
			} catch (IOException e) {
				closed = true;
			}
		}

		/** The station hangs up: the call-over frame, then the link closed. */
		public void hangUp() {
			send(frame(1100, "CALLOVER"));
			close();
		}

		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}

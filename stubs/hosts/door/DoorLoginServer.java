// Stand-in for the door system's login server (part of the door system, a device, not rebuilt), on
// 127.0.0.1:60002. It reads the binary frames of the door system link (KNXCOD: [5..6] frame length,
// [11] [12] command, [15..] body) and answers each login (command 5/0: user and password, 32 bytes
// each) with the login reply 5/1 whose body 0 means logged on, and each get-all-data request (6/3)
// with the tag values 6/4; it keeps the users that logged in and the commands of the other frames.
package door;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DoorLoginServer implements Closeable {

	public final List<String> users = new CopyOnWriteArrayList<>();
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final ServerSocket server = new ServerSocket(60002, 5, InetAddress.getLoopbackAddress());

	public DoorLoginServer() throws IOException {
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					new Thread(() -> session(socket)).start();
				}
			} catch (IOException closed) {
			}
		}).start();
	}

	private void session(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] frame = new byte[7];
				in.readFully(frame);
				frame = Arrays.copyOf(frame, (frame[5] & 255) << 8 | frame[6] & 255);
				in.readFully(frame, 7, frame.length - 7);
				if (frame[11] == 5 && frame[12] == 0) {
					users.add(new String(frame, 15, 32, "US-ASCII").trim());
					s.getOutputStream().write(frame(5, 1, new byte[] { 0 }));
				} else if (frame[11] == 6 && frame[12] == 3) {
					s.getOutputStream().write(frame(6, 4, new byte[15]));
				} else {
					received.add(frame[11] + "/" + frame[12]);
				}
			}
		} catch (IOException end) {
		}
	}

	private static byte[] frame(int cls, int cmd, byte[] body) {
		byte[] frame = new byte[15 + body.length + 4];
		byte[] start = { (byte) 0xEA, 0x61, (byte) 0xEA, 0x60 }, end = { (byte) 0xEA, 0x62, (byte) 0xEA, 0x63 };
		System.arraycopy(start, 0, frame, 0, 4);
		frame[5] = (byte) (frame.length >> 8);
		frame[6] = (byte) frame.length;
		frame[11] = (byte) cls;
		frame[12] = (byte) cmd;
		frame[14] = (byte) body.length;
		System.arraycopy(body, 0, frame, 15, body.length);
		System.arraycopy(end, 0, frame, frame.length - 4, 4);
		return frame;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}

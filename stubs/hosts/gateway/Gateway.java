package gateway;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the KNX gateway (a device; notes/core.md §3), plain, on 127.0.0.1 UDP:
 * keeps a value per group address, ACKs every command frame, answers a write with the new state
 * and a read with the stored value, answers the auth-code query with its code, accepts login and
 * heartbeat for its own code and denies others with the app's error code 1003 ("wrong auth code").
 * Frames: 68 | cmd+seq | addr hi | addr lo | type | class | param | payload | sum | 16.
 * The cloud stand-in's relay reaches it by UDP too (CloudServer.gateway).
 */
public class Gateway {

	public final int port;
	public final String authCode;
	/** Every well-formed frame received, in order. */
	public final List<byte[]> received = new CopyOnWriteArrayList<>();

	private final byte[] code = new byte[8];
	private final DatagramSocket socket;
	private final Thread thread;
	private final Map<Integer, byte[]> values = new HashMap<>(); // address -> type, payload
	private volatile SocketAddress lastPeer;

	/** port: the app's profile port (9001 by default); authCode: 16 hex digits. */
	public Gateway(int port, String authCode) throws IOException {
		this.authCode = authCode;
		for (int i = 0; i < 8; i++) code[i] = (byte) Integer.parseInt(authCode.substring(2 * i, 2 * i + 2), 16);
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		this.port = socket.getLocalPort();
		thread = new Thread(this::serve, "gateway");
		thread.setDaemon(true);
		thread.start();
	}

	/** Closes the port; it is free again on return. */
	public void stop() {
		socket.close();
		try {
			thread.join(); // the port is free again once the thread has left receive
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve() {
		byte[] buf = new byte[128];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				byte[] f = Arrays.copyOf(p.getData(), p.getLength());
				if (wellFormed(f)) {
					received.add(f);
					answer(f, p.getSocketAddress());
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private static boolean wellFormed(byte[] f) {
		int n = f.length;
		return n >= 9 && (f[0] & 0xff) == 0x68 && (f[n - 1] & 0xff) == 0x16 && (f[1] & 0x80) != 0
				&& sum(f) == f[n - 2];
	}

	private static byte sum(byte[] f) {
		int s = 0;
		for (int i = 0; i < f.length - 2; i++) s += f[i];
		return (byte) s;
	}

	private void answer(byte[] f, SocketAddress peer) throws IOException {
		int seq = f[1] & 0x7f;
		int cls = f[5], param = f[6];
		if (cls == 4 && param == 3) { // auth-code query: the code is the answer (and the ACK)
			send(peer, frame(seq, 0xff, 0xff, 8, 4, 3, code));
		} else if (cls == 2 && param == 0) { // login with the 8-byte code
			boolean ok = f.length == 17 && Arrays.equals(Arrays.copyOfRange(f, 7, 15), code);
			send(peer, ok ? ack(seq) : frame(seq, 0, 0, 4, 1, 2, "1003".getBytes()));
		} else if (cls == 2 && param == 2) { // heartbeat
			send(peer, ack(seq));
		} else if (cls == 0) {
			lastPeer = peer;
			int address = (f[2] & 0xff) << 8 | (f[3] & 0xff);
			send(peer, ack(seq));
			if (param == (byte) 0x80) { // write: keep it, tell the new state
				byte[] value = new byte[f.length - 8]; // data type, then the payload
				value[0] = f[4];
				System.arraycopy(f, 7, value, 1, value.length - 1);
				synchronized (values) {
					values.put(address, value);
				}
				sendState(peer, address, value);
			} else if (param == 0) { // read: the stored value, if any
				byte[] value;
				synchronized (values) {
					value = values.get(address);
				}
				if (value != null) sendState(peer, address, value);
			}
		} else {
			send(peer, ack(seq));
		}
	}

	/** Sets a value as the KNX bus would (type 0: 1-/4-bit, 1: byte, 2: 16-bit float raw) and tells the app. */
	public void set(String groupAddress, int type, int raw) throws IOException {
		int address = address(groupAddress);
		byte[] value = type == 2 ? new byte[] { 2, (byte) (raw >> 8), (byte) raw } : new byte[] { (byte) type, (byte) raw };
		synchronized (values) {
			values.put(address, value);
		}
		if (lastPeer != null) sendState(lastPeer, address, value);
	}

	/** The stored value's payload (null: none), e.g. {1} after a switch was turned on. */
	public byte[] value(String groupAddress) {
		synchronized (values) {
			byte[] v = values.get(address(groupAddress));
			return v == null ? null : Arrays.copyOfRange(v, 1, v.length);
		}
	}

	/** The payload of the last write to the group address that reached the gateway (null: none). */
	public byte[] written(String groupAddress) {
		int address = address(groupAddress);
		byte[] payload = null;
		for (byte[] f : received)
			if (f[5] == 0 && f[6] == (byte) 0x80 && ((f[2] & 0xff) << 8 | (f[3] & 0xff)) == address)
				payload = Arrays.copyOfRange(f, 7, f.length - 2);
		return payload;
	}

	/** A group address "main/middle/sub" as the frames carry it. */
	private static int address(String groupAddress) {
		String[] a = groupAddress.split("/");
		return (Integer.parseInt(a[0]) * 16 + Integer.parseInt(a[1])) << 8 | Integer.parseInt(a[2]);
	}

	private void sendState(SocketAddress peer, int address, byte[] value) throws IOException {
		send(peer, frame(0, address >> 8, address & 0xff, value[0], 0, 0x40, Arrays.copyOfRange(value, 1, value.length)));
	}

	private static byte[] ack(int seq) {
		return frame(seq, 0, 0, 0, 1, 0, new byte[0]);
	}

	private static byte[] frame(int seq, int hi, int lo, int type, int cls, int param, byte[] payload) {
		byte[] f = new byte[9 + payload.length];
		f[0] = 0x68;
		f[1] = (byte) seq;
		f[2] = (byte) hi;
		f[3] = (byte) lo;
		f[4] = (byte) type;
		f[5] = (byte) cls;
		f[6] = (byte) param;
		System.arraycopy(payload, 0, f, 7, payload.length);
		f[f.length - 2] = sum(f);
		f[f.length - 1] = 0x16;
		return f;
	}

	private void send(SocketAddress peer, byte[] f) throws IOException {
		socket.send(new DatagramPacket(f, f.length, peer));
	}
}

package cloud;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the product's cloud (notes/cloud.md §2-3), on 127.0.0.1 at free ports:
 * - the RPC api.php (any path; module and method in a form or multipart POST), answering
 *   {"status":0,"data":..}, or {"status":1|2,"msg":..}; it keeps users, passwords, profiles,
 *   avatars, SMS codes (4 digits, written to its log instead of an SMS), devices with their
 *   creator and members, push tokens, pending pushes and uploaded files;
 * - GET of the stored files (/deviceconfig/..., the avatars), 404 where none;
 * - the TCP relay: login with the token the HTTP login issued, heartbeat, messages to a device
 *   answered with its online state and passed to its gateway (a UDP address: the gateway
 *   stand-in), the gateway's answers and JSON pushes delivered to the members, OFF_LINE (700)
 *   to a session whose user logged in again elsewhere.
 */
public class CloudServer {

	public final String url;
	public final int relayPort;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ServerSocket relay;
	private final DatagramSocket gatewayLink;
	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new Gson();

	private final Map<Long, User> users = new HashMap<>();
	private final Map<Long, Device> devices = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	/** JSON messages (flag 0) that members sent to devices over the relay, in order. */
	public final List<String> deviceJson = new CopyOnWriteArrayList<>();
	private long nextCustId = 1001, nextMsgId = 1, nextPhone = 13800000001L;
	private short msgNo;

	static class User {
		long id;
		String phone, password, name, birthday, email, avatar, token, pushToken;
		int sex;
		final List<Map<String, Object>> pending = new ArrayList<>();
	}

	static class Device {
		long chatId, creator;
		String mac, name, ip, home, shareToken;
		final Set<Long> members = new LinkedHashSet<>();
		final Set<Long> pushOff = new LinkedHashSet<>();
		InetSocketAddress gateway;
	}

	static class Refusal extends Exception {
		final int status;

		Refusal(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private CloudServer() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		relay = new ServerSocket(0, 50, local);
		relayPort = relay.getLocalPort();
		gatewayLink = new DatagramSocket(0, local);
		pool.execute(this::acceptRelay);
		pool.execute(this::receiveGateways);
		log("api " + url + ", relay 127.0.0.1:" + relayPort);
	}

	public static CloudServer start() {
		try {
			return new CloudServer();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
		close(relay);
		gatewayLink.close();
		for (Session s : sessions) close(s.socket);
		pool.shutdownNow();
	}

	private static void log(String line) {
		System.out.println("cloud: " + line);
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	// ---- server-side API for tests and runs

	/** The last SMS code the log shows for the phone (null: none pending). */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** A new user with a fresh phone number; a complete profile has nickname, sex, birthday and e-mail. */
	public synchronized String addUser(String password, boolean completeProfile) {
		String phone = String.valueOf(nextPhone++);
		User u = newUser(phone, password);
		if (completeProfile) {
			u.name = "User " + u.id;
			u.sex = 1;
			u.birthday = "1990-1-1";
			u.email = "user" + u.id + "@mail.example";
		}
		return phone;
	}

	/** A device (gateway) created by the user: its id is the auth code (16 hex digits) read as one number. */
	public synchronized long addDevice(String phone, String authCode, String name, String ip, String home) {
		Device d = new Device();
		d.chatId = new BigInteger(authCode, 16).longValue();
		d.mac = authCode;
		d.name = name;
		d.ip = ip;
		d.home = home;
		d.creator = byPhone(phone).id;
		d.members.add(d.creator);
		devices.put(d.chatId, d);
		return d.chatId;
	}

	/** Stores the device's initial configuration (GET /deviceconfig/id/init.xml): a zip of its profile as id.dc. */
	public void putInitConfig(long chatId, byte[] profile) {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(chatId + ".dc"));
			out.write(profile);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		putFile("/deviceconfig/" + chatId + "/init.xml", zip.toByteArray());
	}

	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	/** A stored file (uploads included), or null. */
	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** The device is online through its gateway at this UDP address. */
	public synchronized void gateway(long chatId, InetSocketAddress address) {
		devices.get(chatId).gateway = address;
	}

	/** The user as the login reply gives it (null: no such user). */
	public synchronized Map<String, Object> customer(String phone) {
		User u = byPhone(phone);
		return u == null ? null : customer(u);
	}

	/** The user logs in from another phone: a new token, and the older relay sessions are told OFF_LINE. */
	public synchronized String login(String phone, String password) {
		try {
			return (String) customer(login(Map.of("user_name", phone, "password", password))).get("token");
		} catch (Refusal r) {
			throw new IllegalStateException(r.getMessage());
		}
	}

	/** A device's push message to its members: over the relay now, and kept for getPushList until acknowledged. */
	public synchronized void push(long chatId, String text) {
		Device d = devices.get(chatId);
		for (long to : d.members) {
			if (d.pushOff.contains(to)) continue;
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("msg_id", String.valueOf(nextMsgId++));
			p.put("from_cust_id", String.valueOf(chatId));
			p.put("to_cust_id", String.valueOf(to));
			p.put("chat_type", 2);
			p.put("msg_type", 0);
			p.put("msg_time", String.valueOf(System.currentTimeMillis() / 1000));
			p.put("chat_id", String.valueOf(chatId));
			p.put("content", Map.of("content", text, "ts", System.currentTimeMillis() / 1000));
			users.get(to).pending.add(p);
			byte[] json = gson.toJson(p.get("content")).getBytes(StandardCharsets.UTF_8);
			for (Session s : sessionsOf(to))
				s.send(5, receiveBody(chatId, to, Long.parseLong((String) p.get("msg_id")), 0, json));
		}
	}

	// ---- users and devices

	private User newUser(String phone, String password) {
		User u = new User();
		u.id = nextCustId++;
		u.phone = phone;
		u.password = password;
		users.put(u.id, u);
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone)) return u;
		return null;
	}

	private static boolean complete(User u) {
		return u.name != null && (u.sex == 1 || u.sex == 2) && u.birthday != null && u.email != null;
	}

	private Map<String, Object> customer(User u) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("cust_id", u.id);
		c.put("cust_name", u.name);
		c.put("sex", u.sex);
		c.put("birthday", u.birthday);
		c.put("email", u.email);
		c.put("phone", u.phone);
		c.put("avatar_url", u.avatar);
		c.put("token", u.token);
		return c;
	}

	private static Map<String, Object> info(Device d) {
		Map<String, Object> i = new LinkedHashMap<>();
		i.put("chat_id", d.chatId);
		i.put("name", d.name);
		i.put("ip", d.ip);
		i.put("mac", d.mac);
		i.put("introduce", d.home);
		i.put("creator_cust_id", d.creator);
		return i;
	}

	private String token() {
		return String.format("%032x", new BigInteger(128, random));
	}

	private void sendCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		log("SMS to " + phone + ": verification code " + code);
	}

	private void useCode(String phone, String code) throws Refusal {
		if (code == null || !code.equals(codes.get(phone))) throw new Refusal(1, "Wrong verification code");
		codes.remove(phone);
	}

	private static String need(Map<String, String> f, String key) throws Refusal {
		String v = f.get(key);
		if (v == null || v.isEmpty()) throw new Refusal(1, "Missing " + key);
		return v;
	}

	private User login(Map<String, String> f) throws Refusal {
		User u = byPhone(need(f, "user_name"));
		if (u == null || !u.password.equals(f.get("password"))) throw new Refusal(1, "Wrong user name or password");
		u.token = token();
		for (Session s : sessionsOf(u.id)) {
			s.send(7, statusBody(u.id, 700));
			s.custId = -1;
		}
		return u;
	}

	private Device memberDevice(User u, String chatId) throws Refusal {
		Device d = chatId == null ? null : devices.get(Long.valueOf(chatId));
		if (d == null) throw new Refusal(2, "您没有当前硬件");
		if (!d.members.contains(u.id)) throw new Refusal(1, "no join");
		return d;
	}

	private String store(String path, byte[] file) throws Refusal {
		if (file == null) throw new Refusal(1, "Missing file");
		files.put(path, file);
		return url + path;
	}

	/** One RPC: module/method with its fields (and an uploaded file); returns data or throws the refusal. */
	private synchronized Object call(Map<String, String> f, byte[] file) throws Refusal {
		String call = f.get("module") + "/" + f.get("method");
		switch (call) {
			case "eliteall.login/login":
				return Map.of("user", customer(login(f)));
			case "eliteall.register/sendRegMobileValidateCode": {
				String phone = need(f, "mobile_phone");
				if (byPhone(phone) != null) return Map.of("is_exist", 1);
				sendCode(phone);
				return Map.of("is_exist", 0);
			}
			case "eliteall.register/register": {
				String phone = need(f, "mobile_phone");
				if (byPhone(phone) != null) throw new Refusal(1, "This phone number is already registered");
				useCode(phone, f.get("phone_validate_code"));
				newUser(phone, need(f, "password"));
				return Map.of();
			}
			case "eliteall.login/sendMobileVerifyCode":
			case "eliteall.login/verifyMobilePhone": {
				String phone = need(f, "mobile_phone");
				User u = byPhone(phone);
				if (u == null) throw new Refusal(1, "This phone number is not registered");
				if (call.endsWith("sendMobileVerifyCode")) {
					sendCode(phone);
				} else {
					useCode(phone, f.get("phone_validate_code"));
					u.password = need(f, "new_password");
				}
				return Map.of();
			}
			default:
				break;
		}
		User u = users.get(Long.valueOf(f.getOrDefault("cust_id", "-1")));
		if (u == null || u.token == null || !u.token.equals(f.get("token"))) throw new Refusal(1, "Please log in again");
		switch (call) {
			case "eliteall.login/modifyPassword":
				if (!u.password.equals(f.get("old_password"))) throw new Refusal(1, "The current password is wrong");
				if (!need(f, "new_password").equals(f.get("confirm_password"))) throw new Refusal(1, "The two passwords differ");
				u.password = f.get("new_password");
				return Map.of();
			case "eliteall.customer/modifyMobile": {
				String phone = need(f, "mobile_phone");
				if (byPhone(phone) != null) throw new Refusal(1, "This phone number is already registered");
				useCode(phone, f.get("phone_validate_code"));
				u.phone = phone;
				return Map.of();
			}
			case "eliteall.customer/saveCustInfoByField": {
				String value = need(f, "value");
				switch (need(f, "field")) {
					case "cust_name": u.name = value; break;
					case "sex": u.sex = Integer.parseInt(value); break;
					case "birthday": u.birthday = value; break;
					case "email": u.email = value; break;
					default: throw new Refusal(1, "Unknown field " + f.get("field"));
				}
				return Map.of();
			}
			case "eliteall.customer/setCustAvatar":
				u.avatar = store("/avatar/" + u.id + "/" + token() + ".jpg", file);
				return Map.of("avatar_url", u.avatar, "is_info_complete", complete(u) ? 1 : 0, "star_type_id", 0);
			case "eliteall.register/cancel": {
				if (f.containsKey("device_id")) {
					Device d = memberDevice(u, f.get("device_id"));
					d.members.remove(u.id);
					if (d.creator == u.id || d.members.isEmpty()) devices.remove(d.chatId);
					return Map.of("count", d.members.size(), "name", d.name);
				}
				for (Device d : new ArrayList<>(devices.values())) {
					d.members.remove(u.id);
					if (d.creator == u.id || d.members.isEmpty()) devices.remove(d.chatId);
				}
				users.remove(u.id);
				for (Session s : sessionsOf(u.id)) s.custId = -1;
				return Map.of();
			}
			case "eliteall.chat/getChatGroupList": {
				List<Map<String, Object>> list = new ArrayList<>();
				for (Device d : devices.values())
					if (d.members.contains(u.id)) list.add(info(d));
				return list;
			}
			case "eliteall.chat/getChatToken": {
				Device d = memberDevice(u, f.get("device_id"));
				if (d.shareToken == null) d.shareToken = token();
				return Map.of("t", d.shareToken);
			}
			case "eliteall.chat/setChatInfoByField": {
				Device d = memberDevice(u, f.get("chat_id"));
				switch (need(f, "field")) {
					case "name": d.name = need(f, "value"); break;
					case "ip": d.ip = need(f, "value"); break;
					default: throw new Refusal(1, "Unknown field " + f.get("field"));
				}
				return Map.of();
			}
			case "eliteall.register/registerDevice": {
				long chatId = Long.parseLong(need(f, "device_id"));
				Device d = devices.get(chatId);
				if (d == null) {
					d = new Device();
					d.chatId = chatId;
					d.creator = u.id;
					d.mac = f.get("mac");
					d.name = f.get("name");
					d.ip = f.get("ip");
					d.home = f.get("introduce");
					devices.put(chatId, d);
				}
				d.members.add(u.id);
				return Map.of();
			}
			case "eliteall.file/uploadDeviceInitfile":
				return Map.of("url", store("/deviceconfig/" + need(f, "deviceId") + "/init.xml", file));
			case "eliteall.file/uploadUserFile":
				return Map.of("url", store("/deviceconfig/" + need(f, "deviceId") + "/" + need(f, "file_name"), file));
			case "eliteall.file/uploadDeviceConfigFile":
				return Map.of("url", store("/deviceconfig/" + need(f, "deviceId") + "/" + u.id + ".xml", file));
			case "eliteall.push/saveDeviceToken":
				u.pushToken = f.get("device_token");
				return Map.of();
			case "eliteall.push/unbindDeviceToken":
				u.pushToken = null;
				return Map.of();
			case "eliteall.push/unbindMachine": {
				Device d = devices.get(Long.valueOf(need(f, "device_id")));
				if (d != null) d.pushOff.add(u.id);
				return Map.of();
			}
			case "eliteall.push/getPushList": {
				List<Map<String, Object>> list = new ArrayList<>(u.pending);
				u.pending.clear();
				return list;
			}
			default:
				throw new Refusal(1, "Unknown method " + call);
		}
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/api.php")) {
				Map<String, String> fields = new HashMap<>();
				byte[] file = form(ex, fields);
				Map<String, Object> reply = new LinkedHashMap<>();
				try {
					Object data = call(fields, file);
					reply.put("status", 0);
					reply.put("data", data);
				} catch (Refusal r) {
					reply.put("status", r.status);
					reply.put("msg", r.getMessage());
				}
				log(fields.get("module") + "/" + fields.get("method") + " -> " + reply.get("status"));
				send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = file(path);
				send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Reads a url-encoded or multipart form into fields; returns the uploaded file, if any. */
	private static byte[] form(HttpExchange ex, Map<String, String> fields) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/")) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			return null;
		}
		byte[] delimiter = ("\r\n--" + type.replaceFirst(".*boundary=", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (int at = indexOf(all, delimiter, 0); at >= 0; ) {
			int start = at + delimiter.length + 2;
			int next = indexOf(all, delimiter, start);
			if (next < 0) break;
			int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(all, headersEnd + 4, next);
			Matcher m = name.matcher(headers);
			if (headers.contains("filename=")) file = data;
			else if (m.find()) fields.put(m.group(1), new String(data, StandardCharsets.UTF_8));
			at = next;
		}
		return file;
	}

	private static int indexOf(byte[] a, byte[] what, int from) {
		outer:
		for (int i = from; i <= a.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (a[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- TCP relay: frames 02 | len16 | msg_no16 | type | body | check2 | 03, little-endian

	private List<Session> sessionsOf(long custId) {
		List<Session> list = new ArrayList<>();
		for (Session s : sessions)
			if (s.custId == custId) list.add(s);
		return list;
	}

	private void acceptRelay() {
		while (!relay.isClosed()) {
			try {
				Session s = new Session(relay.accept());
				sessions.add(s);
				pool.execute(s);
			} catch (IOException e) {
				return;
			}
		}
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] statusBody(long custId, int status) {
		return le(11).put((byte) 1).putLong(custId).putShort((short) status).array();
	}

	private static byte[] receiveBody(long from, long to, long msgId, int flag, byte[] content) {
		return le(36 + content.length).put((byte) 2).putLong(from).putLong(to).putLong(from).putLong(msgId)
				.putShort((short) content.length).put((byte) flag).put(content).array();
	}

	class Session implements Runnable {
		final Socket socket;
		volatile long custId = -1;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(int type, byte[] body) {
			ByteBuffer f = le(body.length + 9).put((byte) 2).putShort((short) (body.length + 3)).putShort(msgNo++)
					.put((byte) type).put(body);
			byte[] check = new byte[2];
			for (int i = 6; i < 6 + body.length; i++) check[i % 2] ^= f.get(i);
			byte[] frame = f.put(check).put((byte) 3).array();
			try {
				socket.getOutputStream().write(frame);
			} catch (IOException e) {
				close(socket);
			}
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					byte[] head = new byte[3];
					in.readFully(head);
					if (head[0] != 2) break;
					int len = (head[1] & 0xff) | (head[2] & 0xff) << 8;
					byte[] frame = Arrays.copyOf(head, len + 6);
					in.readFully(frame, 3, len + 3);
					byte[] check = new byte[2];
					for (int i = 6; i < frame.length - 3; i++) check[i % 2] ^= frame[i];
					if (frame[frame.length - 1] == 3 && check[0] == frame[frame.length - 3] && check[1] == frame[frame.length - 2])
						frame(ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN));
				}
			} catch (IOException ignored) {
			} finally {
				sessions.remove(this);
				close(socket);
			}
		}

		private void frame(ByteBuffer f) throws IOException {
			synchronized (CloudServer.this) {
				switch (f.get(5)) {
					case 1: { // LOGIN: cust id, 32-character token
						long id = f.getLong(7);
						String token = new String(f.array(), 15, Math.min(32, f.limit() - 18), StandardCharsets.US_ASCII);
						User u = users.get(id);
						boolean ok = u != null && token.equals(u.token);
						custId = ok ? id : -1;
						log("relay login " + id + (ok ? " accepted" : " refused"));
						send(2, statusBody(id, ok ? 200 : 401));
						break;
					}
					case 6: // HEARTBEAT of a logged-in session
						if (custId >= 0) send(6, le(9).put((byte) 1).putLong(custId).array());
						break;
					case 3: { // MESSAGE to a device: answered with the device's online state
						if (custId < 0) break;
						long chatId = f.getLong(8);
						int n = f.getShort(32) & 0xffff;
						Device d = devices.get(chatId);
						if (f.get(34) == 0) deviceJson.add(new String(f.array(), 35, n, StandardCharsets.UTF_8));
						boolean online = d != null && d.members.contains(custId) && d.gateway != null;
						long msgId = nextMsgId++;
						send(4, le(28).put((byte) 2).put((byte) 1).putLong(chatId).putLong(custId).putLong(msgId)
								.putShort((short) (online ? 200 : 404)).array());
						if (online) gatewayLink.send(new DatagramPacket(f.array(), 35, n, d.gateway));
						break;
					}
					case 8: { // ACK of a delivered message
						long msgId = f.getLong(14);
						User u = users.get(custId);
						if (u != null) u.pending.removeIf(p -> p.get("msg_id").equals(String.valueOf(msgId)));
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/** A gateway's datagram goes to the logged-in members of its device as a binary message. */
	private void receiveGateways() {
		byte[] buf = new byte[4096];
		while (!gatewayLink.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				gatewayLink.receive(p);
			} catch (IOException e) {
				return;
			}
			byte[] content = Arrays.copyOf(p.getData(), p.getLength());
			synchronized (this) {
				for (Device d : devices.values()) {
					if (!p.getSocketAddress().equals(d.gateway)) continue;
					for (long member : d.members)
						for (Session s : sessionsOf(member))
							s.send(5, receiveBody(d.chatId, member, nextMsgId++, 1, content));
				}
			}
		}
	}
}

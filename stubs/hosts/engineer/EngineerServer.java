package engineer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the engineer server (notes/core.md §4), on 127.0.0.1 at a free port, under
 * /clientService/: it keeps engineer accounts and their projects (a name and the profile file's
 * text, CustomBase64 of a plist). queryProjectList.do logs in (password as MD5 hex) and lists the
 * account's projects; exportProject.do sends one project's file. exportAuth.do is the licence
 * server: it refuses every request (HTTP 403).
 */
public class EngineerServer {

	/** The base the app's setting d3a.engineer.url takes. */
	public final String url;

	private final HttpServer http;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, List<String[]>> projects = new HashMap<>(); // account -> {id, name, file}
	private int nextId = 1;

	private EngineerServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/clientService/", this::handle);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/clientService/";
	}

	public static EngineerServer start() {
		try {
			return new EngineerServer();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void addAccount(String user, String password) {
		passwords.put(user, md5(password));
		projects.put(user, new ArrayList<>());
	}

	/** A project of the account; file: the profile's text as the app stores it. Returns its id. */
	public synchronized String addProject(String user, String name, String file) {
		String id = String.valueOf(nextId++);
		projects.get(user).add(new String[] { id, name, file });
		return id;
	}

	private synchronized String reply(String path, Element request) {
		String user = request.getAttribute("username");
		boolean known = passwords.containsKey(user) && passwords.get(user).equalsIgnoreCase(request.getAttribute("password"));
		if (path.endsWith("/queryProjectList.do")) {
			if (!known) return "<response><ret>false</ret></response>";
			StringBuilder sb = new StringBuilder("<response><ret>true</ret><session>" + UUID.randomUUID() + "</session><projects>");
			for (String[] p : projects.get(user))
				sb.append("<project><id>").append(p[0]).append("</id><name>").append(escape(p[1])).append("</name></project>");
			return sb.append("</projects></response>").toString();
		}
		if (path.endsWith("/exportProject.do") && known) {
			for (String[] p : projects.get(user))
				if (p[0].equals(request.getAttribute("id"))) return p[2];
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = null;
			if (!path.endsWith("/exportAuth.do")) { // the licence server refuses everyone
				try {
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					body = reply(path, f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
							.getDocumentElement());
				} catch (Exception e) {
					body = null;
				}
			}
			System.out.println("engineer: " + path + (body == null ? " -> 403" : " -> 200"));
			byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body == null ? 403 : 200, data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(data);
				}
			}
		} finally {
			ex.close();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

package ezviz;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the camera cloud's open API (POST https://open.ys7.com/api/method; notes/door-camera.md §B5),
 * on 127.0.0.1 at a free port. A request is JSON {"method":M,"params":{..},"system":{"key":K,"time":T,"sign":S}};
 * the key must be the app's and S = md5("k1:v1,..,method:M,time:T,secret:SECRET"). The answer is
 * {"result":{"code":"200","msg":..,"data":{..}}}, or another code with its message. It keeps the SMS codes
 * it sends (4 digits, written to its log), the phones whose camera service is open and the access tokens it issues:
 * msg/server/openYSService/smsCode {phone}; user/server/openYSService {phone, smsCode};
 * token/getAccessToken {phone} -> data {accessToken, userId} once the service is open.
 */
public class EzvizServer {

	public final String url;

	private final HttpServer http;
	private final String appKey;
	private final String secret;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> open = new HashSet<>();
	private final Map<String, String> tokens = new HashMap<>();

	private EzvizServer(String appKey, String secret) throws IOException {
		this.appKey = appKey;
		this.secret = secret;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/api/method", this::handle);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/method";
	}

	/** Serves requests signed with this app key and secret. */
	public static EzvizServer start(String appKey, String secret) {
		try {
			return new EzvizServer(appKey, secret);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** The SMS code last sent to the phone and not used yet (null: none). */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The access token last issued for the phone (null: none). */
	public synchronized String token(String phone) {
		return tokens.get(phone);
	}

	private void handle(HttpExchange x) throws IOException {
		Map<String, Object> result = new LinkedHashMap<>();
		Object method = null;
		try {
			Map<?, ?> request = gson.fromJson(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
			method = request.get("method");
			Object data = call(request);
			result.put("code", "200");
			result.put("msg", "ok");
			if (data != null) result.put("data", data);
		} catch (Refusal r) {
			result.put("code", r.code);
			result.put("msg", r.getMessage());
		} catch (RuntimeException e) {
			result.put("code", "10001");
			result.put("msg", "Malformed request");
		}
		System.out.println("ezviz: " + method + " -> " + result.get("code"));
		byte[] body = gson.toJson(Map.of("result", result)).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(200, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Object call(Map<?, ?> request) throws Refusal {
		String method = (String) request.get("method");
		Map<?, ?> params = (Map<?, ?>) request.get("params");
		Map<?, ?> system = (Map<?, ?>) request.get("system");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<?, ?> e : params.entrySet()) text.append(e.getKey()).append(':').append(e.getValue()).append(',');
		text.append("method:").append(method).append(",time:").append(system.get("time")).append(",secret:").append(secret);
		if (!appKey.equals(system.get("key")) || !md5(text.toString()).equals(system.get("sign")))
			throw new Refusal("10002", "Wrong app key or signature");
		String phone = (String) params.get("phone");
		if (phone == null || phone.isEmpty()) throw new Refusal("10001", "Missing phone");
		switch (method) {
			case "msg/server/openYSService/smsCode": {
				String code = String.format("%04d", random.nextInt(10000));
				codes.put(phone, code);
				System.out.println("ezviz: SMS to " + phone + ": verification code " + code);
				return null;
			}
			case "user/server/openYSService":
				if (!String.valueOf(params.get("smsCode")).equals(codes.get(phone)))
					throw new Refusal("10011", "Wrong verification code");
				codes.remove(phone);
				open.add(phone);
				return null;
			case "token/getAccessToken":
				if (!open.contains(phone)) throw new Refusal("10012", "Camera service not open for this phone");
				tokens.put(phone, "at." + String.format("%032x", new BigInteger(128, random)));
				return Map.of("accessToken", tokens.get(phone), "userId", md5(phone).substring(0, 16));
			default:
				throw new Refusal("10001", "Unknown method " + method);
		}
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Refusal extends Exception {
		final String code;

		Refusal(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}

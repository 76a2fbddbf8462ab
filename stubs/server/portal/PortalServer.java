/*
 * Stand-in for the portal server that the app talks to (it can't be had here): one HTTPS server on
 * 127.0.0.1:443 that answers the app's API paths, serves uploaded files and video thumbnails, and
 * keeps its state in memory, starting from stubs/portal-data.json. stubs/hosts points every host
 * the app names at it. Run in the test JVM, inside the Robolectric sandbox, so that its TLS is the
 * same provider as the app's.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer implements HttpHandler {

	private static final String API = "/wifiengage/rest/api/expzonemangapp/";
	private static final long MINUTE = 60000L;

	private final JSONObject data;
	/** authToken -> email of the signed-in user. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Uploaded files by name. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private PortalServer(JSONObject data) {
		this.data = data;
	}

	/**
	 * Starts the server once per JVM (each Robolectric sandbox has its own statics, so the mark is
	 * a system property).
	 */
	public static synchronized void start() throws Exception {
		if (System.getProperty("portal.started") != null) {
			return;
		}
		String json = new String(Files.readAllBytes(Paths.get(System.getProperty("portal.data"))),
				StandardCharsets.UTF_8);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new PortalServer(new JSONObject(json)));
		server.start();
		System.setProperty("portal.started", "true");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				sendBytes(exchange, files.get(path.substring("/files/".length())));
			} else if (path.startsWith("/vi/") && path.endsWith("/mqdefault.jpg")) {
				String id = path.substring("/vi/".length(), path.length() - "/mqdefault.jpg".length());
				sendBytes(exchange, videoIds().contains(id) ? thumbnail() : null);
			} else if (path.startsWith(API)) {
				api(exchange, path.substring(API.length()));
			} else {
				sendBytes(exchange, null);
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 400, "{\"StatusCode\": \"102\", \"message\": " + JSONObject.quote("Bad request: " + e) + "}");
		}
	}

	private void api(HttpExchange exchange, String call) throws IOException, JSONException {
		String version = call.substring(0, call.indexOf('/'));
		call = call.substring(version.length() + 1);
		if (!version.equals(data.getString("apiVersion"))) {
			JSONObject update = error("100", "A new version of the app is available. Please update.");
			update.put("url", new JSONObject().put("android", data.getString("storeUrl")));
			send(exchange, 400, update);
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		// Parameters come in the query (GET) or the form-encoded body (POST).
		Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		}

		if (call.equals("auth/authenticateLogin")) {
			JSONObject user = user(form.get("email"));
			if (user == null || !user.getString("password").equals(form.get("password"))) {
				send(exchange, 401, error("101", "Invalid email or password"));
				return;
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, user.getString("email"));
			send(exchange, 200, new JSONObject().put("authToken", token)
					.put("customers", user.getJSONArray("customers")).put("s3domain", data.getString("s3domain")));
			return;
		}

		String email = value(exchange, form, "email");
		if (email == null || !email.equals(sessions.get(value(exchange, form, "authToken")))) {
			send(exchange, 500, error("500", "Authentication Failed"));
			return;
		}
		JSONObject user = user(email);
		String customer = exchange.getRequestHeaders().getFirst("selectedCustomer");

		if (call.equals("auth/authenticateService")) {
			String name = form.get("customerName");
			if (has(user.getJSONArray("customers"), name)) {
				send(exchange, 200, new JSONObject().put("customerName", name));
			} else {
				send(exchange, 403, error("106", "You have no access to this account"));
			}
		} else if (!has(user.getJSONArray("customers"), customer)) {
			send(exchange, 403, error("106", "You have no access to this account"));
		} else if (call.equals("experiencezones/getList")) {
			JSONArray list = new JSONArray();
			JSONArray names = data.getJSONObject("customers").getJSONArray(customer);
			for (int i = 0; i < names.length(); i++) {
				list.put(new JSONObject().put("name", names.getString(i))
						.put("modifedOn", zone(names.getString(i)).getString("modifedOn")));
			}
			send(exchange, 200, list);
		} else if (call.equals("upload/uploadFile")) {
			String name = UUID.randomUUID() + ".jpg";
			files.put(name, filePart(body, contentType));
			send(exchange, 200, new JSONObject().put("Path", "/files/" + name));
		} else {
			zoneCall(exchange, call, customer, form);
		}
	}

	/**
	 * The calls about one zone of the selected customer: by path for the config calls, by the
	 * zoneName parameter for the report.
	 */
	private void zoneCall(HttpExchange exchange, String call, String customer, Map<String, String> form)
			throws IOException, JSONException {
		String zoneName = call.startsWith("report/") ? form.get("zoneName") : call.substring(call.lastIndexOf('/') + 1);
		if (!has(data.getJSONObject("customers").getJSONArray(customer), zoneName)) {
			send(exchange, 404, error("104", "Unknown zone " + zoneName));
			return;
		}
		JSONObject zone = zone(zoneName);
		JSONObject dashboard = zone.getJSONObject("dashboard");
		if (call.startsWith("experiencezones/getConfig/")) {
			// The dashboard decides which modules are locked.
			JSONObject config = new JSONObject(zone.getJSONObject("config").toString());
			JSONObject modules = config.getJSONObject("modules");
			for (Iterator<String> keys = modules.keys(); keys.hasNext();) {
				String key = keys.next();
				JSONObject global = dashboard.getJSONObject("modules").optJSONObject(key);
				modules.getJSONObject(key).put("locked", global != null && global.optBoolean("locked"));
			}
			send(exchange, 200, config);
		} else if (call.startsWith("experiencezones/updateConfig/")) {
			zone.put("config", new JSONObject(form.get("config")));
			zone.put("modifedOn", String.valueOf(System.currentTimeMillis()));
			send(exchange, 200, new JSONObject().put("message", "Zone Configuration Saved"));
		} else if (call.startsWith("experiencezones/getPortalConfig/")) {
			send(exchange, 200, dashboard);
		} else if (call.equals("report/getGraphDetails/")) {
			send(exchange, 200, report(zone, form.get("graphType"), Integer.parseInt(form.get("xAxisSize"))));
		} else {
			sendBytes(exchange, null);
		}
	}

	/**
	 * Visitors, engaged visitors and clicks per action over the span that graphType names, in
	 * xAxisSize equal buckets, oldest first. A span with no record gives the no-data answer.
	 */
	private JSONObject report(JSONObject zone, String graphType, int size) throws JSONException {
		long span = "lastday".equals(graphType) ? 1440 : "lastweek".equals(graphType) ? 10080 : 43200;
		double width = span / (double) size;
		int[] visitors = new int[size];
		int[] engaged = new int[size];
		boolean any = false;
		JSONArray visits = zone.getJSONArray("visits");
		for (int i = 0; i < visits.length(); i++) {
			JSONObject visit = visits.getJSONObject(i);
			long minutesAgo = visit.getLong("minutesAgo");
			if (minutesAgo < span) {
				int bucket = size - 1 - (int) (minutesAgo / width);
				visitors[bucket]++;
				engaged[bucket] += visit.getBoolean("engaged") ? 1 : 0;
				any = true;
			}
		}
		Map<String, Integer> actions = new LinkedHashMap<String, Integer>();
		JSONArray clicks = zone.getJSONArray("clicks");
		for (int i = 0; i < clicks.length(); i++) {
			JSONObject click = clicks.getJSONObject(i);
			if (click.getLong("minutesAgo") < span) {
				actions.merge(click.getString("action"), 1, Integer::sum);
				any = true;
			}
		}
		if (!any) {
			return error("204", "No data");
		}
		SimpleDateFormat format = new SimpleDateFormat(span == 1440 ? "HH:mm" : "MMM d");
		long now = System.currentTimeMillis();
		JSONArray labels = new JSONArray();
		for (int i = 0; i < size; i++) {
			labels.put(format.format(new Date(now - (long) ((span - i * width) * MINUTE))));
		}
		JSONObject users = new JSONObject().put("xAxis", labels)
				.put("Visitor", new JSONArray(visitors)).put("Engaged", new JSONArray(engaged));
		JSONObject actionJson = new JSONObject().put("xAxis", new JSONArray(actions.keySet()))
				.put("Count", new JSONArray(actions.values()));
		return new JSONObject().put("users", users).put("actions", actionJson);
	}

	private JSONObject user(String email) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("email").equals(email)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject zone(String name) throws JSONException {
		return data.getJSONObject("zones").getJSONObject(name);
	}

	/** The ids of the videos that some zone's config holds (the v parameter of each URL). */
	private Set<String> videoIds() throws JSONException {
		Set<String> ids = new HashSet<String>();
		JSONObject zones = data.getJSONObject("zones");
		for (Iterator<String> names = zones.keys(); names.hasNext();) {
			JSONObject videos = zones.getJSONObject(names.next()).getJSONObject("config").getJSONObject("modules")
					.optJSONObject("videos");
			JSONArray list = videos == null ? null : videos.optJSONArray("videos");
			for (int i = 0; list != null && i < list.length(); i++) {
				String url = list.getJSONObject(i).optString("youtubeId");
				int v = url.indexOf("v=");
				if (v >= 0) {
					ids.add(url.substring(v + 2).split("&")[0]);
				}
			}
		}
		return ids;
	}

	private static byte[] thumbnail() throws IOException {
		BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0xC6, 0x28, 0x28));
		graphics.fillRect(0, 0, 32, 18);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The request parameter, else the header of that name (the app sends its session as both). */
	private static String value(HttpExchange exchange, Map<String, String> form, String name) {
		return form.containsKey(name) ? form.get(name) : exchange.getRequestHeaders().getFirst(name);
	}

	private static boolean has(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject error(String statusCode, String message) throws JSONException {
		return new JSONObject().put("StatusCode", statusCode).put("message", message);
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body == null ? new String[0] : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The bytes of the first part of a multipart/form-data body. */
	private static byte[] filePart(byte[] body, String contentType) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void send(HttpExchange exchange, int code, Object json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		write(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 200 with the bytes, or 404 when there are none. */
	private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
		write(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
	}

	private static void write(HttpExchange exchange, int code, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

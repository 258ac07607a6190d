/*
 * Stand-in for the relative API server. The real server commands the seniors' phones, so this is a
 * plain stand-in: one small HTTP server on 127.0.0.1 that keeps in memory what it is seeded with or
 * sent (relatives, seniors and their settings, status reports, vCard files, recommendations,
 * notifications, feature-phone passwords, the version code) and answers from that state. It also
 * stands in for the user-exists endpoint and the push registration endpoint.
 *
 * One server serves three bases: apiUrl = http://127.0.0.1:PORT/api, demApiUrl = .../dem and
 * aerogearUrl = .../push. Replies are {"status": n, "data": ...} with n as the HTTP status too.
 * Relative calls carry "Authorization: Basic base64(username:tokenId)" and act for that username.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

	/** One part of a multipart body, or the whole body of a single-file upload. */
	public static class Part {
		public final String name, filename, contentType;
		public final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** A recommendation sent to a senior: kind "app", "contact" or "photo", with what came with it. */
	public static class Recommendation {
		public final String kind;
		public final List<Part> parts;

		Recommendation(String kind, List<Part> parts) {
			this.kind = kind;
			this.parts = parts;
		}
	}

	private static class Senior {
		String firstname, lastname, phoneModel, password;
		JsonObject settings = new JsonObject();
		JsonObject status = new JsonObject();
		final Map<String, Part> files = new HashMap<>();
		final List<Recommendation> recommendations = new ArrayList<>();
		// What the server sent to the senior's phone (invitations).
		final List<JsonObject> inbox = new ArrayList<>();
	}

	private static class Link {
		boolean active, hidden, readAuthorized, writeAuthorized;
	}

	private static class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private static final String FILE_PART_PREFIX = "cid:";

	private final Map<String, JsonObject> relatives = new HashMap<>();
	private final Map<String, Senior> seniors = new HashMap<>();
	// relative username -> senior username -> link, in the order the links were made
	private final Map<String, Map<String, Link>> links = new HashMap<>();
	private final Map<String, List<JsonObject>> notifications = new HashMap<>();
	private final List<JsonObject> devices = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private Integer versionCode;
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		StandInServer standIn = new StandInServer();
		int port = standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		// The server's dispatcher thread keeps the JVM running.
		System.out.println("Stand-in server on http://127.0.0.1:" + port + " (/api, /dem, /push)");
	}

	/** Starts on a free port and returns it. */
	public int start() throws IOException {
		return start(0);
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	// ---- seeding ----

	public synchronized void addRelative(String username, String firstname, String lastname) {
		JsonObject relative = new JsonObject();
		relative.addProperty("username", username);
		relative.addProperty("firstname", firstname);
		relative.addProperty("lastname", lastname);
		relatives.put(username, relative);
	}

	/**
	 * A senior known to the platform: it can be invited, and with a phone model (a feature phone)
	 * its login exists for /dem/y-box/user/exist. phoneModel is null for a smartphone.
	 */
	public synchronized void addSenior(String username, String firstname, String lastname, String phoneModel) {
		Senior senior = seniors.computeIfAbsent(username, k -> new Senior());
		senior.firstname = firstname;
		senior.lastname = lastname;
		senior.phoneModel = phoneModel;
	}

	public synchronized void linkSenior(String relative, String senior, boolean active, boolean readAuthorized,
			boolean writeAuthorized) {
		senior(senior);
		Link link = new Link();
		link.active = active;
		link.readAuthorized = readAuthorized;
		link.writeAuthorized = writeAuthorized;
		links.computeIfAbsent(relative, k -> new LinkedHashMap<>()).put(senior, link);
	}

	/**
	 * The senior's phone accepts the relative: the link becomes active with these rights and the
	 * relative gets a RELREQ POST notification.
	 */
	public synchronized void acceptInvitation(String relative, String senior, boolean readAuthorized,
			boolean writeAuthorized) {
		linkSenior(relative, senior, true, readAuthorized, writeAuthorized);
		JsonObject data = entry(senior, links.get(relative).get(senior));
		queueNotification(relative, notification("RELREQ", "POST", data));
	}

	public synchronized void setFeaturePhonePassword(String senior, String password) {
		senior(senior).password = password;
	}

	public synchronized void putSettings(String senior, JsonObject settings) {
		senior(senior).settings = settings.deepCopy();
	}

	public synchronized void putStatus(String senior, JsonObject status) {
		senior(senior).status = status.deepCopy();
	}

	public synchronized void putFile(String senior, String name, byte[] data) {
		senior(senior).files.put(name, new Part(name, name, "text/vcard", data));
	}

	public synchronized void queueNotification(String relative, JsonObject notification) {
		notifications.computeIfAbsent(relative, k -> new ArrayList<>()).add(notification.deepCopy());
	}

	public synchronized void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	// ---- reading back ----

	/** The registered relative {username, firstname, lastname}, or null. */
	public synchronized JsonObject relative(String username) {
		JsonObject relative = relatives.get(username);
		return relative == null ? null : relative.deepCopy();
	}

	/** The relative's entry for the senior, as GET /relative/seniors/ lists it, or null. */
	public synchronized JsonObject link(String relative, String senior) {
		Map<String, Link> mine = links.get(relative);
		Link link = mine == null ? null : mine.get(senior);
		return link == null ? null : entry(senior, link);
	}

	public synchronized JsonObject settings(String senior) {
		return senior(senior).settings.deepCopy();
	}

	/** A stored file of the senior (name without "cid:"), or null. */
	public synchronized byte[] file(String senior, String name) {
		Part file = senior(senior).files.get(name);
		return file == null ? null : file.data;
	}

	public synchronized List<Recommendation> recommendations(String senior) {
		return new ArrayList<>(senior(senior).recommendations);
	}

	/** The invitations sent to the senior's phone. */
	public synchronized List<JsonObject> seniorNotifications(String senior) {
		return new ArrayList<>(senior(senior).inbox);
	}

	/** Push registrations received, each with the variantId it was sent for. */
	public synchronized List<JsonObject> devices() {
		return new ArrayList<>(devices);
	}

	/** Every request received, as "METHOD /raw/path". */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	// ---- HTTP ----

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			requests.add(method + " " + path);

			Reply reply;
			try {
				if (path.startsWith("/api/"))
					reply = api(exchange, method, segments(path, "/api/"), body);
				else if (path.startsWith("/dem/"))
					reply = dem(method, segments(path, "/dem/"));
				else if (path.startsWith("/push/"))
					reply = push(exchange, method, segments(path, "/push/"), body);
				else
					reply = error(404, "no such path");
			} catch (RuntimeException e) {
				// Unreadable JSON or multipart body
				reply = error(400, String.valueOf(e.getMessage()));
			}

			if (reply.contentType != null)
				exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0)
				exchange.getResponseBody().write(reply.body);
		} finally {
			exchange.close();
		}
	}

	private Reply api(HttpExchange exchange, String method, List<String> s, byte[] body) {
		boolean get = method.equals("GET");
		boolean post = method.equals("POST");

		// The version check is made without authorization.
		if (get && is(s, "relative", "versioncode")) {
			if (versionCode == null)
				return error(404, "no version code");
			JsonObject data = new JsonObject();
			data.addProperty("versionCode", versionCode);
			return json(200, data);
		}

		String[] credentials = basic(exchange);
		if (credentials == null)
			return error(401, "missing or malformed authorization");
		String user = credentials[0];

		if (post && is(s, "relative", "register"))
			return register(user, text(exchange, body));

		JsonObject relative = relatives.get(user);
		if (relative == null)
			return error(404, user + " is not a registered relative");

		if (get && is(s, "relative", "me"))
			return json(200, relative.deepCopy());

		if (get && is(s, "relative", "notifications")) {
			JsonArray data = new JsonArray();
			List<JsonObject> queued = notifications.remove(user);
			if (queued != null)
				queued.forEach(data::add);
			return json(200, data);
		}

		Map<String, Link> mine = links.computeIfAbsent(user, k -> new LinkedHashMap<>());

		if (get && s.size() == 3 && s.get(0).equals("test") && s.get(1).equals("notification")) {
			// Resends the invitation to the senior's phone
			String name = dec(s.get(2));
			if (!mine.containsKey(name))
				return error(404, name + " is not linked to " + user);
			JsonObject invitation = invitation(relative);
			senior(name).inbox.add(invitation);
			return json(200, invitation.deepCopy());
		}

		if (s.size() >= 2 && s.get(0).equals("relative") && s.get(1).equals("seniors"))
			return seniors(exchange, method, user, relative, mine, s.subList(2, s.size()), body);

		return error(404, "no such path");
	}

	private Reply register(String user, String body) {
		if (relatives.containsKey(user))
			return error(409, user + " is already registered");
		if (seniors.containsKey(user))
			return error(405, user + " is a senior account");

		JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
		addRelative(user, string(sent, "firstname"), string(sent, "lastname"));
		return json(200, relatives.get(user).deepCopy());
	}

	private Reply seniors(HttpExchange exchange, String method, String user, JsonObject relative,
			Map<String, Link> mine, List<String> s, byte[] body) {
		if (s.isEmpty()) {
			if (!method.equals("GET"))
				return error(404, "no such path");
			JsonArray data = new JsonArray();
			for (Map.Entry<String, Link> e : mine.entrySet())
				data.add(entry(e.getKey(), e.getValue()));
			return json(200, data);
		}

		String name = dec(s.get(0));
		Senior senior = seniors.get(name);
		if (senior == null)
			return error(404, "unknown senior " + name);
		Link link = mine.get(name);

		if (s.size() == 1) {
			if (method.equals("POST"))
				return connect(user, relative, mine, name, senior, text(exchange, body));
			if (link == null)
				return error(404, name + " is not linked to " + user);
			if (method.equals("DELETE") || method.equals("PUT")) {
				link.hidden = method.equals("DELETE");
				return json(200, entry(name, link));
			}
			return error(404, "no such path");
		}

		if (link == null)
			return error(404, name + " is not linked to " + user);

		String what = s.get(1);
		boolean refresh = s.size() == 3 && s.get(2).equals("refresh") && method.equals("POST");
		if (what.equals("settings")) {
			if ((s.size() == 2 && method.equals("GET")) || refresh)
				return json(200, senior.settings.deepCopy());
			if (s.size() == 2 && method.equals("POST"))
				return uploadSettings(exchange, senior, body);
		} else if (what.equals("status")) {
			if ((s.size() == 2 && method.equals("GET")) || refresh)
				return json(200, senior.status.deepCopy());
		} else if (what.equals("files") && s.size() == 3 && method.equals("GET")) {
			Part file = senior.files.get(dec(s.get(2)));
			if (file == null)
				return error(404, "no file " + dec(s.get(2)));
			return new Reply(200, file.contentType, file.data);
		} else if (what.equals("recommendation") && method.equals("POST")) {
			return recommend(exchange, senior, s.subList(2, s.size()), body);
		}
		return error(404, "no such path");
	}

	/** With {"password"}: feature-phone sign-in. Otherwise an invitation sent to the senior's phone. */
	private Reply connect(String user, JsonObject relative, Map<String, Link> mine, String name, Senior senior,
			String body) {
		JsonObject sent = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();

		if (sent.has("password")) {
			if (senior.password == null || !senior.password.equals(string(sent, "password")))
				return error(403, "wrong password for " + name);
			Link link = mine.computeIfAbsent(name, k -> new Link());
			link.active = true;
			link.readAuthorized = true;
			link.writeAuthorized = true;
			return json(200, entry(name, link));
		}

		// Pending until the senior's phone accepts (acceptInvitation)
		Link link = mine.computeIfAbsent(name, k -> new Link());
		senior.inbox.add(invitation(relative));
		return json(200, entry(name, link));
	}

	/** Part "json" is merged into the stored settings; parts named "cid:x" are stored as file x. */
	private Reply uploadSettings(HttpExchange exchange, Senior senior, byte[] body) {
		for (Part part : multipart(exchange, body)) {
			if (part.name.equals("json")) {
				JsonObject sent = JsonParser.parseString(part.text()).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : sent.entrySet())
					senior.settings.add(e.getKey(), e.getValue());
			} else if (part.name.startsWith(FILE_PART_PREFIX)) {
				String fileName = part.name.substring(FILE_PART_PREFIX.length());
				senior.files.put(fileName, part);
			}
		}
		return json(200, senior.settings.deepCopy());
	}

	private Reply recommend(HttpExchange exchange, Senior senior, List<String> s, byte[] body) {
		Recommendation recommendation;
		if (s.size() == 1 && s.get(0).equals("app")) {
			recommendation = new Recommendation("app", multipart(exchange, body));
		} else if (s.size() == 2 && (s.get(0).equals("contact") || s.get(0).equals("photo"))) {
			// The photo name is form-encoded ("my+pic.jpg"), the contact name is sent as it is.
			String name = s.get(0).equals("photo") ? URLDecoder.decode(s.get(1), StandardCharsets.UTF_8) : dec(s.get(1));
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			recommendation = new Recommendation(s.get(0), List.of(new Part(name, name, contentType, body)));
		} else {
			return error(404, "no such path");
		}
		senior.recommendations.add(recommendation);

		JsonObject data = new JsonObject();
		data.addProperty("kind", recommendation.kind);
		JsonArray names = new JsonArray();
		recommendation.parts.forEach(part -> names.add(part.name));
		data.add("parts", names);
		return json(200, data);
	}

	private Reply dem(String method, List<String> s) {
		if (method.equals("GET") && s.size() == 4 && s.get(0).equals("y-box") && s.get(1).equals("user")
				&& s.get(2).equals("exist")) {
			String login = dec(s.get(3));
			Senior senior = seniors.get(login);
			if (senior != null && senior.phoneModel != null)
				return json(200, new JsonPrimitive(login));
			return error(404, "unknown login " + login);
		}
		return error(404, "no such path");
	}

	private Reply push(HttpExchange exchange, String method, List<String> s, byte[] body) {
		String[] variant = basic(exchange);
		if (variant == null)
			return error(401, "missing or malformed authorization");
		if (s.size() < 3 || !s.get(0).equals("rest") || !s.get(1).equals("registry") || !s.get(2).equals("device"))
			return error(404, "no such path");

		if (method.equals("POST") && s.size() == 3) {
			JsonObject device = JsonParser.parseString(text(exchange, body)).getAsJsonObject();
			device.addProperty("variantId", variant[0]);
			removeDevice(string(device, "deviceToken"));
			devices.add(device);
			return json(200, device.deepCopy());
		}
		if (method.equals("DELETE") && s.size() == 4) {
			JsonObject removed = removeDevice(dec(s.get(3)));
			return removed == null ? error(404, "unknown device") : json(200, removed);
		}
		return error(404, "no such path");
	}

	private JsonObject removeDevice(String deviceToken) {
		for (JsonObject device : devices) {
			if (String.valueOf(deviceToken).equals(string(device, "deviceToken"))) {
				devices.remove(device);
				return device;
			}
		}
		return null;
	}

	// ---- helpers ----

	private Senior senior(String username) {
		Senior senior = seniors.get(username);
		if (senior == null)
			throw new IllegalArgumentException("unknown senior " + username);
		return senior;
	}

	private JsonObject entry(String name, Link link) {
		Senior senior = seniors.get(name);
		JsonObject entry = new JsonObject();
		entry.addProperty("username", name);
		entry.addProperty("firstname", senior.firstname);
		entry.addProperty("lastname", senior.lastname);
		entry.addProperty("active", link.active);
		entry.addProperty("hidden", link.hidden);
		entry.addProperty("readAuthorized", link.readAuthorized);
		entry.addProperty("writeAuthorized", link.writeAuthorized);
		entry.addProperty("phoneModel", senior.phoneModel);
		return entry;
	}

	private static JsonObject invitation(JsonObject relative) {
		return notification("RELREQ", "POST", relative.deepCopy());
	}

	private static JsonObject notification(String type, String cmd, JsonObject data) {
		JsonObject notification = new JsonObject();
		notification.addProperty("type", type);
		notification.addProperty("cmd", cmd);
		notification.add("data", data);
		notification.addProperty("datetime", System.currentTimeMillis());
		return notification;
	}

	private static Reply json(int status, JsonElement data) {
		JsonObject content = new JsonObject();
		content.addProperty("status", status);
		content.add("data", data == null ? JsonNull.INSTANCE : data);
		return new Reply(status, "application/json; charset=UTF-8", content.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply error(int status, String message) {
		return json(status, new JsonPrimitive(message));
	}

	/** [user, secret] from "Authorization: Basic ...", or null when missing, malformed or without a secret. */
	private static String[] basic(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return null;
		String plain;
		try {
			plain = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = plain.indexOf(':');
		if (colon <= 0)
			return null;
		String secret = plain.substring(colon + 1);
		if (secret.isEmpty() || secret.equals("null"))
			return null;
		return new String[] {plain.substring(0, colon), secret};
	}

	private static boolean is(List<String> s, String first, String second) {
		return s.size() == 2 && s.get(0).equals(first) && s.get(1).equals(second);
	}

	/** The raw path after the prefix, split on "/" (empty segments dropped). */
	private static List<String> segments(String rawPath, String prefix) {
		List<String> segments = new ArrayList<>();
		for (String segment : rawPath.substring(prefix.length()).split("/"))
			if (!segment.isEmpty())
				segments.add(segment);
		return segments;
	}

	/** Percent-decoding only: a "+" in a path segment stays a "+". */
	private static String dec(String segment) {
		return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String string(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** The body decoded with the charset of its Content-Type, UTF-8 when none is given. */
	private static String text(HttpExchange exchange, byte[] body) {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher m = contentType == null ? null : Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(contentType);
		Charset charset = m != null && m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		return new String(body, charset);
	}

	private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
	private static final Pattern PART_FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
	private static final Pattern PART_TYPE = Pattern.compile("(?im)^Content-Type:\\s*(.+)$");

	/** The parts of a multipart/form-data body. */
	private static List<Part> multipart(HttpExchange exchange, byte[] body) {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher b = contentType == null ? null : Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (b == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !b.find())
			throw new IllegalArgumentException("multipart/form-data expected");

		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, headerEnd, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
				throw new IllegalArgumentException("unterminated multipart body");

			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = PART_NAME.matcher(headers);
			Matcher filename = PART_FILENAME.matcher(headers);
			Matcher type = PART_TYPE.matcher(headers);
			// The data ends with the CRLF that precedes the next delimiter.
			byte[] data = Arrays.copyOfRange(body, headersEnd + headerEnd.length, Math.max(headersEnd + headerEnd.length, next - 2));
			parts.add(new Part(name.find() ? name.group(1) : "", filename.find() ? filename.group(1) : null,
					type.find() ? type.group(1).trim() : null, data));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}
}

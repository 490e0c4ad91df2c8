// Stand-in for Google Drive's v2 server, which can't be had here: a small working replacement on
// loopback that keeps its files in memory and answers the calls DriveClient makes, in the wire
// form of the Drive v2 API: about, files list with q, metadata insert, resumable media upload and
// touch. Requests need a bearer token with Drive rights; errors carry Google's JSON error body.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
	/**
	 * Only field = 'value' and field = true|false clauses are understood here. Drive's other query
	 * forms, such as contains, in parents, not and or, get 400 from this stub.
	 */
	private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:'([^']*)'|(true|false))\\s*");
	private static final Pattern TOUCH = Pattern.compile("/drive/v2/files/([^/]+)/touch");
	private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

	private final HttpServer server;
	private final long quotaBytesTotal;
	private final Map<String, JsonObject> files = new LinkedHashMap<>();
	private final Map<String, byte[]> contents = new HashMap<>();
	private final Map<String, JsonObject> uploadMetadata = new HashMap<>();
	private final Map<String, ByteArrayOutputStream> uploadBytes = new HashMap<>();
	private final Set<String> revokedTokens = new HashSet<>();
	private final Set<String> tokensWithoutRights = new HashSet<>();
	private int nextId = 1;

	public DriveServer(long quotaBytesTotal) throws IOException {
		this.quotaBytesTotal = quotaBytesTotal;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** the root URL to give the app's drive.root.url setting */
	public String rootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** the user withdrew the app's access: requests with this token get 401 from now on */
	public synchronized void revoke(String token) {
		revokedTokens.add(token);
	}

	/** the token was granted without Drive rights: requests with it get 403 from now on */
	public synchronized void withdrawRights(String token) {
		tokensWithoutRights.add(token);
	}

	public synchronized List<JsonObject> files() {
		return new ArrayList<>(files.values());
	}

	public synchronized byte[] content(String id) {
		return contents.get(id);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readBody(exchange);
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Any bearer token is accepted until it is revoked, unlike Drive, which answers 401 to
			// a token it never issued.
			if (auth == null || !auth.startsWith("Bearer ") || revokedTokens.contains(auth.substring(7))) {
				error(exchange, 401, "Invalid Credentials");
				return;
			}
			if (tokensWithoutRights.contains(auth.substring(7))) {
				error(exchange, 403, "Insufficient Permission");
				return;
			}
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			Matcher touch = TOUCH.matcher(path);
			synchronized (this) {
				String missingParent = method.equals("POST") ? missingParent(json(body)) : null;
				if (method.equals("GET") && path.equals("/drive/v2/about")) {
					JsonObject about = new JsonObject();
					about.addProperty("kind", "drive#about");
					about.addProperty("quotaBytesTotal", String.valueOf(quotaBytesTotal));
					about.addProperty("quotaBytesUsed", String.valueOf(usedBytes()));
					send(exchange, 200, about);
				} else if (method.equals("GET") && path.equals("/drive/v2/files")) {
					list(exchange, query);
				} else if (missingParent != null) {
					error(exchange, 404, "File not found: " + missingParent);
				} else if (method.equals("POST") && path.equals("/drive/v2/files")) {
					send(exchange, 200, store(json(body), null));
				} else if (method.equals("POST") && path.equals("/upload/drive/v2/files")
						&& "resumable".equals(query.get("uploadType"))) {
					String uploadId = "upload" + nextId++;
					uploadMetadata.put(uploadId, json(body));
					uploadBytes.put(uploadId, new ByteArrayOutputStream());
					exchange.getResponseHeaders().set("Location",
							rootUrl() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
					send(exchange, 200, new JsonObject());
				} else if (method.equals("PUT") && path.equals("/upload/drive/v2/files")
						&& uploadBytes.containsKey(query.get("upload_id"))) {
					chunk(exchange, query.get("upload_id"), body);
				} else if (method.equals("POST") && touch.matches()) {
					JsonObject file = files.get(touch.group(1));
					if (file == null) {
						error(exchange, 404, "File not found: " + touch.group(1));
					} else {
						file.addProperty("modifiedDate", rfc3339(new Date()));
						send(exchange, 200, file);
					}
				} else {
					error(exchange, 404, "Not Found");
				}
			}
		} catch (RuntimeException e) {
			error(exchange, 400, "Bad Request: " + e.getMessage());
		}
	}

	private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
		List<JsonObject> matching = new ArrayList<>();
		String q = query.get("q");
		for (JsonObject file : files.values()) {
			if (q == null || matches(file, q)) {
				matching.add(file);
			}
		}
		int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
		int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 100;
		int end = Math.min(matching.size(), start + max);
		JsonObject result = new JsonObject();
		result.addProperty("kind", "drive#fileList");
		JsonArray items = new JsonArray();
		for (JsonObject file : matching.subList(start, end)) {
			items.add(file);
		}
		result.add("items", items);
		if (end < matching.size()) {
			// The page token is the plain index of the next item, whereas Drive's page tokens are
			// opaque.
			result.addProperty("nextPageToken", String.valueOf(end));
		}
		send(exchange, 200, result);
	}

	/** a query of clauses such as mimeType = '…' joined by and; trashed reads labels.trashed */
	private boolean matches(JsonObject file, String q) {
		for (String clause : q.split("(?i)\\sand\\s")) {
			Matcher m = CLAUSE.matcher(clause);
			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid query: " + clause);
			}
			String wanted = m.group(2) != null ? m.group(2) : m.group(3);
			String actual;
			if (m.group(1).equals("trashed")) {
				JsonObject labels = file.getAsJsonObject("labels");
				actual = String.valueOf(labels != null && labels.has("trashed") && labels.get("trashed").getAsBoolean());
			} else {
				actual = file.has(m.group(1)) ? file.get(m.group(1)).getAsString() : null;
			}
			if (!wanted.equals(actual)) {
				return false;
			}
		}
		return true;
	}

	private void chunk(HttpExchange exchange, String uploadId, byte[] body) throws IOException {
		ByteArrayOutputStream received = uploadBytes.get(uploadId);
		Matcher range = RANGE.matcher(exchange.getRequestHeaders().getFirst("Content-Range"));
		if (!range.matches() || (range.group(1) != null && Long.parseLong(range.group(1)) != received.size())) {
			error(exchange, 400, "Bad Content-Range");
			return;
		}
		received.write(body);
		if (range.group(3).equals("*") || received.size() < Long.parseLong(range.group(3))) {
			exchange.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
			exchange.sendResponseHeaders(308, -1);
			exchange.close();
			return;
		}
		uploadBytes.remove(uploadId);
		send(exchange, 200, store(uploadMetadata.remove(uploadId), received.toByteArray()));
	}

	private String missingParent(JsonObject file) {
		if (file.has("parents")) {
			for (JsonElement parent : file.getAsJsonArray("parents")) {
				String id = parent.getAsJsonObject().get("id").getAsString();
				if (!files.containsKey(id)) {
					return id;
				}
			}
		}
		return null;
	}

	/**
	 * Nothing is checked against quotaBytesTotal, so uploads past the quota are stored; Drive
	 * refuses them with 403.
	 */
	private JsonObject store(JsonObject file, byte[] content) {
		String id = "file" + nextId++;
		file.addProperty("id", id);
		file.addProperty("kind", "drive#file");
		if (!file.has("modifiedDate")) {
			file.addProperty("modifiedDate", rfc3339(new Date()));
		}
		if (content != null) {
			file.addProperty("fileSize", String.valueOf(content.length));
			contents.put(id, content);
		}
		files.put(id, file);
		return file;
	}

	private long usedBytes() {
		long used = 0;
		for (byte[] content : contents.values()) {
			used += content.length;
		}
		return used;
	}

	private static String rfc3339(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static JsonObject json(byte[] body) {
		return body.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
		if (encoding != null && encoding.contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		return in.readAllBytes();
	}

	/**
	 * The body holds only code and message, without the errors array of reasons that Drive's error
	 * body also carries.
	 */
	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject body = new JsonObject();
		body.add("error", error);
		send(exchange, code, body);
	}

	private static void send(HttpExchange exchange, int code, JsonObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

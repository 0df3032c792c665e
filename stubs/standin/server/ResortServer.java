// Stand-in server (no real service): on 127.0.0.1 it answers the paths the app calls on its backend, the dev host, the resort's service, Twitter, Facebook and the image hosts, from seed.json and the state it keeps in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Every host the app names collapses onto this one server (the app's address setting swaps scheme
 * and host and keeps the path), so requests are routed by path alone, ignoring case. Start it with
 * {@link #start(int)} (0 picks a free port) or from the command line: java standin.server.ResortServer [port].
 */
public class ResortServer implements HttpHandler {

	static final ObjectMapper JSON = new ObjectMapper();
	static final String SEED = "stubs/standin/server/seed.json";
	static final String PLACEHOLDER = "stubs/standin/server/placeholder.png";

	private final HttpServer http;
	private final byte[] placeholder;
	/** The map layers by address: each a placeholder of the map's frame, named as in seed.json. */
	private final Map<String, byte[]> maps = new HashMap<String, byte[]>();
	private final Map<String, Reply> uploads = new HashMap<String, Reply>();
	final Backend backend;
	final ResortService resort;
	final Social social;

	private ResortServer(int port) throws IOException {
		JsonNode seed = JSON.readTree(new File(SEED));
		placeholder = Files.readAllBytes(new File(PLACEHOLDER).toPath());
		for (JsonNode map : seed.path("maps")) {
			String name = map.path("Name").asText();
			maps.put(mapPath(name).toLowerCase(Locale.US), Files.readAllBytes(new File(new File(PLACEHOLDER).getParentFile(), name + ".png").toPath()));
		}
		backend = new Backend(this, seed);
		resort = new ResortService(seed);
		social = new Social(seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
	}

	/** Starts a server on the given port of 127.0.0.1 (0: a free one). */
	public static ResortServer start(int port) throws IOException {
		ResortServer server = new ResortServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The value for the app's "deervalley.server" setting, e.g. http://127.0.0.1:8080. */
	public String getAddress() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The billing stand-in answers unpaid unless a test's own call makes it answer paid. */
	public void setPaymentsTaken(boolean taken) {
		resort.paymentsTaken = taken;
	}

	public static void main(String[] args) throws IOException {
		ResortServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + server.getAddress() + " (run the app with -Ddeervalley.server=" + server.getAddress() + ")");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Call call = new Call(exchange);
			synchronized (this) {
				reply = backend.handle(call);
				if (reply == null) {
					reply = resort.handle(call);
				}
				if (reply == null) {
					reply = social.handle(call);
				}
				if (reply == null) {
					reply = file(call);
				}
			}
			if (reply == null) {
				reply = Reply.json(404, envelope(404, "No such path: " + call.path));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, envelope(500, "Server error: " + e));
		}
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** Images: the map layers, every other picture address handed out, the webcams and the stored uploads. */
	private Reply file(Call call) {
		if (call.path.startsWith("/files/")) {
			return uploads.get(call.path);
		}
		if (maps.containsKey(call.path)) {
			return new Reply(200, "image/png", maps.get(call.path), null);
		}
		if (call.path.startsWith("/images/") || call.path.startsWith("/web/content/images/webcams/")) {
			// Any address under these paths answers 200 with the same placeholder picture, even an
			// address never handed out. A real image host serves the picture at that address, or
			// answers 404 when there is none.
			return new Reply(200, "image/png", placeholder, null);
		}
		return null;
	}

	/** The address a map layer is served at. */
	static String mapPath(String name) {
		return "/images/maps/" + name + ".png";
	}

	int mapSize(String name) {
		return maps.get(mapPath(name).toLowerCase(Locale.US)).length;
	}

	/** Keeps an uploaded file and gives the address it is served back at. */
	String store(Call call, Part part) {
		String extension = part.filename != null && part.filename.contains(".") ? part.filename.substring(part.filename.lastIndexOf('.')) : ".jpg";
		String path = "/files/" + UUID.randomUUID().toString().replace("-", "") + extension.toLowerCase(Locale.US);
		uploads.put(path, new Reply(200, part.type != null ? part.type : "application/octet-stream", part.data, null));
		return call.url(path);
	}

	static ObjectNode envelope(int code, String message) {
		ObjectNode reply = JSON.createObjectNode();
		reply.put("responseCode", code);
		reply.put("responseMessage", message);
		return reply;
	}

	// Time: the date is read through java.util.Date, whose clock the test host leaves alone.
	static long now() {
		return new Date().getTime() / 1000;
	}

	static Calendar today() {
		Calendar day = Calendar.getInstance();
		day.setTime(new Date());
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	static Calendar daysFromToday(int days) {
		Calendar day = today();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	static String format(String pattern, Date date, boolean utc) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		if (utc) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return format.format(date);
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** One reply: its status, content type and body, and where a redirect points. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;
		final String location;

		Reply(int status, String type, byte[] body, String location) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.location = location;
		}

		static Reply json(JsonNode body) {
			return json(200, body);
		}

		static Reply json(int status, JsonNode body) {
			try {
				return new Reply(status, "application/json; charset=utf-8", JSON.writeValueAsString(body).getBytes("UTF-8"), null);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		static Reply text(int status, String type, String body) {
			try {
				return new Reply(status, type + "; charset=utf-8", body.getBytes("UTF-8"), null);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		static Reply redirect(String location) {
			return new Reply(302, "text/plain", new byte[0], location);
		}
	}

	/** A file part of a multipart body. */
	static class Part {
		String filename;
		String type;
		byte[] data;
	}

	/**
	 * One request, read leniently: parameters come from the query string and from a form, JSON or
	 * multipart body, whichever is there; a form key with no value counts as empty.
	 */
	static class Call {
		final HttpExchange exchange;
		final String method;
		/** The path in lower case, with runs of slashes made one and no trailing slash. */
		final String path;
		/** The same path as sent, for the signatures that cover it. */
		final String rawPath;
		final Map<String, String> query = new LinkedHashMap<String, String>();
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();
		final boolean formBody;
		JsonNode json;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod().toUpperCase(Locale.US);
			URI uri = exchange.getRequestURI();
			String raw = uri.getRawPath().replaceAll("/+", "/");
			if (raw.length() > 1 && raw.endsWith("/")) {
				raw = raw.substring(0, raw.length() - 1);
			}
			rawPath = raw;
			path = decode(raw).toLowerCase(Locale.US);
			parseForm(uri.getRawQuery(), query);
			params.putAll(query);
			byte[] body = readAll(exchange.getRequestBody());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.US);
			String text = new String(body, "UTF-8").trim();
			formBody = type.contains("x-www-form-urlencoded");
			if (type.contains("multipart/form-data")) {
				readMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
			} else if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
				json = text.length() > 0 ? JSON.readTree(text) : null;
				if (json != null && json.isObject()) {
					for (Map.Entry<String, JsonNode> field : iterable(json.getFields())) {
						if (field.getValue().isValueNode()) {
							params.put(field.getKey(), field.getValue().isNull() ? "" : field.getValue().asText());
						}
					}
				}
			} else {
				parseForm(text, params);
			}
		}

		/** The named parameter, or "" when absent. */
		String p(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** This server's host and port as the app reached it. */
		String host() {
			String host = header("Host");
			return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
		}

		/** An address on this server; seed paths start with "/". */
		String url(String path) {
			return "http://" + host() + path;
		}

		private void readMultipart(byte[] body, String contentType) throws IOException {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
			m.find();
			String boundary = m.group(1);
			byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
			int start = indexOf(body, delimiter, 0);
			while (start >= 0) {
				int headersStart = start + delimiter.length + 2;
				int next = indexOf(body, delimiter, headersStart);
				if (next < 0) {
					break;
				}
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
				String headers = new String(body, headersStart, headersEnd - headersStart, "UTF-8");
				byte[] data = new byte[next - 2 - (headersEnd + 4)];
				System.arraycopy(body, headersEnd + 4, data, 0, data.length);
				String name = attribute(headers, "name");
				String filename = attribute(headers, "filename");
				if (filename == null) {
					params.put(name, new String(data, "UTF-8"));
				} else {
					Part part = new Part();
					part.filename = filename;
					part.data = data;
					for (String line : headers.split("\r\n")) {
						if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
							part.type = line.substring(13).trim();
						}
					}
					files.put(name, part);
				}
				start = next;
			}
		}

		private static String attribute(String headers, String name) {
			Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static <T> Iterable<T> iterable(final Iterator<T> iterator) {
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return iterator;
			}
		};
	}

	/** A seed array as a list of its objects. */
	static List<ObjectNode> objects(JsonNode array) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (JsonNode item : array) {
			list.add((ObjectNode) item);
		}
		return list;
	}

	static ArrayNode array() {
		return JSON.createArrayNode();
	}

	static ObjectNode object() {
		return JSON.createObjectNode();
	}
}

/*
 * Answers the app's HTTP and HTTPS calls through one handler, reading a local data file for each
 * request. It records every request line so tests can count requests, and can drop requests that
 * match a substring. Call start before any request arrives; stop clears the drop setting but keeps
 * the recorded lists.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backends: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (system
 * properties backend.http.port / backend.https.port), every host name alike. Answers are
 * computed by {@link Tournament} from the data file named by backend.data.
 */
public final class BackendServer {
	private static final List<String> SUBSCRIPTIONS = new CopyOnWriteArrayList<String>();
	private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
	/**
	 * Every image path gets this same grey 64x64 picture, whatever file name it asks for.
	 */
	private static final byte[] PNG = placeholderPng(0x9e9e9e);

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService executor;
	private static volatile String dropped;

	private BackendServer() {}

	/**
	 * Starts both servers unless this copy already runs them. Call from @Before: Robolectric puts
	 * Conscrypt first only then, and a server made earlier resets every connection.
	 */
	public static synchronized void start() throws Exception {
		if (http != null) return;
		int httpPort = Integer.getInteger("backend.http.port", 80);
		int httpsPort = Integer.getInteger("backend.https.port", 443);
		// Made here, with the JVM's providers as they are now: inside Robolectric that is Conscrypt.
		char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
		String keystore = System.getProperty("backend.keystore");
		if (keystore == null) throw new IllegalStateException("system property backend.keystore is not set");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		try {
			http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
			https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (IOException e) {
			stop();
			throw e;
		}
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", BackendServer::handle);
			server.setExecutor(executor);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (executor != null) executor.shutdownNow();
		http = null;
		https = null;
		executor = null;
		dropped = null;
	}

	/** Requests whose line holds the part get no answer, their connection is closed (until stop). */
	public static void drop(String part) {
		dropped = part;
	}

	/** The raw query strings of every recogeDatos.php request, oldest first (a live, thread-safe view). */
	public static List<String> subscriptions() {
		return Collections.unmodifiableList(SUBSCRIPTIONS);
	}

	public static void clearSubscriptions() {
		SUBSCRIPTIONS.clear();
	}

	/** Every request served, as "GET http://host/path?query", oldest first (a live, thread-safe view). */
	public static List<String> requests() {
		return Collections.unmodifiableList(REQUESTS);
	}

	public static void clearRequests() {
		REQUESTS.clear();
	}

	// ---- requests ------------------------------------------------------------------------------

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String scheme = ex instanceof HttpsExchange ? "https" : "http";
			String line = ex.getRequestMethod() + " " + scheme + "://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
			REQUESTS.add(line);
			// A dropped request is recorded above first, so requests(...) still counts it. It then
			// gets no status at all before the finally block closes the exchange.
			if (dropped != null && line.contains(dropped)) return;
			String path = ex.getRequestURI().getPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			Map<String, String> q = params(rawQuery);
			if (path.startsWith("/imagenes/") && path.length() > "/imagenes/".length()) {
				send(ex, 200, "image/png", PNG);
			} else if (path.equals("/auto/recogeDatos.php")) {
				// The subscription call is only recorded: its parameters are never checked and the
				// reply is always "OK".
				SUBSCRIPTIONS.add(rawQuery == null ? "" : rawQuery);
				send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/noticias/feed")) {
				Integer page = intParam(q, "paged");
				// A missing or non-numeric paged gives null and so a 404, the same as a page past
				// the end.
				String rss = page == null ? null : Tournament.load().newsPage(page);
				answer(ex, "application/rss+xml; charset=utf-8", rss);
			} else if (path.equals("/auto/getJSonFutbol.php")) {
				answer(ex, "application/json; charset=utf-8", futbol(Tournament.load(), q));
			} else if (path.equals("/auto/getVines.php")) {
				answer(ex, "application/json; charset=utf-8", vines(Tournament.load(), q));
			} else {
				answer(ex, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** getJSonFutbol.php; app, gtm, lang and version are ignored. */
	private static Object futbol(Tournament t, Map<String, String> q) throws Exception {
		if (q.containsKey("global")) return t.config();
		String zona = String.valueOf(q.get("zona"));
		Integer liga = intParam(q, "liga");
		if (zona.equals("competicion") && liga != null) {
			if (q.containsKey("jornada")) {
				Integer jornada = intParam(q, "jornada");
				return jornada == null ? null : t.matchday(liga, jornada);
			}
			if (q.containsKey("indice")) return t.standings(liga, q.get("indice"));
			return t.competition(liga);
		}
		if (zona.equals("detalle")) {
			if (q.containsKey("id_equipo")) return ifKnown(intParam(q, "id_equipo"), t::team);
			if (q.containsKey("id_jugador")) return ifKnown(intParam(q, "id_jugador"), t::player);
			if (q.containsKey("id_partido")) {
				String tipo = String.valueOf(q.get("tipo"));
				Integer id = intParam(q, "id_partido");
				if (tipo.equals("eventos")) return ifKnown(id, t::events);
				if (tipo.equals("estadisticas")) return ifKnown(id, t::stats);
				// A tipo other than eventos or estadisticas gives a 404; only a missing tipo
				// reaches the match details.
				return q.containsKey("tipo") ? null : ifKnown(id, t::match);
			}
		}
		return null;
	}

	/** getVines.php?action=get with either id=N (one vine) or liga=L[&id_partido=N] (a list). */
	private static Object vines(Tournament t, Map<String, String> q) throws Exception {
		if (!"get".equals(q.get("action"))) return null;
		if (q.containsKey("id")) return ifKnown(intParam(q, "id"), t::vine);
		Integer liga = intParam(q, "liga");
		if (liga == null) return null;
		if (q.containsKey("id_partido")) {
			Integer match = intParam(q, "id_partido");
			return match == null ? null : t.vines(liga, match);
		}
		return t.vines(liga, null);
	}

	private interface Lookup {
		Object find(int id) throws Exception;
	}

	private static Object ifKnown(Integer id, Lookup lookup) throws Exception {
		return id == null ? null : lookup.find(id);
	}

	/** 200 with the body, or 404 when there is none (unknown path, id or page). */
	private static void answer(HttpExchange ex, String type, Object body) throws IOException {
		if (body == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, type, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Query parameters; a name without "=" (like "global") maps to "". */
	private static Map<String, String> params(String rawQuery) {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery == null) return q;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Integer intParam(Map<String, String> q, String name) {
		try {
			return Integer.valueOf(q.get(name).trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** A solid 64x64 RGB PNG, written by hand (no imaging library needed). */
	private static byte[] placeholderPng(int rgb) {
		try {
			int size = 64;
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < size; y++) {
					z.write(0); // filter type "none" for each scanline
					for (int x = 0; x < size; x++) {
						z.write(rgb >> 16 & 0xff);
						z.write(rgb >> 8 & 0xff);
						z.write(rgb & 0xff);
					}
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits per channel, RGB, deflate, no filter, no interlace
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}

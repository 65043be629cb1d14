package com.pc.child.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's school server, which cannot be had: a small HTTP server on 127.0.0.1:PORT
 * that answers the app's endpoints from the seed data (/seed.json on the class path), kept in memory.
 *
 * The app builds each URL as base + endpoint path. The bases are LIVE "/api/", DEMO "/demo/api/" and
 * DEMO_US "/demo-us/api/"; the server strips the base, routes by the rest ("area/action") and logs
 * which base served each call. GET query fields, form fields and a JSON object body are merged into
 * one JSONObject of params. Answers are {"error": "0" or a code, "message": ..., "result": ...}.
 *
 * Endpoints live in one class per area, each with static void register(SchoolServer s) calling
 * s.on(path, handler); registerAreas below lists those classes, one line each.
 */
public class SchoolServer {
	public static final int PORT = 8765;
	public static final String LIVE = "/api/";
	public static final String DEMO = "/demo/api/";
	public static final String DEMO_US = "/demo-us/api/";
	/** Holds the running HttpServer across class loaders (each Robolectric sandbox has its own). */
	private static final String RUNNING = "com.pc.child.server.SchoolServer.running";

	private static SchoolServer instance;

	private static void registerAreas(SchoolServer s) {
		PermissionsEndpoints.register(s);
		LoginEndpoints.register(s);
		RegistrationEndpoints.register(s);
		LocationEndpoints.register(s);
		SubscriptionEndpoints.register(s);
		PlacesEndpoints.register(s);
		HealthEndpoints.register(s);
		MemoriesEndpoints.register(s);
		SchoolBoardEndpoints.register(s);
		SafetyEndpoints.register(s);
		ClassroomsEndpoints.register(s);
		MyCalendarEndpoints.register(s);
		SchoolRecordsEndpoints.register(s);
	}

	/** Answers one call: params merged from the query and the body, data the seed held in memory. */
	public interface Endpoint {
		JSONObject answer(JSONObject params, JSONObject data) throws Exception;
	}

	/** One served call, as the log keeps it. */
	public static class Call {
		public final String method, base, path;
		public final JSONObject params;

		Call(String method, String base, String path, JSONObject params) {
			this.method = method;
			this.base = base;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + base + path + " " + params;
		}
	}

	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	private final List<String> bases = new ArrayList<>(List.of(LIVE, DEMO, DEMO_US));
	private final List<Call> calls = new ArrayList<>();
	private JSONObject data;
	private HttpServer http;

	private SchoolServer() {
		registerAreas(this);
	}

	/**
	 * Starts the server once, with the seed freshly loaded; later calls return the running one. A
	 * server that another class loader started on the port is stopped first.
	 */
	public static synchronized SchoolServer start() {
		if (instance != null && System.getProperties().get(RUNNING) == instance.http)
			return instance;
		SchoolServer s = new SchoolServer();
		s.data = loadSeed();
		Object old = System.getProperties().get(RUNNING);
		if (old instanceof HttpServer)
			((HttpServer) old).stop(0);
		// Another process (a second test run on this machine) may hold the port for a while: wait
		// up to five minutes for it, so that runs take turns.
		for (long end = System.currentTimeMillis() + 300000; s.http == null;) {
			try {
				s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw new IllegalStateException("Port " + PORT + " is taken", e);
				try {
					Thread.sleep(200);
				} catch (InterruptedException stop) {
					throw new IllegalStateException(stop);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		s.http.createContext("/", s::serve);
		s.http.start();
		System.getProperties().put(RUNNING, s.http);
		instance = s;
		return s;
	}

	public static synchronized void stop() {
		if (instance != null && System.getProperties().remove(RUNNING, instance.http))
			instance.http.stop(0);
		instance = null;
	}

	/** Reloads the seed and clears the call log, so each test starts from the seed. */
	public static synchronized SchoolServer reset() {
		SchoolServer s = start();
		synchronized (s) {
			s.data = loadSeed();
			s.calls.clear();
		}
		return s;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("School server on http://localhost:" + PORT + LIVE + " (also " + DEMO + ", "
				+ DEMO_US + ")");
		Thread.currentThread().join();
	}

	private static JSONObject loadSeed() {
		try (InputStream in = SchoolServer.class.getResourceAsStream("/seed.json")) {
			if (in == null)
				throw new IllegalStateException("/seed.json is not on the class path");
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot load /seed.json", e);
		}
	}

	/** Registers an endpoint path ("area/action"); a path registered twice is a clash. */
	public void on(String path, Endpoint endpoint) {
		if (endpoints.put(path, endpoint) != null)
			throw new IllegalStateException("Endpoint registered twice: " + path);
	}

	/** Adds a further base path (e.g. for a stand-in of another web service); it must end with "/". */
	public void addBase(String base) {
		if (!bases.contains(base))
			bases.add(base);
	}

	/** The data in memory; handlers and tests may change it. */
	public synchronized JSONObject data() {
		return data;
	}

	public synchronized List<Call> calls() {
		return new ArrayList<>(calls);
	}

	/** The base of the latest call, or null before any. */
	public synchronized String lastBase() {
		return calls.isEmpty() ? null : calls.get(calls.size() - 1).base;
	}

	/** The latest call to path, or null if none. */
	public synchronized Call lastCall(String path) {
		for (int i = calls.size() - 1; i >= 0; i--)
			if (calls.get(i).path.equals(path))
				return calls.get(i);
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		if (FilesEndpoints.serve(this, exchange))
			return;
		int status = 200;
		JSONObject answer;
		try {
			String uri = exchange.getRequestURI().getPath();
			String base = null;
			for (String b : bases)
				if (uri.startsWith(b) && (base == null || b.length() > base.length()))
					base = b;
			String path = base == null ? uri : uri.substring(base.length());
			JSONObject params = params(exchange);
			synchronized (this) {
				Endpoint endpoint = base == null ? null : endpoints.get(path);
				calls.add(new Call(exchange.getRequestMethod(), base, path, params));
				if (endpoint == null) {
					status = 404;
					answer = error("404", "No endpoint " + uri);
				} else {
					answer = endpoint.answer(params, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = error("500", String.valueOf(e));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query fields, then form fields or a JSON object body, as one object (later keys win). */
	private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		addForm(params, exchange.getRequestURI().getRawQuery());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(bytes);
		String body = bytes.toString(StandardCharsets.UTF_8).trim();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/json") || body.startsWith("{")) {
			if (!body.isEmpty()) {
				JSONObject json = new JSONObject(body);
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					params.put(key, json.get(key));
				}
			}
		} else {
			addForm(params, body);
		}
		return params;
	}

	private static void addForm(JSONObject params, String form) throws JSONException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!key.isEmpty())
				params.put(key, value);
		}
	}

	// Answers

	public static JSONObject ok(Object result) {
		return answer("0", "Success", result);
	}

	public static JSONObject ok(String message, Object result) {
		return answer("0", message, result);
	}

	public static JSONObject error(String code, String message) {
		return answer(code, message, null);
	}

	public static JSONObject error(String code, String message, Object result) {
		return answer(code, message, result);
	}

	private static JSONObject answer(String error, String message, Object result) {
		try {
			return new JSONObject().put("error", error).put("message", message)
					.put("result", result == null ? "" : result);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// Data helpers for the areas

	/** The array under key in data, created empty when the seed has none. */
	public static JSONArray list(JSONObject data, String key) throws JSONException {
		JSONArray array = data.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			data.put(key, array);
		}
		return array;
	}

	/** True when item's field equals value, both compared as text (ids may be numbers or strings). */
	public static boolean is(JSONObject item, String field, Object value) {
		return item.has(field) && value != null && item.optString(field).equals(String.valueOf(value));
	}

	/** The first object in array whose field equals value, or null. */
	public static JSONObject find(JSONArray array, String field, Object value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && is(item, field, value))
				return item;
		}
		return null;
	}

	/**
	 * One page of items by id, size rows at most: without scrollfor the newest, newest first;
	 * "older" the ones next below params' id, newest first; "newer" the ones next above it, oldest
	 * first (the app reverses that batch before putting it on top).
	 */
	public static List<JSONObject> page(JSONArray items, JSONObject params, int size) throws JSONException {
		String scroll = params.optString("scrollfor");
		int id = params.optInt("id");
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			int itemId = item.getInt("id");
			if (scroll.equals("newer") ? itemId > id : !scroll.equals("older") || itemId < id)
				rows.add(item);
		}
		Comparator<JSONObject> byId = Comparator.comparingInt(o -> o.optInt("id"));
		rows.sort(scroll.equals("newer") ? byId : byId.reversed());
		return rows.subList(0, Math.min(size, rows.size()));
	}

	/** The objects in array whose field equals value, in order. */
	public static JSONArray where(JSONArray array, String field, Object value) {
		JSONArray found = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && is(item, field, value))
				found.put(item);
		}
		return found;
	}

	/** One more than the highest numeric "id" in array (1 for an empty one), for add endpoints. */
	public static int nextId(JSONArray array) {
		int max = 0;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null)
				max = Math.max(max, item.optInt("id"));
		}
		return max + 1;
	}
}

/*
 * Stand-in for the app's REST web service (net/WebServiceAPI.java) and for the upgrade-alert file
 * HomeActivity fetches, neither of which can be had here. It keeps accounts, prayer requests,
 * prayers, encouragements, follows and notifications in memory and answers exactly the calls the
 * app makes, with the {"result":..,"entity":..} envelope the app's Gson classes read. Categories,
 * resources, the upgrade alert and the article images come from stubs/resources/server/.
 * Start by hand after mvn -B compile (port optional, a free one otherwise; prints the base URL):
 *   java -cp "target/classes:$(mvn -q -B dependency:build-classpath -Dmdep.outputFile=/dev/stdout)" server.PrayerServer 8080
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Every call under app/ is read by handle and turned by route into a key of method and path, with
 * each all-digit segment written as "*". That key selects one method per call. The routing, the
 * state changes and the JSON writing all run while holding this object's lock, so the maps and
 * lists need no other guard. One counter, nextId, numbers users, requests, encouragements,
 * notifications and map pins alike, so no two of them ever share an id. Any other path serves only
 * the upgrade alert or a PNG under images/.
 */
public class PrayerServer {
	// Privacy and notification type numbers of constants.Enums (Privacy, NotificationTypes)
	static final int PRIVACY_PUBLIC = 1, PRIVACY_ANONYMOUS = 2;
	static final int NOTE_ENCOURAGEMENT = 1, NOTE_PRAYER = 2, NOTE_ANSWERED = 3, NOTE_FOLLOWING = 9;
	// Result codes: the index into WebServiceAPI.REST_ERRORS
	static final int AUTH_FAILURE = 1, INVALID_USER_ID = 2, ALREADY_FRIEND = 3, REQUEST_NOT_FOUND = 4, CANT_PRAY_SELF = 5,
			CANT_CREATE_REQUEST = 6, CANT_CREATE_ENCOURAGEMENT = 8, CATEGORY_NOT_FOUND = 14, MISSING_FIELDS = 15, USER_EXISTS = 16,
			MISSING_DATA = 19, NO_RESOURCES = 20, INVALID_OPERATION = 21;
	/**
	 * The map rectangle is split into 4 by 4 cells, so one clusters call gives at most 16 pins.
	 */
	static final int GRID = 4;

	/**
	 * Gson skips transient fields, so the password here and a note's owner are never written into
	 * an answer.
	 */
	static class User { String user_id, first_name, last_name, email, facebook_id, last_updated; boolean receive_email_updates; transient String password; }
	static class Category { int category_id; String title; }
	static class Article { String title, abstract_mini, url, image_url; }
	static class Topic { int category_id; String title, bible_verse; List<Article> articles; }
	static class Prayer { int prayer_request_id; String user_id, first_name, last_name; Double latitude, longitude; }
	static class Encouragement { int encouragement_id, prayer_request_id, privacy_type; String body, user_id, user_first_name, user_last_name; }
	static class Note { int notification_id, notification_object_id, notification_type_id, notification_object_interaction; String body, date_notified; boolean is_new; transient String userId; }
	static class Request {
		int prayer_request_id, pray_count, encouragement_count, privacy_type;
		String title, body, user_id, user_first_name, user_last_name, answered_body, last_updated;
		boolean answered;
		List<Category> categories = new ArrayList<>();
		List<Prayer> prayers = new ArrayList<>();
		transient Double latitude, longitude;
		transient long updated;
		transient List<Encouragement> encouragements = new ArrayList<>();
	}

	private final Gson gson = new Gson();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> authKeys = new HashMap<>();
	private final Map<String, Set<String>> following = new HashMap<>();
	private final Map<Integer, Request> requests = new HashMap<>();
	private final List<Note> notes = new ArrayList<>();
	private final Map<Integer, List<Integer>> pins = new HashMap<>();
	private final List<Topic> topics;
	private int nextId = 1;
	private long lastTime;
	private String baseUrl;

	private PrayerServer() {
		topics = Arrays.asList(gson.fromJson(new InputStreamReader(resource("categories.json"), StandardCharsets.UTF_8), Topic[].class));
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free one) and returns its base URL, ending in "/". */
	public static String start(int port) throws IOException {
		PrayerServer state = new PrayerServer();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", state::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return state.baseUrl;
	}

	public static void main(String[] args) throws IOException {
		String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(base);
		System.out.println("-Dprayer.api.url=" + base + "app/ -Dprayer.upgrade.url=" + base + "alerts/upgrade-alert.json");
	}

	private static InputStream resource(String name) {
		return PrayerServer.class.getResourceAsStream("/server/" + name);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		String type = "application/json";
		int status = 200;
		if (path.startsWith("app/")) {
			byte[] in = ex.getRequestBody().readAllBytes();
			Object answer;
			synchronized (this) {
				try {
					answer = route(ex.getRequestMethod(), path.substring(4), query(ex.getRequestURI().getRawQuery()),
							ex.getRequestHeaders().getFirst("authKey"), new String(in, StandardCharsets.UTF_8));
				} catch (RuntimeException e) {
					answer = fail(MISSING_DATA, "The request could not be read: " + e);
				}
				if (answer == null) {
					status = 404;
					answer = fail(INVALID_OPERATION, "Unknown call: " + ex.getRequestMethod() + " " + path);
				}
				// Written while locked: the answer holds live lists
				out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} else {
			// The upgrade alert and the article images, served as stored
			InputStream file = path.equals("alerts/upgrade-alert.json") || path.matches("images/\\w+\\.png") ? resource(path.replaceFirst("^alerts/", "")) : null;
			if (file == null) {
				status = 404;
				out = new byte[0];
			} else {
				type = path.endsWith(".png") ? "image/png" : "application/json";
				out = file.readAllBytes();
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpExchange there is no body, which the 404 answers need; 0 would
		// mean a chunked body.
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private Object route(String method, String path, Map<String, List<String>> q, String authKey, String body) {
		String[] s = path.split("/");
		StringBuilder key = new StringBuilder(method);
		for (int i = 0; i < s.length; i++) {
			key.append(i == 0 ? " " : "/").append(s[i].matches("\\d+") ? "*" : s[i]);
		}
		JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		String me = authKey == null ? null : authKeys.get(authKey);
		// A page below 1 is read as 1, and a missing count lists everything.
		int page = Math.max(1, num(q, "page", 1));
		int count = num(q, "count", Integer.MAX_VALUE);
		switch (key.toString()) {
			case "POST login": return login(json);
			case "POST users": return register(json);
			case "PUT users/*": return me == null || !me.equals(s[1]) ? notYou() : updateUser(users.get(me), json);
			case "GET categories": return listCategories(page, count);
			case "GET resources": return resources(q.getOrDefault("categories", new ArrayList<>()), count);
			case "GET users/*/all-prayer-requests": return requestList(s[1], null, page, count);
			// A user's anonymous requests are listed under their name only for themselves
			case "GET users/*/following/prayer-requests": return requestList(s[1], r -> followed(s[1]).contains(r.user_id) && r.privacy_type != PRIVACY_ANONYMOUS, page, count);
			case "GET users/*/prayer-requests": return requestList(s[1], r -> r.user_id.equals(s[1]) && (s[1].equals(me) || r.privacy_type != PRIVACY_ANONYMOUS), page, count);
			case "GET users/*/answered-prayer-requests": return requestList(s[1], r -> r.user_id.equals(s[1]) && r.answered && (s[1].equals(me) || r.privacy_type != PRIVACY_ANONYMOUS), page, count);
			case "GET maps/prayer-requests/*": return requestList(me, r -> pins.getOrDefault(Integer.valueOf(s[2]), List.of()).contains(r.prayer_request_id), page, count);
			case "GET maps/prayer-requests": return clusters(q);
			case "GET users/*/following": return userList("following", followed(s[1]));
			case "GET users/*/followers": return userList("followers", followers(s[1]));
			case "POST users/*/following": return me == null || !me.equals(s[1]) ? notYou() : follow(me, str(json, "user_id"));
			case "DELETE users/*/following/*": return me == null || !me.equals(s[1]) ? notYou() : unfollow(me, s[3]);
			case "GET users/*/notifications": return me == null || !me.equals(s[1]) ? notYou() : notifications(me, page, count);
			case "POST prayer-requests": return me == null ? notYou() : createRequest(users.get(me), json);
			case "GET prayer-requests/*": return withRequest(s[1], r -> ok(view(r, me)));
			case "PUT prayer-requests/*": return me == null ? notYou() : withRequest(s[1], r -> updateRequest(r, me, json));
			case "POST prayer-requests/*/prayers": return me == null ? notYou() : withRequest(s[1], r -> pray(r, users.get(me), json));
			case "GET prayer-requests/*/encouragements": return withRequest(s[1], r -> page("encouragements", r.encouragements, page, count));
			case "POST prayer-requests/*/encouragements": return me == null ? notYou() : withRequest(s[1], r -> encourage(r, users.get(me), json));
			default: return null;
		}
	}

	// Envelope

	private static Map<String, Object> ok(Object entity) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", 0);
		m.put("entity", entity);
		return m;
	}

	private static Map<String, Object> fail(int result, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", result);
		m.put("entity", Map.of("error_messages", List.of(message)));
		return m;
	}

	private static Map<String, Object> notYou() {
		return fail(AUTH_FAILURE, "You must be signed in as this user to do that.");
	}

	private static Map<String, Object> page(String name, List<?> all, int page, int count) {
		Map<String, Object> entity = new LinkedHashMap<>();
		// The start is worked out in long and capped, so a huge count cannot overflow. With 25
		// items, page 3 and count 10, the list runs from 20 to 25; page 2 with no count starts at
		// the end and is empty.
		int from = Math.min(all.size(), (int) Math.min(Integer.MAX_VALUE, (long) (page - 1) * count));
		entity.put("count", all.size());
		entity.put(name, all.subList(from, (int) Math.min(all.size(), (long) from + count)));
		return ok(entity);
	}

	// Accounts

	private Object login(JsonObject json) {
		String facebookId = str(json, "facebook_id");
		User user;
		if (facebookId == null) {
			user = byEmail(str(json, "email"));
			if (user == null || user.password == null || !user.password.equals(str(json, "password"))) {
				return fail(AUTH_FAILURE, "The email address or password is incorrect.");
			}
		} else {
			if (blank(str(json, "access_token"))) {
				return fail(AUTH_FAILURE, "The Facebook access token is missing.");
			}
			user = null;
			for (User u : users.values()) {
				if (facebookId.equals(u.facebook_id)) user = u;
			}
			if (user == null) user = byEmail(str(json, "email"));
			if (user == null) {
				user = newUser(str(json, "first_name"), str(json, "last_name"), str(json, "email"), null);
			}
			user.facebook_id = facebookId;
		}
		String authKey = UUID.randomUUID().toString();
		authKeys.put(authKey, user.user_id);
		Map<String, Object> entity = new LinkedHashMap<>();
		entity.put("user", user);
		entity.put("authkey", authKey);
		return ok(entity);
	}

	private Object register(JsonObject json) {
		String first = str(json, "first_name"), last = str(json, "last_name"), email = str(json, "email"), password = str(json, "password");
		if (blank(first) || blank(last) || blank(email) || blank(password)) {
			return fail(MISSING_FIELDS, "First name, last name, email address and password are all required.");
		}
		if (byEmail(email) != null) {
			return fail(USER_EXISTS, "An account with this email address already exists.");
		}
		User user = newUser(first, last, email, password);
		user.receive_email_updates = bool(json, "receive_email_updates");
		return ok(user);
	}

	private User newUser(String first, String last, String email, String password) {
		User user = new User();
		user.user_id = String.valueOf(nextId++);
		user.first_name = first == null ? "" : first;
		user.last_name = last == null ? "" : last;
		user.email = email;
		user.password = password;
		user.last_updated = now();
		users.put(user.user_id, user);
		return user;
	}

	private Object updateUser(User user, JsonObject json) {
		if (user.password != null && !user.password.equals(str(json, "password"))) {
			return fail(AUTH_FAILURE, "The current password is incorrect.");
		}
		String email = str(json, "email");
		if (blank(str(json, "first_name")) || blank(email)) {
			return fail(MISSING_FIELDS, "A first name and an email address are required.");
		}
		if (byEmail(email) != null && byEmail(email) != user) {
			return fail(USER_EXISTS, "An account with this email address already exists.");
		}
		user.first_name = str(json, "first_name");
		user.last_name = str(json, "last_name") == null ? "" : str(json, "last_name");
		user.email = email;
		if (!blank(str(json, "new_password"))) user.password = str(json, "new_password");
		user.receive_email_updates = bool(json, "receive_email_updates");
		String facebookId = str(json, "facebook_id");
		// "0" disconnects Facebook
		user.facebook_id = facebookId == null || facebookId.equals("0") ? null : facebookId;
		user.last_updated = now();
		return ok(user);
	}

	private User byEmail(String email) {
		for (User u : users.values()) {
			if (email != null && email.equalsIgnoreCase(u.email)) return u;
		}
		return null;
	}

	// Categories and resources

	private Object listCategories(int page, int count) {
		List<Category> all = new ArrayList<>();
		for (Topic t : topics) all.add(category(t.category_id));
		return page("categories", all, page, count);
	}

	private Category category(int id) {
		for (Topic t : topics) {
			if (t.category_id == id) {
				Category c = new Category();
				c.category_id = id;
				c.title = t.title;
				return c;
			}
		}
		return null;
	}

	private Object resources(List<String> ids, int count) {
		if (ids.isEmpty()) return fail(MISSING_DATA, "No category was given.");
		String verse = null;
		List<Article> articles = new ArrayList<>();
		for (String id : ids) {
			Topic topic = null;
			for (Topic t : topics) if (String.valueOf(t.category_id).equals(id)) topic = t;
			if (topic == null) return fail(CATEGORY_NOT_FOUND, "Category " + id + " does not exist.");
			if (verse == null) verse = topic.bible_verse;
			for (Article a : topic.articles) {
				if (articles.size() >= count) break;
				Article copy = new Article();
				copy.title = a.title;
				copy.abstract_mini = a.abstract_mini;
				copy.url = a.url;
				copy.image_url = baseUrl + a.image_url;
				articles.add(copy);
			}
		}
		if (articles.isEmpty()) return fail(NO_RESOURCES, "There are no resources for this category yet.");
		Map<String, Object> entity = new LinkedHashMap<>();
		entity.put("bible_verse", verse);
		entity.put("articles", articles);
		return ok(entity);
	}

	// Prayer requests

	private Object withRequest(String id, java.util.function.Function<Request, Object> action) {
		Request r = requests.get(Integer.valueOf(id));
		return r == null ? fail(REQUEST_NOT_FOUND, "This prayer request could not be found.") : action.apply(r);
	}

	/** The request as the viewer may see it: an anonymous request names its author only to that author. */
	private Request view(Request r, String viewer) {
		if (r.privacy_type != PRIVACY_ANONYMOUS || r.user_id.equals(viewer)) return r;
		// The Gson round trip makes a copy, so renaming the author leaves the stored request
		// unchanged. The transient fields are lost in the copy.
		Request v = gson.fromJson(gson.toJson(r), Request.class);
		v.user_first_name = "Anonymous";
		v.user_last_name = "User";
		return v;
	}

	private Object requestList(String viewer, java.util.function.Predicate<Request> filter, int page, int count) {
		List<Request> list = new ArrayList<>();
		for (Request r : requests.values()) {
			if (filter == null || filter.test(r)) list.add(view(r, viewer));
		}
		// Newest update first, and on equal times the higher id first. The time is read from the
		// stored request, because a view copy has lost its transient updated value.
		list.sort(Comparator.comparingLong((Request r) -> requests.get(r.prayer_request_id).updated).thenComparingInt(r -> r.prayer_request_id).reversed());
		return page("prayer_requests", list, page, count);
	}

	private Object createRequest(User user, JsonObject json) {
		int privacy = num(json, "privacy_type");
		if (blank(str(json, "title")) || blank(str(json, "body"))) {
			return fail(CANT_CREATE_REQUEST, "A prayer request needs a title and a description.");
		}
		if (privacy != PRIVACY_PUBLIC && privacy != PRIVACY_ANONYMOUS) {
			return fail(CANT_CREATE_REQUEST, "A prayer request needs a privacy setting.");
		}
		Request r = new Request();
		Object error = setFields(r, json);
		if (error != null) return error;
		r.prayer_request_id = nextId++;
		r.user_id = user.user_id;
		r.user_first_name = user.first_name;
		r.user_last_name = user.last_name;
		r.answered = false;
		r.answered_body = null;
		if (json.has("latitude") && json.has("longitude")) {
			r.latitude = json.get("latitude").getAsDouble();
			r.longitude = json.get("longitude").getAsDouble();
		}
		requests.put(r.prayer_request_id, r);
		return ok(r);
	}

	/** Title, body, privacy, categories and the answered state from a POST or PUT body; an error answer or null. */
	private Object setFields(Request r, JsonObject json) {
		List<Category> categories = new ArrayList<>();
		if (json.has("categories")) {
			for (JsonElement e : json.getAsJsonArray("categories")) {
				Category c = category(e.getAsInt());
				if (c == null) return fail(CATEGORY_NOT_FOUND, "Category " + e + " does not exist.");
				categories.add(c);
			}
		}
		r.categories = categories;
		r.title = str(json, "title");
		r.body = str(json, "body");
		r.privacy_type = num(json, "privacy_type");
		r.answered = bool(json, "answered");
		r.answered_body = str(json, "answered_body");
		touch(r);
		return null;
	}

	private Object updateRequest(Request r, String me, JsonObject json) {
		if (!r.user_id.equals(me)) {
			return fail(INVALID_OPERATION, "Only the author can change this prayer request.");
		}
		if (blank(str(json, "title")) || blank(str(json, "body"))) {
			return fail(MISSING_DATA, "A prayer request needs a title and a description.");
		}
		boolean wasAnswered = r.answered;
		Object error = setFields(r, json);
		if (error != null) return error;
		if (r.answered && !wasAnswered) {
			Set<String> prayed = new LinkedHashSet<>();
			for (Prayer p : r.prayers) prayed.add(p.user_id);
			prayed.remove(me);
			for (String id : prayed) {
				notify(id, NOTE_ANSWERED, r.prayer_request_id, author(r, id) + " has marked \"" + r.title + "\" as answered.");
			}
		}
		return ok(view(r, me));
	}

	private Object pray(Request r, User user, JsonObject json) {
		if (r.user_id.equals(user.user_id)) return fail(CANT_PRAY_SELF, "You cannot pray for your own prayer request.");
		Prayer p = new Prayer();
		p.prayer_request_id = r.prayer_request_id;
		p.user_id = user.user_id;
		p.first_name = user.first_name;
		p.last_name = user.last_name;
		if (json.has("latitude") && json.has("longitude")) {
			p.latitude = json.get("latitude").getAsDouble();
			p.longitude = json.get("longitude").getAsDouble();
		}
		r.prayers.add(p);
		r.pray_count = r.prayers.size();
		touch(r);
		notify(r.user_id, NOTE_PRAYER, r.prayer_request_id, fullName(user) + " prayed for \"" + r.title + "\".");
		return ok(view(r, user.user_id));
	}

	private Object encourage(Request r, User user, JsonObject json) {
		if (blank(str(json, "body"))) return fail(CANT_CREATE_ENCOURAGEMENT, "An encouragement needs a message.");
		Encouragement e = new Encouragement();
		e.encouragement_id = nextId++;
		e.prayer_request_id = r.prayer_request_id;
		e.body = str(json, "body");
		e.privacy_type = num(json, "privacy_type");
		e.user_id = user.user_id;
		e.user_first_name = user.first_name;
		e.user_last_name = user.last_name;
		r.encouragements.add(e);
		r.encouragement_count = r.encouragements.size();
		touch(r);
		if (!r.user_id.equals(user.user_id)) {
			notify(r.user_id, NOTE_ENCOURAGEMENT, r.prayer_request_id, fullName(user) + " encouraged you on \"" + r.title + "\".");
		}
		return ok(e);
	}

	private String author(Request r, String viewer) {
		Request v = view(r, viewer);
		return v.user_first_name + " " + v.user_last_name;
	}

	// Map: requests with a location inside the rectangle, grouped by a GRID x GRID split of it

	private Object clusters(Map<String, List<String>> q) {
		double west = coordinate(q, "minLongitude"), east = coordinate(q, "maxLongitude");
		double south = coordinate(q, "minLatitude"), north = coordinate(q, "maxLatitude");
		Map<Integer, List<Request>> cells = new LinkedHashMap<>();
		for (Request r : requests.values()) {
			// createRequest sets latitude and longitude together, so a null latitude also means
			// there is no longitude.
			if (r.latitude == null || r.longitude < west || r.longitude > east || r.latitude < south || r.latitude > north) continue;
			int col = Math.min(GRID - 1, (int) ((r.longitude - west) / (east - west) * GRID));
			int row = Math.min(GRID - 1, (int) ((r.latitude - south) / (north - south) * GRID));
			cells.computeIfAbsent(row * GRID + col, k -> new ArrayList<>()).add(r);
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (List<Request> cell : cells.values()) {
			double lat = 0, lon = 0;
			List<Integer> ids = new ArrayList<>();
			for (Request r : cell) {
				lat += r.latitude / cell.size();
				lon += r.longitude / cell.size();
				ids.add(r.prayer_request_id);
			}
			// Each clusters call makes fresh pin ids and keeps them all. A later GET
			// maps/prayer-requests/<pin> lists the requests that were in that cell at the time of
			// the call.
			int pinId = nextId++;
			pins.put(pinId, ids);
			list.add(Map.of("pin_id", String.valueOf(pinId), "latitude", String.valueOf(lat), "longitude", String.valueOf(lon), "count", String.valueOf(cell.size())));
		}
		return ok(Map.of("prayer_request_clusters", list));
	}

	/** The app formats with the default locale, which may write a decimal comma. */
	private static double coordinate(Map<String, List<String>> q, String name) {
		return Double.parseDouble(q.get(name).get(0).replace(',', '.'));
	}

	// Following and notifications

	private Set<String> followed(String userId) {
		return following.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	private Set<String> followers(String userId) {
		Set<String> set = new LinkedHashSet<>();
		for (Map.Entry<String, Set<String>> e : following.entrySet()) {
			if (e.getValue().contains(userId)) set.add(e.getKey());
		}
		return set;
	}

	private Object userList(String name, Set<String> ids) {
		List<User> list = new ArrayList<>();
		for (String id : ids) list.add(users.get(id));
		Map<String, Object> entity = new LinkedHashMap<>();
		entity.put("count", list.size());
		entity.put(name, list);
		return ok(entity);
	}

	private Object follow(String me, String other) {
		User user = other == null ? null : users.get(other);
		if (user == null) return fail(INVALID_USER_ID, "This user could not be found.");
		if (other.equals(me)) return fail(INVALID_OPERATION, "You cannot follow yourself.");
		if (!followed(me).add(other)) return fail(ALREADY_FRIEND, "You are already following " + fullName(user) + ".");
		notify(other, NOTE_FOLLOWING, Integer.parseInt(me), fullName(users.get(me)) + " is now following you.");
		return ok(user);
	}

	private Object unfollow(String me, String other) {
		if (!followed(me).remove(other)) return fail(INVALID_OPERATION, "You are not following this user.");
		return ok(users.get(other));
	}

	private void notify(String userId, int type, int objectId, String body) {
		Note n = new Note();
		n.notification_id = nextId++;
		n.userId = userId;
		n.notification_type_id = type;
		n.notification_object_id = objectId;
		n.body = body;
		n.is_new = true;
		n.date_notified = now();
		notes.add(0, n);
	}

	/** The user's notifications, newest first. The interaction is the request's state for this user: 3 answered, 2 prayed for by them, 1 otherwise. */
	private Object notifications(String me, int page, int count) {
		List<Note> list = new ArrayList<>();
		for (Note n : notes) {
			if (!n.userId.equals(me)) continue;
			Note copy = gson.fromJson(gson.toJson(n), Note.class);
			Request r = n.notification_type_id == NOTE_FOLLOWING ? null : requests.get(n.notification_object_id);
			// For example, a note about an answered request gives 3; an unanswered request this
			// user prayed for gives 2; a follow note or a missing request gives 1.
			copy.notification_object_interaction = r == null ? 1 : r.answered ? 3 : r.prayers.stream().anyMatch(p -> p.user_id.equals(me)) ? 2 : 1;
			list.add(copy);
		}
		return page("notifications", list, page, count);
	}

	// Helpers

	private void touch(Request r) {
		// Times strictly increase, so updates keep their order: two touches in the same
		// millisecond 1000 get 1000 and 1001.
		r.updated = Math.max(millis(), lastTime + 1);
		lastTime = r.updated;
		r.last_updated = "/Date(" + r.updated + ")/";
	}

	private static String now() {
		return "/Date(" + millis() + ")/";
	}

	/** The wall clock; Robolectric turns System.currentTimeMillis() in sandboxed classes into its paused clock. */
	private static long millis() {
		return java.time.Instant.now().toEpochMilli();
	}

	private static String fullName(User u) {
		return (u.first_name + " " + u.last_name).trim();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String str(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
	}

	private static int num(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsInt() : 0;
	}

	private static boolean bool(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() && json.get(name).getAsBoolean();
	}

	private static int num(Map<String, List<String>> q, String name, int fallback) {
		return q.containsKey(name) ? Integer.parseInt(q.get(name).get(0)) : fallback;
	}
}

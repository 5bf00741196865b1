// Stand-in for the app's backend: a small local server (JDK HttpServer) answering the app's REST calls and the two Graph routes the app uses.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves, on localhost only, the routes under v1/ the app calls (see the app's Tasks) and
 * graph/{albumId}/photos and graph/{id}/picture. Replies are JSON objects
 * {"status":"success","data":{...}[,"paging":{"next":URL}]}; refusals are HTTP 200 with
 * {"status":"error","message":...}. Users come from the Facebook account files at login.
 */
@SuppressWarnings("unchecked")
public class BackendServer {

	static final int CARDS_PAGE = 25;
	static final int LIST_PAGE = 20;

	private final HttpServer server;
	private final Store store;
	private final String baseUrl;

	private BackendServer(int port) throws IOException {
		store = new Store();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
		store.base = baseUrl;
	}

	/** Starts a server on that port (0: any free port) of localhost. */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("Backend stand-in cannot start on port " + port, e);
		}
	}

	/** http://localhost:PORT/ (with the trailing slash) */
	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in listening at " + s.getBaseUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object reply;
		try {
			Map<String, Object> p = params(ex);
			String path = ex.getRequestURI().getPath();
			List<String> seg = new ArrayList<String>();
			for (String s : path.split("/"))
				if (!s.isEmpty())
					seg.add(s);
			synchronized (store) {
				reply = route(ex.getRequestMethod(), seg, p);
			}
			if (reply == null) {
				code = 404;
				reply = error("No route " + ex.getRequestMethod() + " " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			reply = error(e.toString());
		}
		byte[] body = reply instanceof byte[] ? (byte[]) reply : Json.write(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's parameters, then the body's (a JSON object or a form); JSON texts in values are parsed. */
	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		form(p, ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{"))
			p.putAll((Map<String, Object>) Json.parse(body));
		else
			form(p, body);
		return p;
	}

	private static void form(Map<String, Object> p, String text) {
		if (text == null || text.isEmpty())
			return;
		for (String kv : text.split("&")) {
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
			Object value = v;
			if (v.startsWith("{") || v.startsWith("["))
				try {
					value = Json.parse(v);
				} catch (RuntimeException e) {
					// plain text after all
				}
			p.put(k, value);
		}
	}

	private static Map<String, Object> success(Object data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("status", "success");
		r.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
		return r;
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("status", "error");
		r.put("message", message);
		return r;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	// ---------------------------------------------------------------- routes

	private Object route(String method, List<String> s, Map<String, Object> p) {
		int n = s.size();
		if (n == 3 && s.get(0).equals("graph"))
			return s.get(2).equals("photos") ? albumPhotos(s.get(1), p) : s.get(2).equals("picture") ? picture(s.get(1)) : null;
		if (n < 3 || !s.get(0).equals("v1") || !s.get(1).equals("users") && !s.get(1).equals("facebook"))
			return null;
		if (s.get(1).equals("facebook"))
			return n == 5 && s.get(2).equals("users") ? facebook(s.get(3), s.get(4), p) : null;
		if (n == 4 && s.get(2).equals("likes"))
			return withUser(s.get(3), p, u -> whoLikedMe(u));
		String uid = s.get(2);
		String what = n > 3 ? s.get(3) : "";
		String other = n > 4 ? s.get(4) : null;
		if (what.equals("devices") && n == 6 && s.get(5).equals("session"))
			return logout(uid, other, p);
		if (n == 3)
			return withUser(uid, p, u -> method.equals("DELETE") ? deleteAccount(u) : update(u, p));
		if (n == 4 && what.equals("locations"))
			return withUser(uid, p, u -> locations(u, p));
		if (n == 4 && what.equals("cards"))
			return withUser(uid, p, u -> cards(u, p));
		if (n == 4 && what.equals("likes"))
			return withUser(uid, p, u -> likes(u, p));
		if (n == 4 && what.equals("matches"))
			return withUser(uid, p, u -> matches(u, p));
		if (n == 4 && what.equals("settings"))
			return withUser(uid, p, u -> settings(u, p));
		if (n == 5 && what.equals("likes"))
			return withOther(uid, other, p, (u, o) -> like(u, o, p));
		if (n == 5 && what.equals("passes"))
			return withOther(uid, other, p, (u, o) -> pass(u, o, p));
		if (n == 5 && what.equals("blocks"))
			return withUser(uid, p, u -> block(u, other, p));
		if (n == 5 && what.equals("matches"))
			return withOther(uid, other, p, (u, o) -> method.equals("POST") ? send(u, o, p) : chat(u, o));
		if (n == 6 && what.equals("view") && other.equals("users"))
			return withOther(uid, s.get(5), p, (u, o) -> profile(u, o));
		if (what.equals("facebook") && n >= 5 && n <= 6 && other.equals("photos"))
			return withUser(uid, p, u -> pictures(u, method, n == 6 ? s.get(5) : null, p));
		return null;
	}

	private interface UserCall {
		Object call(Map<String, Object> u);
	}

	private interface PairCall {
		Object call(Map<String, Object> u, Map<String, Object> o);
	}

	/** Runs the call for the user of the path when the request's access_token is one of its tokens. */
	private Object withUser(String uid, Map<String, Object> p, UserCall call) {
		Map<String, Object> u = store.auth(store.users().get(uid), p.get("access_token"));
		return u == null ? error("Unknown user or access token") : call.call(u);
	}

	/** Also needs the other user: another one, existing and not blocked either way. */
	private Object withOther(String uid, String other, Map<String, Object> p, PairCall call) {
		return withUser(uid, p, u -> {
			Map<String, Object> o = store.users().get(other);
			if (o == null || o == u || store.blocked(Store.str(u, "user_id"), other))
				return error("No such user");
			return call.call(u, o);
		});
	}

	// ---------------------------------------------------------------- login (v1/facebook/users/{fbId}/...)

	private Object facebook(String fb, String what, Map<String, Object> p) {
		if (what.equals("info"))
			return info(fb, p);
		Map<String, Object> u = store.auth(store.userByFacebookId(fb), p.get("access_token"));
		if (u == null)
			return error("Unknown user or access token");
		Map<String, Object> account = Store.account(fb);
		if (account == null)
			return error("No Facebook account " + fb);
		switch (what) {
			case "photos": {
				List<Object> albums = new ArrayList<Object>();
				for (Object x : Store.list(account, "albums")) {
					Map<String, Object> a = (Map<String, Object>) x;
					List<Object> photos = Store.list(a, "photos");
					Map<String, Object> album = obj("id", Store.str(a, "id"), "name", Store.str(a, "name"), "type", Store.str(a, "type"),
							"count", String.valueOf(photos.size()));
					if (!photos.isEmpty()) {
						String cover = Store.str((Map<String, Object>) photos.get(0), "id");
						album.put("cover_photo_id", cover);
						album.put("cover_photo_source", pictureUrl(cover));
					}
					albums.add(album);
				}
				u.put("albums", albums);
				store.save();
				return success(obj("photos", store.pictures(u), "albums", albums));
			}
			case "friends":
				u.put("friends", new ArrayList<Object>(Store.list(account, "friends")));
				store.save();
				return success(obj("friends", (long) Store.list(u, "friends").size()));
			case "interests": {
				List<Object> interests = new ArrayList<Object>();
				for (Object x : Store.list(account, "likes")) {
					Map<String, Object> l = (Map<String, Object>) x;
					interests.add(obj("id", Store.str(l, "id"), "name", Store.str(l, "name"), "type", Store.str(l, "type"),
							"source", pictureUrl(Store.str(l, "id"))));
				}
				u.put("interests", interests);
				boolean isNew = Store.bool(u, "is_new");
				u.put("is_new", false);
				store.save();
				Map<String, Object> r = success(obj("interests", interests));
				r.put("is_new_user", isNew);
				return r;
			}
			case "access_token": {
				Object token = p.get("new_access_token");
				if (token == null || !token.toString().startsWith("fb-" + fb + "-"))
					return error("Invalid new access token");
				if (!Store.list(u, "tokens").contains(token))
					Store.list(u, "tokens").add(token.toString());
				store.save();
				return success(null);
			}
			default:
				return null;
		}
	}

	/** Signs the Facebook user in: makes the user from its account file the first time, registers the device. */
	private Object info(String fb, Map<String, Object> p) {
		Object token = p.get("access_token");
		if (token == null || !token.toString().startsWith("fb-" + fb + "-"))
			return error("Invalid Facebook access token");
		Map<String, Object> account = Store.account(fb);
		if (account == null)
			return error("No Facebook account " + fb);
		Map<String, Object> u = store.userByFacebookId(fb);
		if (u == null) {
			String id = String.valueOf(store.nextId());
			u = new LinkedHashMap<String, Object>();
			u.put("user_id", id);
			u.put("id", fb);
			u.put("is_new", true);
			u.put("about_me", "");
			u.put("looking_for", 0L);
			boolean female = "female".equals(account.get("sex"));
			u.put("interested_in", female ? "m" : "f");
			u.put("min_age", 18L);
			u.put("max_age", 65L);
			u.put("discoverable", true);
			u.put("max_distance", 1000L);
			u.put("proximity", true);
			u.put("match", true);
			u.put("chat", true);
			u.put("staff", false);
			// The pictures: the first photos of the profile album (or of the first album), main first.
			List<Object> pictures = Store.list(u, "pictures");
			List<Object> albums = Store.list(account, "albums");
			Map<String, Object> album = null;
			for (Object a : albums)
				if (album == null || "profile".equals(((Map<String, Object>) a).get("type")) && !"profile".equals(album.get("type")))
					album = (Map<String, Object>) a;
			if (album != null)
				for (Object x : Store.list(album, "photos"))
					if (pictures.size() < 5) {
						Map<String, Object> ph = (Map<String, Object>) x;
						pictures.add(photo(Store.str(ph, "id"), ph.get("width"), ph.get("height"), pictureUrl(Store.str(ph, "id"))));
					}
			store.users().put(id, u);
		}
		u.put("first_name", Store.str(account, "first_name"));
		u.put("last_name", Store.str(account, "last_name"));
		u.put("gender", "female".equals(account.get("sex")) ? "f" : "m");
		String birthday = p.get("birthday") != null ? p.get("birthday").toString() : Store.birthday(account.get("birthday"));
		u.put("birthday", birthday == null ? "" : birthday);
		u.put("share_info", Store.bool(p, "share_info"));
		if (p.get("ads_id") != null)
			u.put("ads_id", p.get("ads_id"));
		if (!Store.list(u, "tokens").contains(token))
			Store.list(u, "tokens").add(token.toString());
		// The device: the one with this serial, or a new one.
		Map<String, Object> device = null;
		for (Object d : Store.list(u, "devices"))
			if (String.valueOf(p.get("serial")).equals(((Map<String, Object>) d).get("serial")))
				device = (Map<String, Object>) d;
		if (device == null) {
			device = obj("device_id", String.valueOf(store.nextId()));
			Store.list(u, "devices").add(device);
		}
		for (String k : new String[] { "serial", "manufacturer", "model", "os_version", "type", "push_id", "app_version" })
			device.put(k, p.get(k) == null ? "" : p.get(k).toString());
		device.put("active", true);
		store.save();
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "user_id", "id", "first_name", "last_name", "birthday", "gender", "about_me", "looking_for",
				"interested_in", "min_age", "max_age", "discoverable", "max_distance" })
			user.put(k, u.get(k));
		user.put("device_id", device.get("device_id"));
		for (String k : new String[] { "proximity", "match", "chat" })
			user.put(k, u.get(k));
		return success(obj("user", user));
	}

	// ---------------------------------------------------------------- the user's own data

	private Object update(Map<String, Object> u, Map<String, Object> p) {
		if (p.containsKey("interested_in")) {
			if (!Arrays.asList("m", "f", "b").contains(p.get("interested_in")))
				return error("interested_in must be m, f or b");
			u.put("interested_in", p.get("interested_in"));
		}
		for (String k : new String[] { "min_age", "max_age", "max_distance", "looking_for" })
			if (p.containsKey(k))
				u.put(k, Store.num(p, k));
		if (p.containsKey("discoverable"))
			u.put("discoverable", Store.bool(p, "discoverable"));
		if (p.containsKey("about_me"))
			u.put("about_me", p.get("about_me") == null ? "" : p.get("about_me").toString());
		if (p.containsKey("main_photo_id")) {
			List<Object> pics = Store.list(u, "pictures");
			int i = indexOf(pics, Store.str(p, "main_photo_id"));
			if (i < 0)
				return error("No such picture");
			pics.add(0, pics.remove(i));
		}
		store.save();
		return success(null);
	}

	private Object settings(Map<String, Object> u, Map<String, Object> p) {
		for (String k : new String[] { "proximity", "match", "chat" })
			if (p.containsKey(k))
				u.put(k, Store.bool(p, k));
		store.save();
		return success(null);
	}

	/** Add (POST .../photos), change (POST .../photos/{old}) and delete (DELETE .../photos/{id}). */
	private Object pictures(Map<String, Object> u, String method, String id, Map<String, Object> p) {
		List<Object> pics = Store.list(u, "pictures");
		int old = id == null ? -1 : indexOf(pics, id);
		if (id != null && old < 0)
			return error("No such picture");
		if (method.equals("DELETE")) {
			pics.remove(old);
		} else {
			Object ph = p.get("photo");
			if (!(ph instanceof Map) || ((Map<String, Object>) ph).get("id") == null)
				return error("No photo");
			Map<String, Object> m = (Map<String, Object>) ph;
			int dup = indexOf(pics, Store.str(m, "id"));
			if (dup >= 0 && dup != old)
				return error("The picture is already there");
			if (id == null && pics.size() >= Store.MAX_PICTURES)
				return error("Too many pictures");
			if (old >= 0)
				pics.remove(old);
			pics.add(photo(Store.str(m, "id"), m.get("width"), m.get("height"), m.get("source")));
		}
		store.save();
		return success(null);
	}

	private static int indexOf(List<Object> pics, String id) {
		for (int i = 0; i < pics.size(); i++)
			if (((Map<String, Object>) pics.get(i)).get("id").equals(id))
				return i;
		return -1;
	}

	private static Map<String, Object> photo(String id, Object width, Object height, Object source) {
		return obj("id", id, "width", width == null ? 0L : width, "height", height == null ? 0L : height, "source", Store.keep(source));
	}

	private Object logout(String uid, String deviceId, Map<String, Object> p) {
		Map<String, Object> u = store.auth(store.users().get(uid), p.get("access_token"));
		if (u == null)
			return error("Unknown user or access token");
		for (Object d : Store.list(u, "devices"))
			if (deviceId.equals(((Map<String, Object>) d).get("device_id")))
				((Map<String, Object>) d).put("active", false);
		store.save();
		return success(null);
	}

	private Object deleteAccount(Map<String, Object> u) {
		store.delete(Store.str(u, "user_id"));
		store.save();
		return success(null);
	}

	private Object locations(Map<String, Object> u, Map<String, Object> p) {
		Object list = p.get("locations");
		if (!(list instanceof List))
			return error("No locations");
		for (Object l : (List<Object>) list)
			addLocation(u, (Map<String, Object>) l);
		store.save();
		return success(null);
	}

	private void addLocation(Map<String, Object> u, Map<String, Object> l) {
		store.addLocation(u, Store.dbl(l, "lat"), Store.dbl(l, "lng"), l.get("accuracy") == null ? 0 : Store.dbl(l, "accuracy"),
				Store.parseTime(l.get("datetime")));
	}

	// ---------------------------------------------------------------- cards

	/**
	 * The people the caller met within its range, that it neither liked, passed nor blocked (nor
	 * they it), discoverable and within its preferences; filtered by city and time bucket; newest
	 * meeting first, paged by a cursor ("after").
	 */
	private Object cards(Map<String, Object> u, Map<String, Object> p) {
		if (p.get("location") instanceof Map) {
			addLocation(u, (Map<String, Object>) p.get("location"));
			store.save();
		}
		String me = Store.str(u, "user_id");
		String city = p.get("city") == null ? null : p.get("city").toString();
		String when = p.get("when") == null ? null : p.get("when").toString();
		long range = Store.num(u, "max_distance");
		long hint = Long.MAX_VALUE;
		String interested = Store.str(u, "interested_in");
		Map<String, Object> cities = new TreeMap<String, Object>();
		List<Object[]> cards = new ArrayList<Object[]>();
		for (Map<String, Object> o : store.users().values()) {
			String id = Store.str(o, "user_id");
			int age = Store.age(o);
			if (id.equals(me) || !Store.bool(o, "discoverable") || store.liked(me, id) || store.map("passes").containsKey(me + ">" + id)
					|| store.blocked(me, id) || store.matched(me, id)
					|| !"b".equals(interested) && !Store.str(o, "gender").equals(interested)
					|| age < Store.num(u, "min_age") || age > Store.num(u, "max_age"))
				continue;
			List<Map<String, Object>> met = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : store.meetings(me, id))
				if (Store.num(m, "d") <= range)
					met.add(m);
				else
					hint = Math.min(hint, Store.num(m, "d"));
			if (met.isEmpty())
				continue;
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : met) {
				String[] v = store.venue(m.get("v"));
				Set<String> buckets = Store.buckets(Store.num(m, "t"));
				Map<String, Object> c = (Map<String, Object>) cities.computeIfAbsent(v[5], k -> obj("id", v[5], "name", v[6], "people",
						new LinkedHashSet<String>(), "today", new LinkedHashSet<String>(), "yesterday", new LinkedHashSet<String>(),
						"last_weekend", new LinkedHashSet<String>(), "last_week", new LinkedHashSet<String>(), "more", new LinkedHashSet<String>()));
				((Set<String>) c.get("people")).add(id);
				for (String b : buckets)
					((Set<String>) c.get(b)).add(id);
				if ((city == null || city.equals(v[5])) && (when == null || buckets.contains(when)))
					shown.add(m);
			}
			if (!shown.isEmpty()) {
				Map<String, Object> card = store.person(u, o, shown, 0);
				cards.add(new Object[] { Store.parseTime(card.get("last_time_seen")), id, card });
			}
		}
		List<Object> cityList = new ArrayList<Object>();
		for (Object x : cities.values()) {
			Map<String, Object> c = (Map<String, Object>) x;
			Map<String, Object> out = obj("id", c.get("id"), "name", c.get("name"), "tot_people_seen", (long) ((Set<String>) c.get("people")).size());
			for (String b : new String[] { "today", "yesterday", "last_weekend", "last_week", "more" })
				out.put(b, (long) ((Set<String>) c.get(b)).size());
			cityList.add(out);
		}
		cityList.sort(Comparator.comparingLong(c -> -(Long) ((Map<String, Object>) c).get("tot_people_seen")));
		Map<String, Object> data = obj("cards", null, "cities", new ArrayList<Object>(cityList.subList(0, Math.min(4, cityList.size()))),
				"distance_hint", cities.isEmpty() && hint != Long.MAX_VALUE ? hint : 0L);
		return page(u, "cards", cards, CARDS_PAGE, p, data, "city", "when");
	}

	/**
	 * Sorts the rows ({sort key, user id, item}) newest first, keeps those after the cursor and
	 * puts one page of items into data under name; the next page's URL keeps the kept parameters.
	 */
	private Object page(Map<String, Object> u, String name, List<Object[]> rows, int size, Map<String, Object> p, Map<String, Object> data, String... keep) {
		Comparator<Object[]> order = Comparator.comparingLong((Object[] r) -> (Long) r[0]).thenComparingLong(r -> Long.parseLong((String) r[1]));
		rows.sort(order.reversed());
		if (p.get("after") != null) {
			String[] after = p.get("after").toString().split("_");
			Object[] cursor = { Long.parseLong(after[0]), after[1] };
			rows.removeIf(r -> order.compare(r, cursor) >= 0);
		}
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < rows.size() && i < size; i++)
			items.add(rows.get(i)[2]);
		data.put(name, items);
		Map<String, Object> reply = success(data);
		if (rows.size() > size) {
			Object[] last = rows.get(size - 1);
			StringBuilder next = new StringBuilder(baseUrl + "v1/users/" + Store.str(u, "user_id") + "/" + name + "?access_token="
					+ enc(p.get("access_token")));
			for (String k : keep)
				if (p.get(k) != null)
					next.append('&').append(k).append('=').append(enc(p.get(k)));
			next.append("&after=").append(last[0]).append('_').append(last[1]);
			reply.put("paging", obj("next", next.toString()));
		}
		return reply;
	}

	private static String enc(Object v) {
		return URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- likes, passes, blocks, matches

	private Object like(Map<String, Object> u, Map<String, Object> o, Map<String, Object> p) {
		String me = Store.str(u, "user_id"), id = Store.str(o, "user_id");
		long t = Store.parseTime(p.get("datetime"));
		boolean accepted = Store.bool(p, "accepted");
		store.map("likes").put(me + ">" + id, obj("t", t, "accepted", accepted));
		boolean direct = false;
		for (Map<String, Object> m : store.messages())
			direct |= id.equals(m.get("from")) && me.equals(m.get("to")) && Store.bool(m, "direct");
		if (!store.matched(me, id) && (store.liked(id, me) || accepted && direct))
			store.map("matches").put(Store.pair(me, id), t);
		store.save();
		return success(null);
	}

	private Object pass(Map<String, Object> u, Map<String, Object> o, Map<String, Object> p) {
		store.map("passes").put(Store.str(u, "user_id") + ">" + Store.str(o, "user_id"), Store.parseTime(p.get("datetime")));
		store.save();
		return success(null);
	}

	private Object block(Map<String, Object> u, String other, Map<String, Object> p) {
		store.map("blocks").put(Store.str(u, "user_id") + ">" + other, Store.parseTime(p.get("datetime")));
		store.save();
		return success(null);
	}

	/** The people the caller liked, not matched: by like time or (sorting=last_time_seen) by the last meeting. */
	private Object likes(Map<String, Object> u, Map<String, Object> p) {
		String me = Store.str(u, "user_id");
		boolean bySeen = "last_time_seen".equals(p.get("sorting"));
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, Object> e : store.map("likes").entrySet()) {
			String[] ft = e.getKey().split(">");
			Map<String, Object> o = store.users().get(ft[1]);
			if (!ft[0].equals(me) || o == null || store.blocked(me, ft[1]) || store.matched(me, ft[1]))
				continue;
			long likeTime = Store.num((Map<String, Object>) e.getValue(), "t");
			Map<String, Object> item = store.person(u, o, store.meetings(me, ft[1]), likeTime);
			item.put("like_time", Store.format(likeTime));
			rows.add(new Object[] { bySeen ? Store.parseTime(item.get("last_time_seen")) : likeTime, ft[1], item });
		}
		return page(u, "likes", rows, LIST_PAGE, p, new LinkedHashMap<String, Object>(), "sorting");
	}

	private Object whoLikedMe(Map<String, Object> u) {
		String me = Store.str(u, "user_id");
		List<Object> items = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : store.map("likes").entrySet()) {
			String[] ft = e.getKey().split(">");
			Map<String, Object> o = store.users().get(ft[0]);
			if (!ft[1].equals(me) || o == null || store.blocked(me, ft[0]) || store.matched(me, ft[0]))
				continue;
			long likeTime = Store.num((Map<String, Object>) e.getValue(), "t");
			Map<String, Object> item = store.person(u, o, store.meetings(me, ft[0]), likeTime);
			item.put("like_time", Store.format(likeTime));
			items.add(item);
		}
		return success(obj("likes", items));
	}

	/** The caller's matches, latest activity (match or message) first, with the last message. */
	private Object matches(Map<String, Object> u, Map<String, Object> p) {
		String me = Store.str(u, "user_id");
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, Object> e : store.map("matches").entrySet()) {
			if (!Arrays.asList(e.getKey().split(":")).contains(me))
				continue;
			String id = Store.other(e.getKey(), me);
			Map<String, Object> o = store.users().get(id);
			if (o == null || store.blocked(me, id))
				continue;
			long matchTime = ((Number) e.getValue()).longValue();
			Map<String, Object> like = (Map<String, Object>) store.map("likes").get(me + ">" + id);
			Map<String, Object> item = store.person(u, o, store.meetings(me, id), matchTime);
			item.put("like_time", Store.format(like == null ? matchTime : Store.num(like, "t")));
			List<Map<String, Object>> history = history(me, id);
			Map<String, Object> last = history.isEmpty() ? null : history.get(0);
			item.put("last_message", last == null ? "null" : Store.str(last, "text"));
			item.put("last_message_time", last == null ? "null" : Store.format(Store.num(last, "t")));
			item.put("match_datetime", Store.format(matchTime));
			rows.add(new Object[] { Math.max(matchTime, last == null ? 0 : Store.num(last, "t")), id, item });
		}
		return page(u, "matches", rows, LIST_PAGE, p, new LinkedHashMap<String, Object>());
	}

	/** The messages between the two, newest first. */
	private List<Map<String, Object>> history(String a, String b) {
		List<Map<String, Object>> h = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : store.messages())
			if (a.equals(m.get("from")) && b.equals(m.get("to")) || b.equals(m.get("from")) && a.equals(m.get("to")))
				h.add(0, m);
		h.sort(Comparator.comparingLong((Map<String, Object> m) -> -Store.num(m, "t")));
		return h;
	}

	private Object chat(Map<String, Object> u, Map<String, Object> o) {
		String me = Store.str(u, "user_id");
		List<Object> items = new ArrayList<Object>();
		boolean changed = false;
		for (Map<String, Object> m : history(me, Store.str(o, "user_id"))) {
			items.add(obj("sender", m.get("from"), "recipient", m.get("to"), "message", m.get("text"),
					"datetime", Store.format(Store.num(m, "t")), "read", Store.bool(m, "read")));
			if (me.equals(m.get("to")) && !Store.bool(m, "read")) {
				m.put("read", true);
				changed = true;
			}
		}
		if (changed)
			store.save();
		return success(obj("chat_messages", items));
	}

	/** A chat message to a match, or (with order_id) a direct message to someone the caller liked. */
	private Object send(Map<String, Object> u, Map<String, Object> o, Map<String, Object> p) {
		String me = Store.str(u, "user_id"), id = Store.str(o, "user_id");
		Object order = p.get("order_id");
		boolean direct = !store.matched(me, id);
		if (p.get("message") == null)
			return error("No message");
		if (direct && (order == null || !store.liked(me, id)))
			return error("Not a match");
		String sent = String.valueOf(p.get("datetime"));
		for (Map<String, Object> m : store.messages())
			if (me.equals(m.get("from")) && id.equals(m.get("to")) && (sent.equals(m.get("sent")) || order != null && order.equals(m.get("order_id"))))
				return success(null);
		store.messages().add(obj("from", me, "to", id, "text", p.get("message").toString(), "t", Store.parseTime(p.get("datetime")),
				"sent", sent, "read", false, "direct", direct, "order_id", order, "device_id", p.get("device_id")));
		store.save();
		return success(null);
	}

	/** Another user's profile: the person shape, with pictures and what the two share. */
	private Object profile(Map<String, Object> u, Map<String, Object> o) {
		String me = Store.str(u, "user_id"), id = Store.str(o, "user_id");
		Map<String, Object> like = (Map<String, Object>) store.map("likes").get(me + ">" + id);
		Map<String, Object> data = store.person(u, o, store.meetings(me, id), Store.now());
		if (store.meetings(me, id).isEmpty()) {
			data.remove("first_time_seen");
			data.remove("last_time_seen");
		}
		if (like != null)
			data.put("like_time", Store.format(Store.num(like, "t")));
		data.put("photos", store.pictures(o));
		List<Object> friends = new ArrayList<Object>();
		for (Object f : store.commonFriends(u, o)) {
			Map<String, Object> a = Store.account(f.toString());
			friends.add(obj("id", f.toString(), "first_name", a == null ? "" : Store.str(a, "first_name"),
					"last_name", a == null ? "" : Store.str(a, "last_name"), "gender", a == null ? "" : "female".equals(a.get("sex")) ? "f" : "m",
					"profile_photo", pictureUrl(a == null ? f.toString() : profilePhotoId(a, f.toString()))));
		}
		data.put("common_friends", friends);
		data.put("common_interests", store.commonInterests(u, o));
		return success(data);
	}

	// ---------------------------------------------------------------- Graph

	String pictureUrl(String id) {
		return baseUrl + "graph/" + id + "/picture";
	}

	private static String profilePhotoId(Map<String, Object> account, String fallback) {
		for (Object a : Store.list(account, "albums"))
			for (Object ph : Store.list((Map<String, Object>) a, "photos"))
				return Store.str((Map<String, Object>) ph, "id");
		return fallback;
	}

	/** GET graph/{albumId}/photos?limit=N: the album's photos of the account that holds it. */
	private Object albumPhotos(String albumId, Map<String, Object> p) {
		// Only limit is read, and no paging part is returned, so photos past the limit cannot be
		// fetched; the Graph API adds paging cursors.
		long limit = p.get("limit") == null ? 25 : Store.num(p, "limit");
		for (Map<String, Object> account : Store.accounts())
			for (Object a : Store.list(account, "albums"))
				if (albumId.equals(Store.str((Map<String, Object>) a, "id"))) {
					List<Object> data = new ArrayList<Object>();
					for (Object x : Store.list((Map<String, Object>) a, "photos")) {
						Map<String, Object> ph = (Map<String, Object>) x;
						if (data.size() < limit) {
							Map<String, Object> m = photo(Store.str(ph, "id"), ph.get("width"), ph.get("height"), null);
							m.put("source", pictureUrl(Store.str(ph, "id")));
							data.add(m);
						}
					}
					return obj("data", data);
				}
		// The Graph API sends an error with a 4xx status and a type and code, but this one comes
		// with status 200 and only a message.
		return obj("error", obj("message", "Unknown album " + albumId));
	}

	/** GET graph/{id}/picture: a 96x96 PNG of one colour, chosen by the id. */
	private static byte[] picture(String id) {
		// The image is sent directly with status 200, where the Graph API by default answers with
		// a redirect to the image.
		int h = id.hashCode() * 0x9E3779B1;
		int r = 60 + (h & 0x9f), g = 60 + (h >> 8 & 0x9f), b = 60 + (h >> 16 & 0x9f);
		int size = 96;
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int n = data.length;
		out.writeBytes(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		out.writeBytes(t);
		out.writeBytes(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}

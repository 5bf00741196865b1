// Stand-in for the app's backend: its state (users, meetings, likes, passes, blocks, matches, messages), the venues and the Facebook accounts it reads.
package standin.backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The whole state is one JSON tree, saved to the file named by the system property
 * backend.state after each change (no property: kept in memory only). Users are keyed by
 * user_id; pairs of users by "a:b" (smaller id first), one-way relations by "from>to".
 */
@SuppressWarnings("unchecked")
final class Store {

	static final long HOUR = 3600000L;
	/** Two fixes this close in time can be a meeting. */
	static final long MEET_WINDOW = 3 * HOUR;
	/** Two fixes this close in space (metres, the largest range of the app) can be a meeting. */
	static final double MEET_MAX = 100000;
	/** Fixes of a pair closer in time than this are one meeting, not two. */
	static final long SAME_MEETING = HOUR;
	static final int MAX_PICTURES = 6;

	final Map<String, Object> root;
	final File file;
	final List<String[]> venues = new ArrayList<String[]>();
	String base;

	Store() {
		String name = System.getProperty("backend.state");
		file = name == null || name.isEmpty() ? null : new File(name);
		Map<String, Object> loaded = null;
		try {
			if (file != null && file.isFile())
				loaded = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		root = loaded != null ? loaded : new LinkedHashMap<String, Object>();
		if (!root.containsKey("next_id"))
			root.put("next_id", 1000L);
		for (String k : new String[] { "users", "meetings", "likes", "passes", "blocks", "matches" })
			if (!root.containsKey(k))
				root.put(k, new LinkedHashMap<String, Object>());
		if (!root.containsKey("messages"))
			root.put("messages", new ArrayList<Object>());
		loadVenues();
	}

	/** venues.tsv beside these sources (or the file named by backend.venues, or the class path). */
	private void loadVenues() {
		String text = null;
		File f = new File(System.getProperty("backend.venues", "stubs/standin/backend/venues.tsv"));
		try {
			if (f.isFile()) {
				text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			} else {
				InputStream in = Store.class.getResourceAsStream("venues.tsv");
				if (in != null)
					try (InputStream i = in) {
						text = new String(i.readAllBytes(), StandardCharsets.UTF_8);
					}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the venues", e);
		}
		if (text == null)
			throw new IllegalStateException("No venues file: " + f.getAbsolutePath());
		for (String line : text.split("\n")) {
			String[] v = line.split("\t");
			if (!line.startsWith("#") && v.length >= 7)
				venues.add(v);
		}
	}

	void save() {
		if (file == null)
			return;
		try {
			File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
			Files.write(tmp.toPath(), Json.write(root).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	long nextId() {
		long id = num(root, "next_id") + 1;
		root.put("next_id", id);
		return id;
	}

	Map<String, Map<String, Object>> users() {
		return (Map<String, Map<String, Object>>) root.get("users");
	}

	Map<String, Object> map(String name) {
		return (Map<String, Object>) root.get(name);
	}

	List<Map<String, Object>> messages() {
		return (List<Map<String, Object>>) root.get("messages");
	}

	Map<String, Object> userByFacebookId(String fb) {
		for (Map<String, Object> u : users().values())
			if (fb.equals(u.get("id")))
				return u;
		return null;
	}

	/** The user of that id when the token is one of its tokens, else null. */
	Map<String, Object> auth(Map<String, Object> u, Object token) {
		return u != null && token != null && list(u, "tokens").contains(token) ? u : null;
	}

	// ---------------------------------------------------------------- relations

	static String pair(String a, String b) {
		return Long.parseLong(a) < Long.parseLong(b) ? a + ":" + b : b + ":" + a;
	}

	static String other(String pairKey, String me) {
		String[] ab = pairKey.split(":");
		return ab[0].equals(me) ? ab[1] : ab[0];
	}

	boolean liked(String from, String to) {
		return map("likes").containsKey(from + ">" + to);
	}

	boolean blocked(String a, String b) {
		return map("blocks").containsKey(a + ">" + b) || map("blocks").containsKey(b + ">" + a);
	}

	boolean matched(String a, String b) {
		return map("matches").containsKey(pair(a, b));
	}

	List<Map<String, Object>> meetings(String a, String b) {
		Object m = map("meetings").get(pair(a, b));
		return m == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) m;
	}

	/** Removes the user and everything that names it. */
	void delete(String id) {
		users().remove(id);
		for (String k : new String[] { "meetings", "likes", "passes", "blocks", "matches" })
			map(k).keySet().removeIf(key -> java.util.Arrays.asList(key.split("[:>]")).contains(id));
		messages().removeIf(m -> id.equals(m.get("from")) || id.equals(m.get("to")));
	}

	// ---------------------------------------------------------------- locations and meetings

	/**
	 * Keeps the fix and records a meeting with every other user who had a fix within
	 * MEET_WINDOW and MEET_MAX of it: at the later of the two times, at the venue nearest the
	 * midpoint, with their distance. Fixes of a pair within SAME_MEETING of the last meeting
	 * update that meeting (the closer distance wins) instead of adding one.
	 */
	void addLocation(Map<String, Object> u, double lat, double lng, double accuracy, long t) {
		String me = str(u, "user_id");
		List<Object> mine = list(u, "locations");
		Map<String, Object> fix = new LinkedHashMap<String, Object>();
		fix.put("lat", lat);
		fix.put("lng", lng);
		fix.put("accuracy", accuracy);
		fix.put("t", t);
		mine.add(fix);
		while (mine.size() > 100)
			mine.remove(0);
		for (Map<String, Object> o : users().values()) {
			String id = str(o, "user_id");
			if (id.equals(me))
				continue;
			Map<String, Object> best = null;
			double bestD = MEET_MAX;
			for (Object x : list(o, "locations")) {
				Map<String, Object> l = (Map<String, Object>) x;
				double d = distance(lat, lng, dbl(l, "lat"), dbl(l, "lng"));
				if (Math.abs(num(l, "t") - t) <= MEET_WINDOW && d <= bestD) {
					best = l;
					bestD = d;
				}
			}
			if (best == null)
				continue;
			long when = Math.max(t, num(best, "t"));
			String venue = nearestVenue((lat + dbl(best, "lat")) / 2, (lng + dbl(best, "lng")) / 2)[0];
			List<Map<String, Object>> ms = meetings(me, id);
			map("meetings").put(pair(me, id), ms);
			Map<String, Object> last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
			if (last != null && Math.abs(when - num(last, "t")) < SAME_MEETING) {
				last.put("t", Math.max(when, num(last, "t")));
				if (bestD < num(last, "d")) {
					last.put("d", Math.round(bestD));
					last.put("v", venue);
				}
			} else {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("t", when);
				m.put("d", Math.round(bestD));
				m.put("v", venue);
				ms.add(m);
				if (ms.size() > 50)
					ms.remove(0);
			}
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** id, name, lat, lng, address, city_id, city */
	String[] nearestVenue(double lat, double lng) {
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] v : venues) {
			double d = distance(lat, lng, Double.parseDouble(v[2]), Double.parseDouble(v[3]));
			if (d < bestD) {
				best = v;
				bestD = d;
			}
		}
		return best;
	}

	String[] venue(Object id) {
		for (String[] v : venues)
			if (v[0].equals(id))
				return v;
		return new String[] { "", "", "", "", "", "", "" };
	}

	/**
	 * The time-travel buckets of a day, as the app counts them: today; yesterday; last_weekend
	 * (the day after the Friday of the previous week); last_week (1 to 6 days ago); more (more
	 * than 7 days ago).
	 */
	static Set<String> buckets(long t) {
		Set<String> b = new LinkedHashSet<String>();
		LocalDate today = LocalDate.now();
		LocalDate d = new Date(t).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		if (d.isEqual(today))
			b.add("today");
		if (d.isEqual(today.minusDays(1)))
			b.add("yesterday");
		LocalDate lastFriday = today.minusDays(today.getDayOfWeek().getValue() + 2);
		if (d.isAfter(lastFriday) && d.isBefore(lastFriday.plusDays(2)))
			b.add("last_weekend");
		if (d.isBefore(today) && d.isAfter(today.minusDays(7)))
			b.add("last_week");
		else if (d.isBefore(today.minusDays(7)))
			b.add("more");
		return b;
	}

	// ---------------------------------------------------------------- the person shape

	/**
	 * What cards, likes, matches and the profile show of a person: meetings gives the times,
	 * count, distance and place (the latest one); without meetings the times are fallback.
	 */
	Map<String, Object> person(Map<String, Object> viewer, Map<String, Object> o, List<Map<String, Object>> meetings, long fallback) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("user_id", str(o, "user_id"));
		p.put("facebook_id", str(o, "id"));
		p.put("first_name", str(o, "first_name"));
		p.put("age", String.valueOf(age(o)));
		p.put("gender", str(o, "gender"));
		p.put("about_me", o.get("about_me") == null ? "" : str(o, "about_me"));
		p.put("looking_for", num(o, "looking_for"));
		List<Object> pics = pictures(o);
		p.put("photo_source", pics.isEmpty() ? "" : str((Map<String, Object>) pics.get(0), "source"));
		long first = Long.MAX_VALUE, lastT = Long.MIN_VALUE;
		Map<String, Object> last = null;
		for (Map<String, Object> m : meetings) {
			first = Math.min(first, num(m, "t"));
			if (num(m, "t") >= lastT) {
				lastT = num(m, "t");
				last = m;
			}
		}
		p.put("first_time_seen", format(last == null ? fallback : first));
		p.put("last_time_seen", format(last == null ? fallback : lastT));
		p.put("num_times", (long) meetings.size());
		p.put("distance", last == null ? 0L : num(last, "d"));
		String[] v = venue(last == null ? null : last.get("v"));
		p.put("city_id", v[5]);
		p.put("venue_name", v[1]);
		p.put("venue_lat", v[2]);
		p.put("venue_lng", v[3]);
		p.put("address", v[4]);
		p.put("city", v[6]);
		p.put("num_photos", (long) pics.size());
		p.put("num_common_friends", (long) commonFriends(viewer, o).size());
		p.put("num_common_interests", (long) commonInterests(viewer, o).size());
		p.put("staff", Boolean.TRUE.equals(o.get("staff")));
		return p;
	}

	List<Object> commonFriends(Map<String, Object> a, Map<String, Object> b) {
		List<Object> common = new ArrayList<Object>(list(a, "friends"));
		common.retainAll(list(b, "friends"));
		return common;
	}

	List<Map<String, Object>> commonInterests(Map<String, Object> a, Map<String, Object> b) {
		List<Map<String, Object>> common = new ArrayList<Map<String, Object>>();
		for (Object x : list(a, "interests"))
			for (Object y : list(b, "interests"))
				if (str((Map<String, Object>) x, "id").equals(str((Map<String, Object>) y, "id")))
					common.add((Map<String, Object>) x);
		return common;
	}

	static int age(Map<String, Object> u) {
		try {
			return Period.between(LocalDate.parse(str(u, "birthday")), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- Facebook accounts

	/** The account file (in facebook.accounts, default stubs/accounts) whose uid is given, or null. */
	static Map<String, Object> account(String uid) {
		for (Map<String, Object> a : accounts())
			if (uid.equals(str(a, "uid")))
				return a;
		return null;
	}

	static List<Map<String, Object>> accounts() {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		File[] files = new File(System.getProperty("facebook.accounts", "stubs/accounts")).listFiles((d, n) -> n.endsWith(".json"));
		if (files != null)
			for (File f : files) {
				try {
					all.add((Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
				} catch (IOException | RuntimeException e) {
					System.err.println("Backend stand-in: skipping account file " + f + ": " + e);
				}
			}
		return all;
	}

	/** A Facebook birthday "MMM d, yyyy" as yyyy-MM-dd, or null. */
	static String birthday(Object fb) {
		try {
			Date d = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).parse(String.valueOf(fb));
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
		} catch (ParseException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- values

	/** A picture's source as kept: this server's own Graph URLs lose their address, which changes between runs. */
	static String keep(Object source) {
		return source == null ? "" : source.toString().replaceFirst("^http://localhost:\\d+/graph/", "graph/");
	}

	/** The user's pictures with their sources as the app loads them. */
	List<Object> pictures(Map<String, Object> u) {
		List<Object> out = new ArrayList<Object>();
		for (Object x : list(u, "pictures")) {
			Map<String, Object> ph = new LinkedHashMap<String, Object>((Map<String, Object>) x);
			if (str(ph, "source").startsWith("graph/"))
				ph.put("source", base + ph.get("source"));
			out.add(ph);
		}
		return out;
	}

	/**
	 * The real time. Under Robolectric a call of System.currentTimeMillis() from outside the JDK
	 * gives the looper's clock (near 1970); new Date() gives the real one, as in the app.
	 */
	static long now() {
		return new Date().getTime();
	}

	static String format(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(new Date(t));
	}

	/** The app's timestamps (with or without milliseconds and zone); null or unreadable: now. */
	static long parseTime(Object v) {
		if (v != null)
			for (String f : new String[] { "yyyy-MM-dd HH:mm:ss.SSSZ", "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss" }) {
				try {
					return new SimpleDateFormat(f, Locale.US).parse(v.toString()).getTime();
				} catch (ParseException e) {
					// next pattern
				}
			}
		return now();
	}

	static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? null : v.toString();
	}

	static long num(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v instanceof Number)
			return ((Number) v).longValue();
		return v == null ? 0 : (long) Double.parseDouble(v.toString());
	}

	static double dbl(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
	}

	static boolean bool(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(String.valueOf(v));
	}

	static List<Object> list(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (!(v instanceof List)) {
			v = new ArrayList<Object>();
			m.put(k, v);
		}
		return (List<Object>) v;
	}
}

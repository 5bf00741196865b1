package me.tangle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.intro.SplashActivity;
import me.tangle.tabs.HomeActivity;
import me.tangle.utility.DateTimeUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Test fixture (a JUnit rule): on the phone, anna and ben signed in at the backend stand-in (their
 * Facebook data copied) and walking past each other in Milan; the app is signed in as anna.
 */
public class MetInMilan extends ExternalResource {

	public final Phone phone = new Phone();
	public String annaId, benId;
	public final String annaToken = "fb-100001-a1", benToken = "fb-100002-b2";

	@Override
	protected void before() throws Exception {
		phone.before();
		annaId = signIn("100001", annaToken);
		benId = signIn("100002", benToken);
		walk(annaId, annaToken, 45.4642, 9.1900);
		walk(benId, benToken, 45.4643, 9.1901);
		AppStorage storage = TangleApplication.getStorage();
		storage.storeString("access_token", annaToken);
		storage.storeString("user_id", annaId);
		storage.storeString("facebook_id", "100001");
		storage.storeString("first_name", "Anna");
		storage.storeString("gender", "f");
		storage.storeBoolean("discoverable", true);
		storage.storeInt("max_distance", 1000);
		SplashActivity.resetSharedVariables();
		// Her main picture, as the login stores it.
		new FacebookPhotoDAO(DatabaseManager.getInstance().openDatabase(), TangleApplication.getAppContext())
				.createFacebookPicture("300111", 720, 960, phone.server.getBaseUrl() + "graph/300111/picture", 0);
		DatabaseManager.getInstance().closeDatabase();
		TangleApplication.getTangleUser().fetchFromDevice();
	}

	@Override
	protected void after() {
		phone.after();
	}

	/** Signs the Facebook account in at the backend (as its app's login does); gives the user id. */
	public String signIn(String fb, String token) throws Exception {
		String path = "v1/facebook/users/" + fb + "/";
		String id = call("POST", path + "info/", token).getJSONObject("data").getJSONObject("user").getString("user_id");
		call("POST", path + "friends/", token);
		call("POST", path + "interests/", token);
		return id;
	}

	/**
	 * Men M{from}..M{to - 1} (Facebook ids 2000{i}, tokens fb-2000{i}-x), Facebook accounts beside the
	 * stand-in's own, signed in at the backend; gives their user ids in that order.
	 */
	public List<String> signInMen(int from, int to) throws Exception {
		File accounts = Files.createTempDirectory("accounts").toFile();
		for (File f : new File("stubs/accounts").listFiles())
			Files.copy(f.toPath(), new File(accounts, f.getName()).toPath());
		System.setProperty("facebook.accounts", accounts.getPath());
		List<String> ids = new ArrayList<>();
		for (int i = from; i < to; i++) {
			Files.write(new File(accounts, "m" + i + ".json").toPath(), ("{\"uid\":\"2000" + i + "\",\"first_name\":\"M" + i
					+ "\",\"last_name\":\"X\",\"birthday\":\"Jan 1, 1990\",\"sex\":\"male\",\"albums\":[],\"friends\":[],\"likes\":[]}").getBytes("UTF-8"));
			ids.add(signIn("2000" + i, "fb-2000" + i + "-x"));
		}
		return ids;
	}

	/** The user gets a fix there (now) on the backend. */
	public void walk(String id, String token, double lat, double lng) throws Exception {
		JSONObject fix = new JSONObject().put("lat", lat).put("lng", lng).put("accuracy", 10)
				.put("datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis()));
		call("POST", "v1/users/" + id + "/locations", token, "locations", new JSONArray().put(fix));
	}

	public JSONObject call(String method, String path, String token, Object... fields) throws Exception {
		return phone.call(method, path, token, fields);
	}

	/** What the backend gives anna for v1/users/{anna}/{what}: the array under key. */
	public JSONArray annaGets(String what, String key) throws Exception {
		return call("GET", "v1/users/" + annaId + "/" + what, annaToken).getJSONObject("data").getJSONArray(key);
	}

	/** Ben likes anna (as his app would: POST .../likes/{id}). */
	public void benLikesAnna() throws Exception {
		call("POST", "v1/users/" + benId + "/likes/" + annaId, benToken, "accepted", false);
	}

	/** Anna likes someone from another phone of hers, minutes ago. */
	public void annaLikes(String id, int minutesAgo) throws Exception {
		call("POST", "v1/users/" + annaId + "/likes/" + id, annaToken, "accepted", false,
				"datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	/** Anna's Home at Milan (location on), started as after her login, with its first loads done. */
	public HomeActivity home() throws Exception {
		Phone.location(45.4642, 9.1900);
		HomeActivity home = phone.open(HomeActivity.class);
		phone.settle(1000);
		return home;
	}

	/** Whether the view of the cards tab is shown. */
	public static boolean shown(HomeActivity home, int id) {
		return home.getCardsFragment().getView().findViewById(id).isShown();
	}

	/** The name on the front card (the second card comes first in the layout). */
	public static String cardName(HomeActivity home) {
		return Phone.text(home.getCardsFragment().getView().findViewById(R.id.card_first), R.id.card_name);
	}
}

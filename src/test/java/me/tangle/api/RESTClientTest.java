/*
 * Runs RESTClient against a JDK HttpServer on a free localhost port that echoes each request as
 * JSON, so the tests can read back the method, path, query and body the client sent. Before each
 * test a new server starts; after each test it stops and the static Facebook graph URL is put
 * back. The tests cover request bodies, error statuses, answers that are not JSON, a server that
 * has gone away, having no network, and rewriting graph URLs onto the configured base.
 */
package me.tangle.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import me.tangle.application.TangleApplication;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RESTClientTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Echoes the method, path, query and body as JSON, with status 404 for /missing; /text
		// answers something that is no JSON.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The request body is read in full before the reply is written.
			exchange.getRequestBody().transferTo(body);
			String path = exchange.getRequestURI().getPath();
			// A request without a query gives null, which String.valueOf turns into the text
			// "null".
			String reply = path.equals("/text") ? "not json" : "{\"status\":\"success\",\"method\":" + JSONObject.quote(exchange.getRequestMethod())
					+ ",\"path\":" + JSONObject.quote(path) + ",\"query\":" + JSONObject.quote(String.valueOf(exchange.getRequestURI().getQuery()))
					+ ",\"body\":" + JSONObject.quote(body.toString("UTF-8")) + "}";
			byte[] bytes = reply.getBytes("UTF-8");
			// The length is known up front, so the reply is sent with a fixed Content-Length.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		// base ends with "/" so that the tests can append paths directly.
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
		// The field is static and outlives the test, so the value changed by the graph test is
		// reset here.
		RESTClient.FACEBOOK_GRAPH_URL = "https://graph.facebook.com/";
	}

	@Test
	public void requestsCarryMethodAndBodyAndFailuresGiveNull() throws Exception {
		RESTClient client = new RESTClient();
		JSONObject token = new JSONObject().put("access_token", "t1");

		// DELETE still carries the JSON body, which the echo returns unchanged.
		JSONObject delete = client.requestHandler(base + "v1/users/1/session", "DELETE", token);
		assertEquals("DELETE", delete.getString("method"));
		assertEquals(token.toString(), delete.getString("body"));

		JSONObject post = client.requestHandler(base + "v1/users/1/likes/", "POST", token);
		assertEquals("POST", post.getString("method"));
		assertEquals(token.toString(), post.getString("body"));

		JSONObject get = client.requestHandler(base + "v1/users/1/cards?access_token=t1", "GET", new JSONObject());
		assertEquals("GET", get.getString("method"));
		assertEquals("access_token=t1", get.getString("query"));

		// An error status with a JSON body still gives the body.
		assertEquals("success", client.requestHandler(base + "missing", "GET", null).getString("status"));

		// A body that is not JSON gives null; after the server stops, a failed connection also
		// gives null.
		assertNull(client.requestHandler(base + "text", "GET", null));
		server.stop(0);
		assertNull(client.requestHandler(base + "v1/users/1/cards", "GET", null));
	}

	@Test
	public void offlineGivesNotOnlineStatus() throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) TangleApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isOnline() is false, and requestHandler answers with status
		// "not_online" instead of a parsed reply.
		shadowOf(connectivityManager).setActiveNetworkInfo(null);

		assertEquals(false, RESTClient.isOnline());
		JSONObject result = new RESTClient().requestHandler(base + "v1/users/1/cards", "GET", new JSONObject());
		assertEquals("not_online", result.getString("status"));
	}

	@Test
	public void graphRequestGoesToTheConfiguredBase() throws Exception {
		RESTClient.FACEBOOK_GRAPH_URL = base + "graph/";

		// The host part up to the graph path is replaced by the configured base while path and
		// query are kept, as the echoed path and query show.
		String reply = EntityUtils.toString(RESTClient.doFacebookRestRequest("https://graph.facebook.com/200011/photos?limit=500&access_token=t1").getEntity());
		assertEquals("/graph/200011/photos", new JSONObject(reply).getString("path"));
		assertEquals("limit=500&access_token=t1", new JSONObject(reply).getString("query"));

		server.stop(0);
		// With the server gone, the graph request gives null.
		assertNull(RESTClient.doFacebookRestRequest("https://graph.facebook.com/200011/photos"));
	}
}

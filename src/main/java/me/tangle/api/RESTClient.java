/*
 * Sends JSON requests to the app's REST service and plain GETs to the Graph API over
 * HttpURLConnection, blocking the calling thread until the reply is read. requestHandler checks
 * isOnline first and returns early when offline; otherwise it writes the JSON body, picks the
 * normal or the error stream by status code and parses the body. doFacebookRestRequest does not
 * parse: it wraps the status, content type and body bytes in an Apache HttpResponse. Both read
 * bodies through readFully and always disconnect in finally.
 */
package me.tangle.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.tangle.application.TangleApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP client for the Tangle REST API and the Facebook Graph API. Call it from a
 * background thread only.
 */
public class RESTClient {

	private static final String TAG = RESTClient.class.getSimpleName();

	/**
	 * Base of the Graph API. A URL handed to doFacebookRestRequest that starts with the default
	 * base is sent to this base instead.
	 */
	public static String FACEBOOK_GRAPH_URL = "https://graph.facebook.com/";
	/**
	 * Kept apart from the mutable FACEBOOK_GRAPH_URL so the prefix being replaced stays fixed even
	 * after the public base has been reassigned.
	 */
	private static final String DEFAULT_FACEBOOK_GRAPH_URL = "https://graph.facebook.com/";

	/**
	 * In milliseconds, applied separately to connecting and to each read, so a slow reply can take
	 * longer than 30 seconds in total.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Sends the request and returns the JSON reply of the server.
	 * 
	 * @param url Full URL of the service
	 * @param method "GET", "POST" or "DELETE". The data is sent as a JSON body except for GET.
	 * @param data The JSON body
	 * @return The reply, {"status":"not_online"} when the device is offline, or null when no
	 *         reply could be read.
	 */
	public JSONObject requestHandler(String url, String method, JSONObject data) {

		if (!isOnline()) {
			Log.i(TAG, "Device not online");
			// ConnectionReceiver restores the screens once the device is online again.
			TangleApplication.getStorage().storeBoolean("was_off_line", true);
			JSONObject notOnline = new JSONObject();
			try {
				// The offline marker comes back as an ordinary reply, so callers can tell it apart
				// from the null of a failed request.
				notOnline.put(RESTApiConstant.STATUS, RESTApiConstant.IS_NOT_ONLINE);
			} catch (JSONException e) { e.printStackTrace(); }
			return notOnline;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// An unknown method name throws ProtocolException, which is an IOException, so it ends
			// in the null return below.
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Accept", "application/json");

			// A POST or DELETE with null data is sent without a body, and a GET never gets one
			// even when data is given.
			if (!"GET".equals(method) && data != null) {
				// The body must be written before getResponseCode is called below, because that
				// call sends the request and reads the status.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(data.toString().getBytes("UTF-8"));
				out.close();
			}

			// Error replies are read as well, since they may carry a JSON status.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			// The error stream can be null when an error reply has no body, and the request then
			// counts as failed.
			if (in == null) {
				return null;
			}
			// A body that is empty, a JSON array or plain text raises JSONException, which is
			// caught below and gives a null result.
			return new JSONObject(new String(readFully(in), "UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			return null;
		} catch (JSONException e) {
			Log.e(TAG, method + " " + url + " gave no JSON object: " + e);
			return null;
		} finally {
			if (connection != null) {
				// Disconnecting in finally frees the connection on every path, including the early
				// null return.
				connection.disconnect();
			}
		}
	}

	/**
	 * Tells whether the device has a connected network.
	 */
	public static boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) TangleApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// The active network is null when no network is up, and that case counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Performs a GET on the Graph API.
	 * 
	 * @param url Full Graph URL
	 * @return The response with its body read into the entity, or null on failure
	 */
	public static HttpResponse doFacebookRestRequest(String url) {
		// Example: a URL made of the default base followed by me/friends becomes
		// FACEBOOK_GRAPH_URL followed by me/friends. A URL with any other prefix is used
		// unchanged.
		if (url.startsWith(DEFAULT_FACEBOOK_GRAPH_URL)) {
			url = FACEBOOK_GRAPH_URL + url.substring(DEFAULT_FACEBOOK_GRAPH_URL.length());
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Unlike requestHandler there is no online check here; with no network, openConnection
			// or this call throws IOException and null is returned.
			int statusCode = connection.getResponseCode();
			// An error status still produces a response rather than null, so callers must check
			// its status code.
			InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			// When there is no error body, the entity is empty rather than null.
			ByteArrayEntity entity = new ByteArrayEntity(in == null ? new byte[0] : readFully(in));
			entity.setContentType(connection.getContentType());
			HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, statusCode, connection.getResponseMessage());
			response.setEntity(entity);
			return response;
		} catch (IOException e) {
			Log.e(TAG, "Graph request failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads 4096 bytes at a time until end of stream, so the whole body is held in memory. The
		// stream is closed here, so callers must not use it afterwards.
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}
}

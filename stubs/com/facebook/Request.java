// Stand-in for the Facebook SDK (sign-in service, not served here): answers "/fql" queries from the local account files.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only GET "/fql" with the query in parameter "q" is served. The query is
 * {@code SELECT columns FROM table [WHERE column = me()|'value' | column IN (subquery)]} over the
 * tables user (every account file), page and page_fan (the accounts' likes) and friend (the
 * accounts' friends). The reply is {"data": [one object per row with the selected columns]}; a
 * column the row has no value for is null.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private static final Pattern SELECT = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?\\s*;?\\s*");
	private static final Pattern IN = Pattern.compile("(?is)\\s*(\\w+)\\s+IN\\s*\\((.+)\\)\\s*");
	private static final Pattern EQUALS = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*(.+?)\\s*");

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Runs the request on the calling thread, hands the response to the callback and returns it. */
	public static Response executeAndWait(Request request) {
		Response response = request.run();
		if (request.callback != null) {
			request.callback.onCompleted(response);
		}
		return response;
	}

	/**
	 * Nothing goes over the network. Rows come from the local account files, where the SDK would
	 * send the request to the Graph API.
	 */
	private Response run() {
		JSONObject account = session == null ? null : session.getAccount();
		if (account == null) {
			return failure("OAuthException", "An active access token must be used");
		}
		// Any other path or method fails here with GraphMethodException, where the SDK would
		// forward it to the Graph API.
		if (httpMethod != HttpMethod.GET || graphPath == null || !graphPath.replaceFirst("^/", "").equals("fql")) {
			return failure("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
		}
		String query = parameters == null ? null : parameters.getString("q");
		if (query == null) {
			return failure("OAuthException", "No FQL query in parameter q");
		}
		try {
			JSONArray rows = select(query, account.getString("uid"), LocalAccounts.all());
			return new Response(GraphObject.Factory.create(new JSONObject().put("data", rows)), null);
		} catch (Exception e) {
			return failure("OAuthException", e.toString());
		}
	}

	private static Response failure(String type, String message) {
		return new Response(null, new FacebookRequestError(type, message));
	}

	private static JSONArray select(String query, String me, List<JSONObject> accounts) throws JSONException {
		Matcher select = SELECT.matcher(query);
		if (!select.matches()) {
			throw new IllegalArgumentException("Parser error: " + query);
		}
		// Columns are only split at commas, so each selected name is used as a key as written, and
		// FQL expressions or aliases are not evaluated.
		String[] columns = select.group(1).trim().split("\\s*,\\s*");
		JSONArray result = new JSONArray();
		for (JSONObject row : table(select.group(2).toLowerCase(), accounts)) {
			if (select.group(3) == null || holds(select.group(3), row, me, accounts)) {
				JSONObject out = new JSONObject();
				for (String column : columns) {
					out.put(column, row.has(column) ? row.get(column) : JSONObject.NULL);
				}
				result.put(out);
			}
		}
		return result;
	}

	private static boolean holds(String condition, JSONObject row, String me, List<JSONObject> accounts) throws JSONException {
		Matcher in = IN.matcher(condition);
		if (in.matches()) {
			Set<String> values = new HashSet<String>();
			JSONArray rows = select(in.group(2), me, accounts);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject value = rows.getJSONObject(i);
				values.add(value.optString(value.names().getString(0)));
			}
			return values.contains(row.optString(in.group(1), null));
		}
		Matcher equals = EQUALS.matcher(condition);
		if (equals.matches()) {
			String value = equals.group(2);
			if (value.equalsIgnoreCase("me()")) {
				value = me;
			} else if (value.length() > 1 && (value.startsWith("'") || value.startsWith("\""))) {
				value = value.substring(1, value.length() - 1);
			}
			return value.equals(row.optString(equals.group(1), null));
		}
		// Only one IN or = condition is understood. AND, OR and other FQL operators throw here,
		// and run turns that into an error response.
		throw new IllegalArgumentException("Unsupported condition: " + condition);
	}

	private static List<JSONObject> table(String name, List<JSONObject> accounts) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Map<String, JSONObject> pages = new LinkedHashMap<String, JSONObject>();
		for (JSONObject account : accounts) {
			String uid = account.getString("uid");
			JSONArray likes = account.optJSONArray("likes");
			JSONArray friends = account.optJSONArray("friends");
			if (name.equals("user")) {
				JSONObject user = new JSONObject();
				for (Iterator<String> keys = account.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = account.get(key);
					if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
						user.put(key, value);
					}
				}
				user.put("name", account.optString("first_name") + " " + account.optString("last_name"));
				rows.add(user);
			} else if (name.equals("page") || name.equals("page_fan")) {
				for (int i = 0; likes != null && i < likes.length(); i++) {
					JSONObject like = likes.getJSONObject(i);
					JSONObject page = new JSONObject(like.toString()).put("page_id", like.getString("id"));
					page.remove("id");
					pages.put(page.getString("page_id"), page);
					rows.add(new JSONObject().put("uid", uid).put("page_id", like.getString("id")));
				}
			} else if (name.equals("friend")) {
				for (int i = 0; friends != null && i < friends.length(); i++) {
					rows.add(new JSONObject().put("uid1", uid).put("uid2", friends.getString(i)));
				}
			} else {
				throw new IllegalArgumentException("Unknown table: " + name);
			}
		}
		return name.equals("page") ? new ArrayList<JSONObject>(pages.values()) : rows;
	}
}

// Stand-in for the Facebook SDK (sign-in service, not served here): a Graph reply read by property name.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Unlike the SDK's, it has no cast, asMap or setProperty.
 */
public interface GraphObject {
	/** The property's value (a JSONArray or JSONObject for nested values), or null when absent or null. */
	Object getProperty(String propertyName);

	final class Factory {
		private Factory() {
		}

		public static GraphObject create(final JSONObject json) {
			return new GraphObject() {
				@Override
				public Object getProperty(String propertyName) {
					Object value = json.opt(propertyName);
					return value == JSONObject.NULL ? null : value;
				}

				@Override
				public String toString() {
					return json.toString();
				}
			};
		}
	}
}

// Stand-in for Google Analytics' HitBuilders: build the parameter maps of screen and event hits.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> params = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		public T set(String name, String value) {
			params.put(name, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	/**
	 * Every key here is written bare (t, ec, ea, el, ev), whereas Google Analytics writes these
	 * hit parameters with a leading ampersand (&t, &ec, &ea, &el, &ev).
	 */
	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("el", label);
		}

		public EventBuilder setValue(long value) {
			return set("ev", Long.toString(value));
		}
	}
}

// Stand-in for the app's backend: a tiny JSON reader and writer (maps, lists, strings, numbers, booleans, null).
package standin.backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects become LinkedHashMaps, arrays ArrayLists, integers Longs, other numbers Doubles.
 * It needs nothing beyond the JDK, so the server runs both under Robolectric and on its own.
 */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses a JSON text; throws IllegalArgumentException when it is not JSON. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object value = p.value();
		p.space();
		if (p.i != p.s.length())
			throw p.error();
		return value;
	}

	static String write(Object value) {
		StringBuilder b = new StringBuilder();
		write(b, value);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			quote(b, (String) v);
		} else if (v instanceof Map) {
			b.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				if (it.hasNext())
					b.append(',');
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			List<Object> list = (List<Object>) v;
			for (int k = 0; k < list.size(); k++) {
				if (k > 0)
					b.append(',');
				write(b, list.get(k));
			}
			b.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			b.append(Double.isFinite(d) ? String.valueOf(d) : "null");
		} else {
			// Longs, Integers and Booleans
			b.append(v);
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
			}
		}
		b.append('"');
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Bad JSON at " + i);
	}

	private void space() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		space();
		if (i >= s.length())
			throw error();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			i++;
			space();
			if (s.charAt(i) == '}') {
				i++;
				return map;
			}
			while (true) {
				space();
				if (s.charAt(i) != '"')
					throw error();
				String key = string();
				space();
				if (s.charAt(i++) != ':')
					throw error();
				map.put(key, value());
				space();
				char d = s.charAt(i++);
				if (d == '}')
					return map;
				if (d != ',')
					throw error();
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			i++;
			space();
			if (s.charAt(i) == ']') {
				i++;
				return list;
			}
			while (true) {
				list.add(value());
				space();
				char d = s.charAt(i++);
				if (d == ']')
					return list;
				if (d != ',')
					throw error();
			}
		}
		if (c == '"')
			return string();
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(start, i);
		try {
			if (n.matches("-?\\d+"))
				return Long.valueOf(n);
			return Double.valueOf(n);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		while (true) {
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u':
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default: b.append(e);
			}
		}
	}
}

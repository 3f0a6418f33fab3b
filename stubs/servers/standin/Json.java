// Stands in for nothing on its own: the tiny JSON reader and writer the cloud stand-in
// (CloudStandIn) uses to read the app's headinfo/content fields and to write its replies,
// since org.json is an Android class and the stand-ins use the JDK only.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses a JSON text into Map (LinkedHashMap), List, String, Double/Long, Boolean or null. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw new IllegalArgumentException("JSON: trailing text at " + p.i);
		}
		return v;
	}

	/** Writes Map, List, String, Number, Boolean or null as JSON; non-ASCII is written as \\uXXXX. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			// A Double NaN or Infinity is written bare here, which JSON does not allow, whereas
			// org.json throws for non-finite numbers.
			b.append(v);
		} else {
			String t = v.toString();
			b.append('"');
			for (int k = 0; k < t.length(); k++) {
				char c = t.charAt(k);
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c == '\n') {
					b.append("\\n");
				} else if (c == '\r') {
					b.append("\\r");
				} else if (c == '\t') {
					b.append("\\t");
				} else if (c < 0x20 || c > 0x7e) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private char next() {
		ws();
		if (i >= s.length()) {
			throw new IllegalArgumentException("JSON: unexpected end");
		}
		return s.charAt(i);
	}

	private void expect(char c) {
		if (next() != c) {
			throw new IllegalArgumentException("JSON: expected " + c + " at " + i);
		}
		i++;
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (next() == '}') {
				i++;
				return m;
			}
			while (true) {
				String k = string();
				expect(':');
				m.put(k, value());
				if (next() == ',') {
					i++;
				} else {
					expect('}');
					return m;
				}
			}
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<Object>();
			if (next() == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				if (next() == ',') {
					i++;
				} else {
					expect(']');
					return l;
				}
			}
		}
		if (c == '"') {
			return string();
		}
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
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(start, i);
		if (n.isEmpty()) {
			throw new IllegalArgumentException("JSON: bad value at " + start);
		}
		if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
			return Long.valueOf(n);
		}
		return Double.valueOf(n);
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			if (i >= s.length()) {
				throw new IllegalArgumentException("JSON: open string");
			}
			char c = s.charAt(i++);
			if (c == '"') {
				return b.toString();
			}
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
			// An unknown escape such as \x is kept as its bare letter in this stub, whereas
			// org.json's reader rejects it as an illegal escape.
			default: b.append(e);
			}
		}
	}
}

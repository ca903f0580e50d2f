/*
 * Holds JSON objects as insertion-ordered maps and converts them to and from text. The String
 * constructor hands the text to a recursive-descent Parser. The Parser builds nested JSONObject,
 * List, BigDecimal, Boolean, String or null values, and it rejects anything but a single object
 * with only whitespace after it. toString walks the map through valueToString and quote, so output
 * is compact and stays on one line. The getters raise JSONException for an absent key rather than
 * returning null.
 */
package com.baidu.bdt.java.util.json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 键值有序的JSON对象，toString输出单行的紧凑JSON
 */
public class JSONObject {
    /**
     * Each character of UNESCAPED is written in a string as a backslash and the character of ESCAPED at
     * the same index.
     */
    private static final String ESCAPED = "\"\\bfnrt";
    /**
     * Both tables share their indexes. A newline is index 4 here and 'n' at index 4 of ESCAPED, so
     * quote writes it as backslash-n, and Parser.string maps it back the other way.
     */
    private static final String UNESCAPED = "\"\\\b\f\n\r\t";

    /**
     * Because the map is a LinkedHashMap, keys are written in put order. A repeated key keeps its
     * first position but takes the last value.
     */
    private Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject() {
    }

    /**
     * Parses the text of one JSON object; nested objects become JSONObject, arrays a List.
     */
    public JSONObject(String text) throws JSONException {
        // Null text is parsed as empty text, which fails in value() with "Unexpected value at 0".
        Parser parser = new Parser(text == null ? "" : text);
        Object value = parser.value();
        // A top-level array or string such as "[1]" parses, but it is refused here.
        if (!(value instanceof JSONObject)) {
            throw new JSONException("A JSON object text must begin with '{'");
        }
        // Trailing whitespace is allowed. For "{\"a\":1} x" the error reports the position of the
        // x.
        if (parser.skipSpaces() < parser.text.length()) {
            throw new JSONException("Text left after the object at " + parser.pos);
        }
        map = ((JSONObject) value).map;
    }

    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        map.put(key, value);
        return this;
    }

    /**
     * Parsed numbers are BigDecimal, so intValue drops any fraction: 2.5 gives 2. A quoted "8080"
     * is a String and throws.
     */
    public int getInt(String key) throws JSONException {
        Object value = get(key);
        if (!(value instanceof Number)) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
        return ((Number) value).intValue();
    }

    /**
     * A string value as it is, any other value as its JSON text.
     */
    public String getString(String key) throws JSONException {
        // The number 42 gives "42", and a nested object gives its compact JSON text.
        Object value = get(key);
        return value instanceof String ? (String) value : valueToString(value);
    }

    /**
     * containsKey separates an absent key, which throws, from a key stored with null, which
     * returns null.
     */
    private Object get(String key) throws JSONException {
        if (!map.containsKey(key)) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return map.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // A length above 1 means an entry already follows the brace, so commas go only between
            // entries.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
        }
        return sb.append('}').toString();
    }

    /**
     * JSONString is checked first, so its text is written raw. Nested JSONObjects and collections
     * recurse, and an enum is written as its quoted name. Anything else, such as a Character or a
     * Map, becomes a quoted string of its toString.
     */
    private static String valueToString(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof JSONString) {
            return ((JSONString) value).toJSONString();
        } else if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject) {
            return value.toString();
        } else if (value instanceof Enum) {
            return quote(((Enum<?>) value).name());
        } else if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            for (Iterator<?> it = ((Collection<?>) value).iterator(); it.hasNext();) {
                sb.append(valueToString(it.next()));
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            return sb.append(']').toString();
        }
        return quote(value.toString());
    }

    /**
     * Escapes quotes, backslashes and control characters, so the text stays on one line.
     */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int escape = UNESCAPED.indexOf(c);
            if (escape >= 0) {
                sb.append('\\').append(ESCAPED.charAt(escape));
            } else if (c < ' ') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * 递归下降解析JSON文本
     */
    private static class Parser {
        private final String text;
        /**
         * Index of the next unread character, shared by every Parser method.
         */
        private int pos = 0;

        Parser(String text) {
            this.text = text;
        }

        int skipSpaces() {
            while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            return pos;
        }

        private JSONException error(String message) {
            return new JSONException(message + " at " + pos);
        }

        private char next() throws JSONException {
            if (pos >= text.length()) {
                throw error("Unexpected end of text");
            }
            return text.charAt(pos++);
        }

        /**
         * Whitespace is skipped even when the character does not match, which is how spaces are
         * allowed before any token.
         */
        private boolean accept(char c) {
            if (skipSpaces() < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) throws JSONException {
            if (!accept(c)) {
                throw error("Expected '" + c + "'");
            }
        }

        Object value() throws JSONException {
            if (accept('{')) {
                JSONObject object = new JSONObject();
                if (!accept('}')) {
                    do {
                        // A key must open with a quote, so "{a:1}" fails here. So does
                        // "{\"a\":1,}", because a comma must be followed by another key.
                        if (!accept('"')) {
                            throw error("Expected a key");
                        }
                        String key = string();
                        expect(':');
                        object.map.put(key, value());
                    } while (accept(','));
                    expect('}');
                }
                return object;
            } else if (accept('[')) {
                List<Object> list = new ArrayList<Object>();
                if (!accept(']')) {
                    do {
                        list.add(value());
                    } while (accept(','));
                    expect(']');
                }
                return list;
            } else if (accept('"')) {
                return string();
            }
            // Any other value is a bare token running up to a delimiter or whitespace. An empty
            // token, as in "[1,]", reaches the error below.
            int start = pos;
            while (pos < text.length() && "{}[],:\" \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String token = text.substring(start, pos);
            if (token.equals("true")) {
                return Boolean.TRUE;
            } else if (token.equals("false")) {
                return Boolean.FALSE;
            } else if (token.equals("null")) {
                return null;
            } else if (token.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
                // The regex follows the JSON number grammar, so "01" and "tru" both fail.
                // BigDecimal keeps every digit written.
                return new BigDecimal(token);
            }
            // Resetting pos makes the error report where the bad token began.
            pos = start;
            throw error("Unexpected value");
        }

        /**
         * Reads the rest of a string whose opening quote has been read.
         */
        private String string() throws JSONException {
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return sb.toString();
                } else if (c < ' ') {
                    // Raw control characters, such as an unescaped newline, are rejected.
                    throw error("Unescaped control character in string");
                } else if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                c = next();
                int escape = ESCAPED.indexOf(c);
                if (escape >= 0) {
                    sb.append(UNESCAPED.charAt(escape));
                } else if (c == '/') {
                    sb.append(c);
                } else if (c == 'u') {
                    String hex = text.substring(pos, Math.min(pos + 4, text.length()));
                    if (!hex.matches("[0-9a-fA-F]{4}")) {
                        throw error("Bad \\u escape");
                    }
                    sb.append((char) Integer.parseInt(hex, 16));
                    pos += 4;
                } else {
                    throw error("Bad escape '\\" + c + "'");
                }
            }
        }
    }
}

/*
 * Stateless text and JSON helpers. mapToJson and jsonToMap form a pair for storing a map as a JSON
 * string and reading it back, and toArray supports jsonToMap by turning JSON arrays into Java
 * arrays.
 */
package popup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers of the push SDK.
 */
public class StringUtils {

    /**
     * Matches a tag such as "<b>" or "</ p>" (a letter must follow the "<" and a ">" must close
     * it) or an entity such as "&amp;" or "&#39;"; text like "1 < 2" does not match.
     */
    private static final Pattern HTML = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>|&#?[a-zA-Z0-9]+;");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True when any entry is null or "" (the settings getters return "" for a missing value). */
    public static boolean isAnyNull(String[] values) {
        // A null array counts as missing; an empty array has no missing entry and gives false.
        if (values == null) return true;
        for (String value : values) {
            if (isEmpty(value)) return true;
        }
        return false;
    }

    /** One colour channel as two hex digits, e.g. 10 gives "0A". */
    public static String toHex(int value) {
        // Only the low byte is kept, so 256 gives "00" and -1 gives "FF".
        return String.format("%02X", value & 0xFF);
    }

    public static boolean containsHtml(String text) {
        return text != null && HTML.matcher(text).find();
    }

    /** Arrays become JSON arrays; other values are stored as they are. */
    public static String mapToJson(Map map) throws JSONException {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Object key : map.keySet()) {
                // JSONObject.wrap turns arrays and collections into JSON arrays and nested maps
                // into JSON objects; keys go through String.valueOf.
                json.put(String.valueOf(key), JSONObject.wrap(map.get(key)));
            }
        }
        return json.toString();
    }

    /** The reverse of mapToJson: JSON arrays of text come back as String[], of numbers as int[]. */
    public static HashMap jsonToMap(JSONObject json) throws JSONException {
        HashMap map = new HashMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                value = toArray((JSONArray) value);
            } else if (value == JSONObject.NULL) {
                // JSON null becomes a Java null; nested objects stay JSONObject.
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }

    private static Object toArray(JSONArray array) throws JSONException {
        // An empty array starts as not numeric, so it comes back as an empty String[].
        boolean numbers = array.length() > 0;
        for (int i = 0; i < array.length(); i++) {
            // A number too large for int, or a decimal, is not an Integer, so the whole array
            // becomes strings.
            if (!(array.get(i) instanceof Integer)) numbers = false;
        }
        if (numbers) {
            int[] ints = new int[array.length()];
            for (int i = 0; i < ints.length; i++) ints[i] = array.getInt(i);
            return ints;
        }
        String[] strings = new String[array.length()];
        // Numbers in a mixed array are rendered as text by getString, and JSON nulls stay null.
        for (int i = 0; i < strings.length; i++) strings[i] = array.isNull(i) ? null : array.getString(i);
        return strings;
    }
}

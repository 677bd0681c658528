/*
 * Key-value message backed by an insertion-ordered map. It offers typed getters and a serializer
 * that turns nested messages back into JSONObject, so toString yields JSON text.
 */
package app.json;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 与H5页面交换的json对象
 */
public class BridgeMessage {
    public final Map<String, Object> map = new LinkedHashMap<>();

    public Object get(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        Object value = map.get(key);
        // JSONObject.NULL, which comes from a parsed JSON null, is treated like a missing key.
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public int getIntValue(String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = getString(key);
        // Values that are not numbers are parsed from text: " 42 " gives 42, missing or empty
        // gives 0, and non-numeric text throws NumberFormatException. A Number such as 3.9 is
        // truncated to 3 by intValue.
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text.trim());
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }

    JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                object.put(entry.getKey(), value instanceof BridgeMessage ? ((BridgeMessage) value).toJSONObject() : value);
            }
        } catch (Exception e) {
            // JSONObject.put rejects values such as a NaN or infinite double; that checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return object;
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}

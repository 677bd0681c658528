/*
 * Converts JSON text into a BridgeMessage tree. Each nested JSONObject becomes a nested
 * BridgeMessage, while arrays and other values are stored as org.json returns them.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class BridgeJson {

    /**
     * 解析json对象，嵌套的对象也解析为BridgeMessage
     */
    public static BridgeMessage parseObject(String text) throws JSONException {
        return toMessage(new JSONObject(text));
    }

    /**
     * 非json对象的值当作空对象
     */
    public static BridgeMessage toJson(Object value) {
        // Any value that is not a BridgeMessage, including null or a JSONArray, becomes a new
        // empty message instead of an error.
        return value instanceof BridgeMessage ? (BridgeMessage) value : new BridgeMessage();
    }

    private static BridgeMessage toMessage(JSONObject object) throws JSONException {
        BridgeMessage message = new BridgeMessage();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            message.map.put(key, value instanceof JSONObject ? toMessage((JSONObject) value) : value);
        }
        return message;
    }
}

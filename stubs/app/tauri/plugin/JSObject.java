// Stand-in for the plug-in host (not in this repository): the JSON object that commands answer and events carry.
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {}

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String key, boolean value) throws JSONException {
        super.put(key, value);
        return this;
    }

    @Override
    public JSObject put(String key, int value) throws JSONException {
        super.put(key, value);
        return this;
    }

    @Override
    public JSObject put(String key, double value) throws JSONException {
        super.put(key, value);
        return this;
    }

    @Override
    public JSObject put(String key, Object value) throws JSONException {
        super.put(key, value);
        return this;
    }
}

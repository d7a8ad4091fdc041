// Stand-in for the plug-in host (not in this repository): the JSON array that answers carry.
package app.tauri.plugin;

import org.json.JSONArray;

public class JSArray extends JSONArray {}

/*
 * Turns scan results into JSON for the plugin call: each pair's first value becomes ssid and its
 * second becomes level.
 */
package app.basalt.android

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSArray
import app.tauri.plugin.JSObject

// Resolves with the found networks as {found: [{ssid, level}, ...]}.
class NearbyScanCallback(private val call: Invoke) : (List<Pair<String, Int>>) -> Unit {
  override fun invoke(res: List<Pair<String, Int>>) {
    val found = JSArray()
    // An empty list still resolves the call, with found as an empty array.
    for (network in res) {
      found.put(JSObject().put("ssid", network.first).put("level", network.second))
    }
    call.resolve(JSObject().put("found", found))
  }
}

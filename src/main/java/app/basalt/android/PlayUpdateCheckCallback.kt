/*
 * Resolves the call with the given object, passed on as it is.
 */
package app.basalt.android

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject

class PlayUpdateCheckCallback(private val call: Invoke) : (JSObject) -> Unit {
  override fun invoke(result: JSObject) = call.resolve(result)
}

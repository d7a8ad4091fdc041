/*
 * Resolves the call directly with the result object it receives, adding nothing.
 */
package app.basalt.android

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject

class PlayUpdateStartCallback(private val call: Invoke) : (JSObject) -> Unit {
  override fun invoke(result: JSObject) = call.resolve(result)
}

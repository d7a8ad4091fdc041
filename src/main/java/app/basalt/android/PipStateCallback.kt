/*
 * Emits a pip event to listeners, carrying the given active flag.
 */
package app.basalt.android

import app.tauri.plugin.JSObject

class PipStateCallback(private val plugin: BasaltPlugin) : (Boolean) -> Unit {
  override fun invoke(active: Boolean) {
    plugin.trigger("pip", JSObject().put("active", active))
  }
}

/*
 * A null result resolves the call; any string rejects it with that text.
 */
package app.basalt.android

import app.tauri.plugin.Invoke

class BleReadyCallback(private val call: Invoke) : (String?) -> Unit {
  override fun invoke(res: String?) {
    if (res == null) call.resolve() else call.reject(res)
  }
}

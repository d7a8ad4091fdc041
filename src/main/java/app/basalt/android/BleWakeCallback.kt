/*
 * Resolves the call on null; otherwise rejects it with the string.
 */
package app.basalt.android

import app.tauri.plugin.Invoke

class BleWakeCallback(private val call: Invoke) : (String?) -> Unit {
  override fun invoke(res: String?) {
    if (res == null) call.resolve() else call.reject(res)
  }
}

/*
 * Resolves the call on a null result; rejects it with any message.
 */
package app.basalt.android

import app.tauri.plugin.Invoke

class NearbyJoinCallback(private val call: Invoke) : (String?) -> Unit {
  override fun invoke(res: String?) {
    if (res == null) call.resolve() else call.reject(res)
  }
}

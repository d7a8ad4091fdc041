/*
 * Always resolves the call with no payload; it never rejects.
 */
package app.basalt.android

import app.tauri.plugin.Invoke

class NearbyLeaveCallback(private val call: Invoke) : () -> Unit {
  override fun invoke() {
    call.resolve()
  }
}

/*
 * Resolves the call with no payload each time; there is no failure path.
 */
package app.basalt.android

import app.tauri.plugin.Invoke

class NearbyHostStopCallback(private val call: Invoke) : () -> Unit {
  override fun invoke() {
    call.resolve()
  }
}

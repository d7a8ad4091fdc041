/*
 * Resolves the call with an object whose asked field holds the flag.
 */
package app.basalt.android

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject

class PlayReviewCallback(private val call: Invoke) : (Boolean) -> Unit {
  override fun invoke(asked: Boolean) = call.resolve(JSObject().put("asked", asked))
}

package app.basalt.android

import app.tauri.plugin.JSObject

// Keeps the PiP pause state in step with the player, then forwards the event.
class PlayerEventCallback(private val plugin: BasaltPlugin) : (JSObject) -> Unit {
  override fun invoke(ev: JSObject) {
    // Only pause events touch PiP state; every event is still forwarded.
    if (ev.optString("name") == "pause") {
      plugin.pip.paused(ev.optBoolean("data"))
    }
    plugin.trigger("mpv", ev)
  }
}

/*
 * Sets the player's pause property to yes, pausing without toggling.
 */
package app.basalt.android

class PipPauseAction(private val plugin: BasaltPlugin) : () -> Unit {
  override fun invoke() {
    plugin.player.setProperty("pause", "yes")
  }
}

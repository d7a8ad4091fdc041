/*
 * Toggles the player's pause state by sending it a cycle command.
 */
package app.basalt.android

class PipCyclePauseAction(private val plugin: BasaltPlugin) : () -> Unit {
  override fun invoke() {
    plugin.player.command(arrayOf("cycle", "pause"))
  }
}

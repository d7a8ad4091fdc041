/*
 * Defers one BasaltPlugin step for an invoke call: run() switches on the action code and passes
 * the stored plugin and invoke to the matching static helper.
 */
package app.basalt.android;

import app.tauri.plugin.Invoke;

public final class PluginInvokeTask implements Runnable {
    public final int action;
    public final BasaltPlugin plugin;
    public final Invoke invoke;

    /**
     * Codes 0 to 5 each select one helper; any other value runs the default branch.
     */
    public PluginInvokeTask(BasaltPlugin basaltPlugin, Invoke invoke, int action) {
        this.action = action;
        this.plugin = basaltPlugin;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BasaltPlugin.wifiPanelLater(this.plugin, this.invoke);
                return;
            case 1:
                BasaltPlugin.playReviewLater(this.plugin, this.invoke);
                return;
            case 2:
                BasaltPlugin.playUpdateStartLater(this.plugin, this.invoke);
                return;
            case 3:
                BasaltPlugin.nearbyScanLater(this.plugin, this.invoke);
                return;
            case 4:
                BasaltPlugin.nearbyStopHostLater(this.plugin, this.invoke);
                return;
            case 5:
                BasaltPlugin.nearbyLeaveLater(this.plugin, this.invoke);
                return;
            // Any code outside 0 to 5 lands here, including negative values.
            default:
                BasaltPlugin.nearbyClientsLater(this.plugin, this.invoke);
                return;
        }
    }
}

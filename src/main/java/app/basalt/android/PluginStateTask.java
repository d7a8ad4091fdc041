package app.basalt.android;

/**
 * Action 0 runs the plugin's load step; every other action code runs its leaving step.
 */
public final class PluginStateTask implements Runnable {
    public final int action;
    public final BasaltPlugin plugin;

    public PluginStateTask(BasaltPlugin basaltPlugin, int action) {
        this.action = action;
        this.plugin = basaltPlugin;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BasaltPlugin.loadLater(this.plugin);
                return;
            default:
                BasaltPlugin.leavingLater(this.plugin);
                return;
        }
    }
}

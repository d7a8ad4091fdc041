package app.basalt.android;

/**
 * Action 0 refreshes plugin state; every other action code syncs it.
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
                BasaltPlugin.refreshState(this.plugin);
                return;
            default:
                BasaltPlugin.syncState(this.plugin);
                return;
        }
    }
}

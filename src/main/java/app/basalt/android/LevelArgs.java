/*
 * Tauri command argument holding a double level that reads -1.0 until set.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class LevelArgs {

    private double level = -1.0d;

    public final double getLevel() {
        return this.level;
    }

    public final void setLevel(double level) {
        this.level = level;
    }
}

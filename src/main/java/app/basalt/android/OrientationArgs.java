/*
 * Holds the single mode string argument of an invoke call, marked @InvokeArg.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class OrientationArgs {
    public String mode;

    public final String getMode() {
        return this.mode;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }
}

/*
 * Tauri command argument with a single on flag, false unless set.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ImmersiveArgs {

    private boolean on;

    public final boolean getOn() {
        return this.on;
    }

    public final void setOn(boolean on) {
        this.on = on;
    }
}

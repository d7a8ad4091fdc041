/*
 * Tauri command argument with one optional kind string, null until set.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class HapticArgs {

    private String kind;

    public final String getKind() {
        return this.kind;
    }

    public final void setKind(String kind) {
        this.kind = kind;
    }
}

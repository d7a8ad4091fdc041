/*
 * Holds a kind string and a multiple flag for an invoke call; multiple is a boxed Boolean, so it
 * is null until it is set.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PickArgs {
    private String kind;
    private Boolean multiple;

    public final String getKind() {
        return this.kind;
    }

    public final Boolean getMultiple() {
        return this.multiple;
    }

    public final void setKind(String kind) {
        this.kind = kind;
    }

    public final void setMultiple(Boolean multiple) {
        this.multiple = multiple;
    }
}

/*
 * Tauri command argument naming a key by alias, which must be set before it is read.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class KeyArgs {

    public String alias;

    /**
     * Throws UninitializedPropertyAccessException while alias is null; setAlias rejects null.
     */
    public final String getAlias() {
        String alias = this.alias;
        if (alias != null) {
            return alias;
        }
        Intrinsics.throwUninitializedPropertyAccessException("alias");
        throw null;
    }

    public final void setAlias(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.alias = value;
    }
}

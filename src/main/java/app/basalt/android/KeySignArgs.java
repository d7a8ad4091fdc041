/*
 * Tauri command argument pairing a key alias with a message string; both are required and neither
 * setter accepts null.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class KeySignArgs {

    public String alias;
    public String message;

    /**
     * Throws UninitializedPropertyAccessException if alias was never set.
     */
    public final String getAlias() {
        String alias = this.alias;
        if (alias != null) {
            return alias;
        }
        Intrinsics.throwUninitializedPropertyAccessException("alias");
        throw null;
    }

    /**
     * Same check for message: reading it before setMessage has been called throws rather than
     * returning null.
     */
    public final String getMessage() {
        String message = this.message;
        if (message != null) {
            return message;
        }
        Intrinsics.throwUninitializedPropertyAccessException("message");
        throw null;
    }

    public final void setAlias(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.alias = value;
    }

    public final void setMessage(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.message = value;
    }
}

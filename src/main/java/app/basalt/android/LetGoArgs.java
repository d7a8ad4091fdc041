/*
 * Tauri command argument with one required reason string.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class LetGoArgs {

    public String reason;

    /**
     * Throws UninitializedPropertyAccessException when reason is unset; the throw null after it is
     * unreachable.
     */
    public final String getReason() {
        String reason = this.reason;
        if (reason != null) {
            return reason;
        }
        Intrinsics.throwUninitializedPropertyAccessException("reason");
        throw null;
    }

    public final void setReason(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.reason = value;
    }
}

/*
 * Tauri command argument carrying a single required tag string.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class CancelShareArgs {

    public String tag;

    /**
     * Throws UninitializedPropertyAccessException while tag is still null; the trailing throw null
     * is never reached and only satisfies Java's return rules.
     */
    public final String getTag() {
        String tag = this.tag;
        if (tag != null) {
            return tag;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tag");
        throw null;
    }

    public final void setTag(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.tag = value;
    }
}

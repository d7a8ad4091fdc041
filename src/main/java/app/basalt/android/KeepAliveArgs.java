/*
 * Tauri command argument with a required reason, an optional title and text, and an integer
 * progress.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class KeepAliveArgs {

    /**
     * Reads -1 when never set, a value that cannot be confused with any progress of zero or more.
     */
    private int progress = -1;
    public String reason;
    private String text;
    private String title;

    public final int getProgress() {
        return this.progress;
    }

    /**
     * Throws UninitializedPropertyAccessException when reason was never set; the throw null after
     * it is unreachable.
     */
    public final String getReason() {
        String reason = this.reason;
        if (reason != null) {
            return reason;
        }
        Intrinsics.throwUninitializedPropertyAccessException("reason");
        throw null;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setReason(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.reason = value;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}

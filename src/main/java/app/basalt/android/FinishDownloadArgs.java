/*
 * Tauri command argument with a uri that must be set and an ok flag that defaults to false.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class FinishDownloadArgs {

    private boolean ok;
    public String uri;

    public final boolean getOk() {
        return this.ok;
    }

    /**
     * Throws UninitializedPropertyAccessException if uri is still null; the final throw null is
     * never reached.
     */
    public final String getUri() {
        String uri = this.uri;
        if (uri != null) {
            return uri;
        }
        Intrinsics.throwUninitializedPropertyAccessException("uri");
        throw null;
    }

    public final void setOk(boolean ok) {
        this.ok = ok;
    }

    public final void setUri(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.uri = value;
    }
}

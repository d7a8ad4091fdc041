/*
 * Tauri command argument carrying one required path string.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class InstallArgs {

    public String path;

    /**
     * Throws UninitializedPropertyAccessException while path is null instead of returning null;
     * setPath refuses null.
     */
    public final String getPath() {
        String path = this.path;
        if (path != null) {
            return path;
        }
        Intrinsics.throwUninitializedPropertyAccessException("path");
        throw null;
    }

    public final void setPath(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.path = value;
    }
}

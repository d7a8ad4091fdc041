/*
 * Tauri command argument for a download: a required name plus optional folder and mime, which may
 * stay null.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class CreateDownloadArgs {

    public String name;
    private String folder;
    private String mime;

    public final String getFolder() {
        return this.folder;
    }

    public final String getMime() {
        return this.mime;
    }

    /**
     * Fails with UninitializedPropertyAccessException if name was never set, unlike getFolder and
     * getMime, which simply return null.
     */
    public final String getName() {
        String name = this.name;
        if (name != null) {
            return name;
        }
        Intrinsics.throwUninitializedPropertyAccessException("name");
        throw null;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final void setMime(String mime) {
        this.mime = mime;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }
}

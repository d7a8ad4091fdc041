/*
 * Carries the mime type, title and url arguments of an invoke call as a mutable bean marked
 * @InvokeArg; url is public while the other two are private, and all three have accessors.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class OpenWithArgs {
    private String mime;
    private String title;
    public String url;

    public final String getMime() {
        return this.mime;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setMime(String mime) {
        this.mime = mime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}

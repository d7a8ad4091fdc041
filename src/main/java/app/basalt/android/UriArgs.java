/*
 * Holds the single uri string argument of an invoke call, marked @InvokeArg.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class UriArgs {
    public String uri;

    public final String getUri() {
        return this.uri;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }
}

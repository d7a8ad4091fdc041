package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class FinishDownloadArgs {

    /**
     * Defaults to false when never set.
     */
    private boolean ok;
    public String uri;

    public final boolean getOk() {
        return this.ok;
    }

    /**
     * Never returns null: an unset uri ends in a throw.
     */
    public final String getUri() {
        String uri = this.uri;
        if (uri != null) {
            return uri;
        }
        G1.f_2.g("uri");
        throw null;
    }

    public final void setOk(boolean ok) {
        this.ok = ok;
    }

    public final void setUri(String value) {
        G1.f_2.e("<set-?>", value);
        this.uri = value;
    }
}

package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class InstallArgs {

    public String path;

    /**
     * Never returns null: reading path before setPath ends in a throw.
     */
    public final String getPath() {
        String path = this.path;
        if (path != null) {
            return path;
        }
        G1.f_2.g("path");
        throw null;
    }

    public final void setPath(String value) {
        G1.f_2.e("<set-?>", value);
        this.path = value;
    }
}

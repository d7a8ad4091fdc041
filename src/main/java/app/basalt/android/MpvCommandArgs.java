package app.basalt.android;

import app.tauri.annotation.InvokeArg;

/**
 * Arguments of a single mpv command.
 */
@InvokeArg
public final class MpvCommandArgs {

    private String[] args = new String[0];

    /**
     * Returns the held array itself, so changes made by the caller are seen here.
     */
    public final String[] getArgs() {
        return this.args;
    }

    public final void setArgs(String[] args) {
        G1.f_2.e("<set-?>", args);
        this.args = args;
    }
}

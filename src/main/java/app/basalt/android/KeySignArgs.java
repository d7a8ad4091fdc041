package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class KeySignArgs {

    /**
     * Both fields are required; neither has a default value.
     */
    public String alias;
    public String message;

    /**
     * Each getter ends in a throw when its field was never set, so neither returns null.
     */
    public final String getAlias() {
        String alias = this.alias;
        if (alias != null) {
            return alias;
        }
        G1.f_2.g("alias");
        throw null;
    }

    public final String getMessage() {
        String message = this.message;
        if (message != null) {
            return message;
        }
        G1.f_2.g("message");
        throw null;
    }

    public final void setAlias(String value) {
        G1.f_2.e("<set-?>", value);
        this.alias = value;
    }

    public final void setMessage(String value) {
        G1.f_2.e("<set-?>", value);
        this.message = value;
    }
}

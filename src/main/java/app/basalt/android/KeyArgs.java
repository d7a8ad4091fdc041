package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class KeyArgs {

    public String alias;

    /**
     * Never returns null: an unset alias ends in a throw instead of a return.
     */
    public final String getAlias() {
        String alias = this.alias;
        if (alias != null) {
            return alias;
        }
        G1.f_2.g("alias");
        throw null;
    }

    public final void setAlias(String value) {
        G1.f_2.e("<set-?>", value);
        this.alias = value;
    }
}

package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class LetGoArgs {

    public String reason;

    /**
     * Never returns null: an unset reason ends in a throw instead of a return.
     */
    public final String getReason() {
        String reason = this.reason;
        if (reason != null) {
            return reason;
        }
        G1.f_2.g("reason");
        throw null;
    }

    public final void setReason(String value) {
        G1.f_2.e("<set-?>", value);
        this.reason = value;
    }
}

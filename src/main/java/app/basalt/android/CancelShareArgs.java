package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class CancelShareArgs {

    public String tag;

    /**
     * Never returns null: an unset tag ends in a throw instead of a return.
     */
    public final String getTag() {
        String tag = this.tag;
        if (tag != null) {
            return tag;
        }
        G1.f_2.g("tag");
        throw null;
    }

    public final void setTag(String value) {
        G1.f_2.e("<set-?>", value);
        this.tag = value;
    }
}

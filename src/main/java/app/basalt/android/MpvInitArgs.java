package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import java.util.Map;

import w1.p_2;

@InvokeArg
public final class MpvInitArgs {

    private Map<String, String> observed = p_2.d;
    private Map<String, String> options = p_2.d;

    /**
     * Both getters return the stored map itself, and the setters keep the given map rather than a
     * copy.
     */
    public final Map<String, String> getObserved() {
        return this.observed;
    }

    public final Map<String, String> getOptions() {
        return this.options;
    }

    public final void setObserved(Map<String, String> observed) {
        G1.f_2.e("<set-?>", observed);
        this.observed = observed;
    }

    public final void setOptions(Map<String, String> options) {
        G1.f_2.e("<set-?>", options);
        this.options = options;
    }
}

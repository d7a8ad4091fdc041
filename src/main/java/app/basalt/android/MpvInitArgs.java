/*
 * Tauri command argument with two string-to-string maps, options and observed, both empty by
 * default; the setters reject null maps.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class MpvInitArgs {

    /**
     * These defaults keep the getters from returning null when a caller sends neither map.
     */
    private Map<String, String> observed = MapsKt.emptyMap();
    private Map<String, String> options = MapsKt.emptyMap();

    public final Map<String, String> getObserved() {
        return this.observed;
    }

    public final Map<String, String> getOptions() {
        return this.options;
    }

    public final void setObserved(Map<String, String> observed) {
        Intrinsics.checkNotNullParameter(observed, "<set-?>");
        this.observed = observed;
    }

    public final void setOptions(Map<String, String> options) {
        Intrinsics.checkNotNullParameter(options, "<set-?>");
        this.options = options;
    }
}

/*
 * Tauri command argument with one optional script string, null until set.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class MpvFontArgs {

    private String script;

    public final String getScript() {
        return this.script;
    }

    public final void setScript(String script) {
        this.script = script;
    }
}

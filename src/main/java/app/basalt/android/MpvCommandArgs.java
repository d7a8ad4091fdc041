/*
 * Wraps one string array, which the getter returns as the stored array itself.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

/**
 * Arguments of a single mpv command.
 */
@InvokeArg
public final class MpvCommandArgs {

    /**
     * Empty by default; setArgs rejects a null array but does not check its elements.
     */
    private String[] args = new String[0];

    public final String[] getArgs() {
        return this.args;
    }

    public final void setArgs(String[] args) {
        Intrinsics.checkNotNullParameter(args, "<set-?>");
        this.args = args;
    }
}

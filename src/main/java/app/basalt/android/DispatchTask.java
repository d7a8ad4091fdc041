/*
 * Works like ActionTask but with four untyped slots: run() picks one of three static calls by
 * action code and casts the slots back to the types that call takes.
 */
package app.basalt.android;

import android.content.Intent;
import android.webkit.WebView;

import app.tauri.plugin.Invoke;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class DispatchTask implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Fixes action 1 and stores invoke in second, args in third and webView in fourth, which are
     * the slots case 1 reads.
     */
    public DispatchTask(BasaltPlugin plugin, MpvInitArgs args, WebView webView, Invoke invoke) {
        this.action = 1;
        this.first = plugin;
        this.third = args;
        this.fourth = webView;
        this.second = invoke;
    }

    public DispatchTask(Object first, Object second, Object third, Object fourth, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BasaltPlugin.shareText((BasaltPlugin) this.first, (Invoke) this.second, (Intent) this.third, (ShareTextArgs) this.fourth);
                return;
            case 1:
                BasaltPlugin.initMpv((BasaltPlugin) this.first, (MpvInitArgs) this.third, (WebView) this.fourth, (Invoke) this.second);
                return;
            // Any code other than 0 or 1 lands here and passes the slots on as Kotlin Ref holders
            // plus a callback.
            default:
                NearbyBle.talkTimeout((Ref.BooleanRef) this.first, (Ref.ObjectRef) this.second, (Function2) this.third, (Ref.ObjectRef) this.fourth);
                return;
        }
    }
}

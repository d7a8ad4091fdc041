/*
 * Packs one deferred call into a Runnable: a constructor records an action code and up to three
 * arguments as plain Objects, and run() switches on the code to cast them back and pass them to a
 * static helper on MediaNow, BasaltPlugin or NearbyBle. The fields are untyped, so the slot each
 * argument sits in must match the casts in its case, or run() throws ClassCastException.
 */
package app.basalt.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import app.tauri.plugin.Invoke;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ActionTask implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Fixes action 7 and puts info in second and context in third, the slots that case 7 reads
     * back.
     */
    public ActionTask(Function2 callback, Context context, MediaNow.Info info) {
        this.action = 7;
        this.first = callback;
        this.third = context;
        this.second = info;
    }

    /**
     * General form: the caller picks the code and must order the arguments the way the matching
     * case casts them.
     */
    public ActionTask(Object first, Object second, Object third, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MediaNow.applyCover((String) this.first, (Bitmap) this.second, (Context) this.third);
                return;
            case 1:
                BasaltPlugin.applyLevel((BasaltPlugin) this.first, (LevelArgs) this.second, (Invoke) this.third);
                return;
            case 2:
                BasaltPlugin.handleUri((UriArgs) this.first, (BasaltPlugin) this.second, (Invoke) this.third);
                return;
            case 3:
                BasaltPlugin.applyImmersive((BasaltPlugin) this.first, (ImmersiveArgs) this.second, (Invoke) this.third);
                return;
            case 4:
                BasaltPlugin.handleIntent((BasaltPlugin) this.first, (Invoke) this.second, (Intent) this.third);
                return;
            case 5:
                BasaltPlugin.performHaptic((WebView) this.first, (HapticArgs) this.second, (Invoke) this.third);
                return;
            case 6:
                BasaltPlugin.applyOrientation((BasaltPlugin) this.first, (OrientationArgs) this.second, (Invoke) this.third);
                return;
            case 7:
                MediaNow.applyShow((Function2) this.first, (Context) this.third, (MediaNow.Info) this.second);
                return;
            // Reached by code 8 from the listener constructor, and by any code outside 0 to 7.
            default:
                NearbyBle.wakeLater((Function1) this.second, (String) this.first, (String) this.third);
                return;
        }
    }

    public ActionTask(Function1 listener, String text, String otherText) {
        this.action = 8;
        this.second = listener;
        this.first = text;
        this.third = otherText;
    }
}

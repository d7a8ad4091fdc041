// Stand-in for the plug-in host (not in this repository): the base of a plug-in; events go to the host's listener.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

public abstract class Plugin {
    public interface Listener {
        void event(String name, JSObject data);
    }

    private static Listener listener;

    public static void setListener(Listener listener) {
        Plugin.listener = listener;
    }

    protected final Activity activity;

    public Plugin(Activity activity) {
        this.activity = activity;
    }

    public void load(WebView webView) {}

    public void onNewIntent(Intent intent) {}

    public final void trigger(String event, JSObject data) {
        // Events go to one static listener shared by every plug-in and are dropped while none is
        // set, unlike the real host, which passes them to the page's listeners.
        if (listener != null) listener.event(event, data);
    }
}

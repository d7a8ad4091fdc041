// Stand-in for the native core (the Rust library, not in this repository): its IPC entry only logs each message.
package app.basalt.client;

import android.util.Log;

public final class Rust {
    public static void ipc(String webViewId, String url, String message) {
        Log.i("Rust", webViewId + " " + url + " " + message);
    }
}

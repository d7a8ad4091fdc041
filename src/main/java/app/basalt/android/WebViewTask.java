package app.basalt.android;

import android.webkit.WebView;

/**
 * Runs a BasaltPlugin WebView step; action 0 hands on the launch intent, 1 keeps the page running,
 * and any other value follows a stop.
 */
public final class WebViewTask implements Runnable {
    public final int action;
    public final WebView webView;

    public WebViewTask(WebView webView, int action) {
        this.action = action;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BasaltPlugin.launchIntentLater(this.webView);
                return;
            case 1:
                BasaltPlugin.keepPageRunningLater(this.webView);
                return;
            default:
                BasaltPlugin.stoppedLater(this.webView);
                return;
        }
    }
}

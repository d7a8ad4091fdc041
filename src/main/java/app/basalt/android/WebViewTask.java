package app.basalt.android;

import android.webkit.WebView;

/**
 * Runs a BasaltPlugin WebView step; action 0 applies, 1 refreshes, and any other value resets.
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
                BasaltPlugin.applyToWebView(this.webView);
                return;
            case 1:
                BasaltPlugin.refreshWebView(this.webView);
                return;
            default:
                BasaltPlugin.resetWebView(this.webView);
                return;
        }
    }
}

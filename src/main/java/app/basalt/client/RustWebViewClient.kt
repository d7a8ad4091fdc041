/*
 * Tracks the URL each page load starts on; onPageStarted overwrites it, so it names the newest
 * navigation even before that load finishes.
 */
package app.basalt.client

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps [currentUrl] on the page the web view shows, for the messages that [Ipc] hands on. */
class RustWebViewClient : WebViewClient() {
    @JvmField
    var currentUrl: String = "about:blank"

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        currentUrl = url
    }
}

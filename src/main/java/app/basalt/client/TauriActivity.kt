/*
 * Builds the activity's single web view, passes the URL-tracking client to the JavaScript bridge
 * exposed as ipc, and hands the view to a new plug-in. JavaScript has to be enabled for the page
 * to reach ipc at all. New intents go to whichever plug-in is current and are dropped while there
 * is none.
 */
package app.basalt.client

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.basalt.android.BasaltPlugin

/**
 * The app shell: one web view with the page's IPC bridge, and the plug-in that the page calls.
 */
abstract class TauriActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val client = RustWebViewClient()
        val webView = RustWebView(this, "main")
        webView.webViewClient = client
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(Ipc(webView, client), "ipc")
        setContentView(webView)
        BasaltPlugin(this).load(webView)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        BasaltPlugin.current?.onNewIntent(intent)
    }
}

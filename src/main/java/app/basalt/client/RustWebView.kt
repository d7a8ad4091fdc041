package app.basalt.client

import android.content.Context
import android.webkit.WebView

/** The page's web view; the core tells its views apart by [webViewId]. */
class RustWebView(context: Context, val webViewId: String) : WebView(context)

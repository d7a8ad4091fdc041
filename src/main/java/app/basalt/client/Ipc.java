/*
 * Exposes postMessage to page JavaScript through the JavascriptInterface annotation and forwards
 * each message to Rust.ipc with the view's id and the client's currentUrl, which is read at call
 * time rather than captured at construction.
 */
package app.basalt.client;

import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;

public final class Ipc {
  public final RustWebView webView;
  public final RustWebViewClient webViewClient;

  /**
   * Null messages are dropped and never reach Rust.ipc.
   */
  @JavascriptInterface

 public final void postMessage(java.lang.String message) { if (message != null) { Rust.ipc(webView.getWebViewId(), webViewClient.currentUrl, message); } }

 public Ipc(RustWebView webView, RustWebViewClient webViewClient) { Intrinsics.checkNotNullParameter(webView, "webView"); Intrinsics.checkNotNullParameter(webViewClient, "webViewClient"); this.webView = webView; this.webViewClient = webViewClient; }
}

/*
 * Defers one of eight static two-argument calls on NearbyBle, BasaltPlugin, MpvPlayer or
 * NearbyWifi. The arguments are stored untyped in arg0 and arg1 and cast back in run(). Several
 * branches pass arg1 first, so the branch sets which field holds which value, not the position in
 * the call.
 */
package app.basalt.android;

import android.net.Network;
import android.net.wifi.p2p.WifiP2pGroup;
import android.view.View;
import android.webkit.WebView;

import app.tauri.plugin.Invoke;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Runs one of several posted two-argument callbacks, chosen by caseIndex.
public final class PairDispatchRunnable implements Runnable {
  public final int caseIndex;
  public final java.lang.Object arg0;
  public final java.lang.Object arg1;

  @Override

 public final void run() {
    switch (caseIndex) {
      case 0: {
        NearbyBle.announcedLater((java.lang.String) this.arg0, (Function1) this.arg1);
        break;
      }
      case 1: {
        // arg0 carries the text and arg1 the View; case 6 and the default branch also pass arg1
        // first.
        BasaltPlugin.viewTextLater((View) this.arg1, (java.lang.String) this.arg0);
        break;
      }
      case 2: {
        BasaltPlugin.invokeLater((Function0) this.arg0, (Invoke) this.arg1);
        break;
      }
      case 3: {
        BasaltPlugin.bleLookLater((BleLookArgs) this.arg0, (Invoke) this.arg1);
        break;
      }
      case 4: {
        MpvPlayer.withWebViewLater((MpvPlayer) this.arg0, (WebView) this.arg1);
        break;
      }
      case 5: {
        NearbyWifi.scanWith((NearbyWifi) this.arg0, (Function1) this.arg1);
        break;
      }
      case 6: {
        NearbyWifi.clientsReply((Function1) this.arg1, (WifiP2pGroup) this.arg0);
        break;
      }
      // Reached for 7 and for any value outside 0 to 6.
      default: {
        NearbyWifi.finishWithNetwork((Function1) this.arg1, (Network) this.arg0);
      }
    } } public PairDispatchRunnable(java.lang.Object arg1, java.lang.Object arg0, int caseIndex, boolean flag) { this.caseIndex = caseIndex; this.arg1 = arg1; this.arg0 = arg0; }

 /**
  * Takes caseIndex first and stores arg0 and arg1 in call order, while the four-argument
  * constructor takes arg1 before arg0.
  */
 public PairDispatchRunnable(int caseIndex, java.lang.Object arg0, java.lang.Object arg1) { this.caseIndex = caseIndex; this.arg0 = arg0; this.arg1 = arg1; }
}

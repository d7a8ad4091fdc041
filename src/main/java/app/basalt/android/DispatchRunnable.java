/*
 * Wraps a call to one of four static methods on NearbyBle or NearbyWifi so it can be posted as a
 * Runnable. The constructor stores up to five untyped arguments with caseIndex, and run() casts
 * each field back to the type that method expects before forwarding it. A field holding the wrong
 * type throws ClassCastException only when run() executes, not at construction.
 */
package app.basalt.android;

import android.bluetooth.BluetoothGatt;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pManager;

import java.io.Serializable;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

// Runs one of several posted callbacks, chosen by caseIndex.
public final class DispatchRunnable implements Runnable {
  /**
   * 0 selects readyLater, 1 mtuChangedLater and 2 joinTimeout; every other value, negatives
   * included, falls to retryStopHost in run().
   */
  public final int caseIndex;

  public final Object arg0;
  public final Object arg1;
  public final Object arg2;
  public final Object arg3;
  public final Object arg4;

  @Override

 public final void run() {
    switch (caseIndex) {
      case 0: {
        NearbyBle.readyLater((java.lang.String) this.arg0, (NearbyBle) this.arg3, (java.lang.String) this.arg1, (java.lang.String) this.arg2, (Function1) this.arg4);
        break;
      }
      case 1: {
        NearbyBle.mtuChangedLater((Ref.BooleanRef) this.arg0, (BluetoothGatt) this.arg1, (Ref.ObjectRef) this.arg2, (Function2) this.arg3, (Ref.ObjectRef) this.arg4);
        break;
      }
      case 2: {
        NearbyWifi.joinTimeout((Ref.BooleanRef) this.arg1, (NearbyWifi) this.arg2, (ConnectivityManager.NetworkCallback) this.arg3, (java.lang.String) this.arg0, (Function1) this.arg4);
        break;
      }
      default: {
        NearbyWifi.retryStopHost((WifiP2pManager) this.arg0, (WifiP2pManager.Channel) this.arg1, (NearbyWifi) this.arg2, (Function0) this.arg3, (Ref.IntRef) this.arg4);
      }
    } } public DispatchRunnable(java.lang.Object arg0, java.lang.Object arg1, java.lang.Object arg2, Function arg3, Serializable arg4, int caseIndex) { this.caseIndex = caseIndex; this.arg0 = arg0; this.arg1 = arg1; this.arg2 = arg2; this.arg3 = arg3; this.arg4 = arg4; }

 /**
  * Fixes caseIndex at 2 and puts each parameter in the field whose cast in the joinTimeout branch
  * matches its type, so the String lands in arg0 although it is passed fourth.
  */
 public DispatchRunnable(Ref.BooleanRef arg1, NearbyWifi arg2, ConnectivityManager.NetworkCallback arg3, java.lang.String arg0, Function1 arg4) { this.caseIndex = 2; this.arg1 = arg1; this.arg2 = arg2; this.arg3 = arg3; this.arg0 = arg0; this.arg4 = arg4; }

 /**
  * Fixes caseIndex at 0 and stores the NearbyBle instance in arg3, which readyLater receives as
  * its second argument. Case 1 and the default branch can only be set up through the six-argument
  * constructor.
  */
 public DispatchRunnable(java.lang.String arg0, NearbyBle arg3, java.lang.String arg1, java.lang.String arg2, Function1 arg4) { this.caseIndex = 0; this.arg0 = arg0; this.arg3 = arg3; this.arg1 = arg1; this.arg2 = arg2; this.arg4 = arg4; }
}

/*
 * Defers a call that hands the stored Function1 to one of four static methods on NearbyBle or
 * NearbyWifi; caseIndex picks the method, and target is passed on unchanged.
 */
package app.basalt.android;

import kotlin.jvm.functions.Function1;

// Runs one of several posted callbacks on a function, chosen by caseIndex.
public final class ObjectDispatchRunnable implements Runnable {
  public final int caseIndex;
  public final Function1 target;

  @Override

 public final void run() {
    switch (caseIndex) {
      case 0: {
        NearbyBle.writtenAnswer(this.target);
        break;
      }
      case 1: {
        NearbyWifi.leaveTimeout(this.target);
        break;
      }
      case 2: {
        NearbyWifi.unavailableReply(this.target);
        break;
      }
      // Covers 3 and any other value outside 0 to 2.
      default: {
        NearbyWifi.availableReply(this.target);
      }
    } } public ObjectDispatchRunnable(Function1 target, int caseIndex) { this.caseIndex = caseIndex; this.target = target; }
}

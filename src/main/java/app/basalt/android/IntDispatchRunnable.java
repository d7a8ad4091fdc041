/*
 * Defers one of nine static calls that take no arguments, so each can be posted as a Runnable.
 * Seven go to NearbyBle, one to KeepAliveService and one to Restart, and caseIndex, fixed at
 * construction, is the only state.
 */
package app.basalt.android;

// Runs one of several argument-less posted callbacks, chosen by caseIndex.
public final class IntDispatchRunnable implements Runnable {
  public final int caseIndex;

  @Override

 public final void run() {
    switch (caseIndex) {
      case 0: {
        NearbyBle.clearBusyAndPump();
        break;
      }
      case 1: {
        NearbyBle.watchLater();
        break;
      }
      case 2: {
        KeepAliveService.keepAliveLater();
        break;
      }
      case 3: {
        NearbyBle.stopReadyNow();
        break;
      }
      case 4: {
        NearbyBle.watchOwnWifiNow();
        break;
      }
      case 5: {
        NearbyBle.resumedLater();
        break;
      }
      case 6: {
        NearbyBle.wentOffLater();
        break;
      }
      case 7: {
        NearbyBle.cameOnLater();
        break;
      }
      // Every value outside 0 to 7, including negatives, reaches Restart.killProcess rather than
      // being ignored.
      default: {
        Restart.killProcess();
      }
    } } public IntDispatchRunnable(int caseIndex) { this.caseIndex = caseIndex; }
}

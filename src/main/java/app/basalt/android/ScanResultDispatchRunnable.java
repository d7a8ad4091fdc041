package app.basalt.android;

import android.bluetooth.le.ScanResult;

// Hands a scan result to the listen or look callback, chosen by caseIndex.
public final class ScanResultDispatchRunnable implements Runnable {
  /**
   * Only 0 goes to the listen callback; any other value, not just 1, goes to the look callback.
   */
  public final int caseIndex;
  public final ScanResult scanResult;

  @Override

 public final void run() {
    switch (caseIndex) {
      case 0: {
        NearbyBle.scanResultLater(this.scanResult);
        break;
      }
      default: {
        NearbyBle.scanResultNow(this.scanResult);
      }
    } } public ScanResultDispatchRunnable(int caseIndex, ScanResult scanResult) { this.caseIndex = caseIndex; this.scanResult = scanResult; }
}

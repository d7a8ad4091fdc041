package app.basalt.android;

// Runs one of several posted callbacks on a function, chosen by caseIndex.
public final class ObjectDispatchRunnable implements Runnable {
  /**
   * Indices 0 to 2 pick a callback; any other value, negatives included, runs availableReply.
   */
  public final int caseIndex;
  /**
   * Passed unchanged to whichever callback the index selects.
   */
  public final F1.l_2 target;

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
        NearbyWifi$join$callback$1.unavailableReply(this.target);
        break;
      }
      default: {
        NearbyWifi$join$callback$1.availableReply(this.target);
      }
    } } public ObjectDispatchRunnable(F1.l_2 target, int caseIndex) { this.caseIndex = caseIndex; this.target = target; }
}

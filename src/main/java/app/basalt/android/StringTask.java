/*
 * Defers a call that carries one string: code 0 passes it to MediaNow.dispatchPress, and any other
 * code passes it to NearbyBle.writtenHere.
 */
package app.basalt.android;

public final class StringTask implements Runnable {
    public final int action;
    public final String value;

    public StringTask(int action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MediaNow.dispatchPress(this.value);
                return;
            default:
                NearbyBle.writtenHere(this.value);
                return;
        }
    }
}

/*
 * Holds one on/off flag, false until setOn is called.
 */
package app.basalt.android;

public final class BleLookArgs {

    private boolean on;

    public final boolean getOn() {
        return on;
    }

    public final void setOn(boolean on) {
        this.on = on;
    }
}

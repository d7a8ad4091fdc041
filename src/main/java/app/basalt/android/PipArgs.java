/*
 * Carries the playing flag and the video width and height for an invoke call; unset primitives
 * stay false and 0, and a zero size passed on to Pip.set keeps the previous ratio.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PipArgs {
    private int height;
    private boolean playing;
    private int width;

    public final int getHeight() {
        return this.height;
    }

    public final boolean getPlaying() {
        return this.playing;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}

/*
 * Holds the text and title arguments of an invoke call; text is public and title private, and both
 * have accessors.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ShareTextArgs {
    public String text;
    private String title;

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}

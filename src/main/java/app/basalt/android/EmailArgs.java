/*
 * Tauri command argument for an email: the recipient string to is required, while subject and body
 * are optional and may be null.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class EmailArgs {

    private String body;
    private String subject;
    public String to;

    public final String getBody() {
        return this.body;
    }

    public final String getSubject() {
        return this.subject;
    }

    /**
     * Throws UninitializedPropertyAccessException when to is unset; setTo rejects null, so once
     * set the field stays non-null.
     */
    public final String getTo() {
        String to = this.to;
        if (to != null) {
            return to;
        }
        Intrinsics.throwUninitializedPropertyAccessException("to");
        throw null;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setTo(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.to = value;
    }
}

/*
 * Carries an address and a from string, both empty by default; the setters throw on null, so a
 * field that is never set still reads as "".
 */
package app.basalt.android;

import kotlin.jvm.internal.Intrinsics;

public final class BleWakeArgs {

    private String address = "";
    private String from = "";

    public final String getAddress() {return this.address;}
    public final String getFrom() {return this.from;}
    public final void setAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "<set-?>");
        this.address = address;
    }

    public final void setFrom(String from) {
        Intrinsics.checkNotNullParameter(from, "<set-?>");
        this.from = from;
    }
}

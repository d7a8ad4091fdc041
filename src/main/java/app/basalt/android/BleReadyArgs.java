/*
 * Tauri command argument carrying three strings, info, passphrase and ssid, which start empty and
 * whose setters throw on null.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class BleReadyArgs {

    /**
     * Empty defaults let a caller that omits a field read "" instead of null.
     */
    private String info = "";
    private String passphrase = "";
    private String ssid = "";

    public final String getInfo() {return this.info;}
    public final String getPassphrase() {return this.passphrase;}
    public final String getSsid() {return this.ssid;}

    public final void setInfo(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.info = value;
    }

    public final void setPassphrase(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.passphrase = value;
    }

    public final void setSsid(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.ssid = value;
    }
}

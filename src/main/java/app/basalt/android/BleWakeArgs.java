package app.basalt.android;

public final class BleWakeArgs {

    /**
     * Both fields start empty, so the getters return an empty string, not null, before any set.
     */
    private String address = "";
    private String from = "";

    public final String getAddress() {return this.address;}
    public final String getFrom() {return this.from;}
    public final void setAddress(String address) {
        G1.f_2.e("<set-?>", address);
        this.address = address;
    }

    public final void setFrom(String from) {
        G1.f_2.e("<set-?>", from);
        this.from = from;
    }
}

/*
 * Tauri command argument describing media state: title, artist and album strings, an optional
 * cover, duration and position as doubles, a playing flag and two flags for next and previous.
 */
package app.basalt.android;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class MediaArgs {

    /**
     * Both navigation flags read true unless a caller sets them false.
     */
    private boolean canNext = true;
    private boolean canPrevious = true;
    /**
     * The only nullable string here; setCover accepts null.
     */
    private String cover;
    /**
     * Duration and position default to 0.0, and no unit or range is enforced here.
     */
    private double duration;
    private boolean playing;
    private double position;
    /**
     * Title, artist and album start empty and their setters throw on null, so an unset one reads
     * as "" rather than null.
     */
    private String title = "";
    private String artist = "";
    private String album = "";

    public final String getAlbum() {
        return this.album;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final boolean getCanNext() {
        return this.canNext;
    }

    public final boolean getCanPrevious() {
        return this.canPrevious;
    }

    public final String getCover() {
        return this.cover;
    }

    public final double getDuration() {
        return this.duration;
    }

    public final boolean getPlaying() {
        return this.playing;
    }

    public final double getPosition() {
        return this.position;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAlbum(String album) {
        Intrinsics.checkNotNullParameter(album, "<set-?>");
        this.album = album;
    }

    public final void setArtist(String artist) {
        Intrinsics.checkNotNullParameter(artist, "<set-?>");
        this.artist = artist;
    }

    public final void setCanNext(boolean canNext) {
        this.canNext = canNext;
    }

    public final void setCanPrevious(boolean canPrevious) {
        this.canPrevious = canPrevious;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final void setDuration(double duration) {
        this.duration = duration;
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public final void setPosition(double position) {
        this.position = position;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }
}

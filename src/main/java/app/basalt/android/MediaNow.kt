package app.basalt.android

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * What is playing, published as a [MediaSession].
 *
 * [show] puts the current track, its position and its cover into the session;
 * presses that arrive through the session's callback or the notification
 * buttons from [button] are handed back through [tell] as an action name and,
 * for a seek, the position in seconds (`-1.0` otherwise). [end] takes the
 * session down again.
 */
object MediaNow {
    /**
     * Button broadcasts carry this prefix before the action name, and Buttons strips it again, so
     * only the bare name reaches the listener.
     */
    private const val PREFIX = "app.basalt.android.media."

    /** `cover` is the address the artwork is fetched from, or null for none. */
    data class Info(
        val title: String,
        val artist: String,
        val album: String,
        val duration: Double,
        val position: Double,
        val playing: Boolean,
        val canPrevious: Boolean,
        val canNext: Boolean,
        val cover: String?,
    )

    /** Every change to the session is made on the main thread. */
    private val main = Handler(Looper.getMainLooper())

    /**
     * The track last passed to show; applyCover compares against it so a late cover for a track
     * that is gone is dropped.
     */
    private var info: Info? = null

    /** Created by the first [show], released again by [end]. */
    private var session: MediaSession? = null

    /**
     * Null while a new cover is loading, when the fetch failed, or when the track has no cover.
     */
    private var art: Bitmap? = null

    /** The cover address that [art] was loaded from. */
    private var artFrom: String? = null

    /** Receives each press as an action name and a position in seconds, or -1. */
    private var tell: ((String, Double) -> Unit)? = null

    /** Publishes [now] and routes later presses to [onAction]. */
    fun show(context: Context, now: Info, onAction: (String, Double) -> Unit) {
        // Every field here is read and written only on the main thread, which is why none of them
        // needs a lock.
        main.post(ActionTask(onAction, context, now))
    }

    /** show's posted step, on the main thread. */
    @JvmStatic
    fun applyShow(onAction: (String, Double) -> Unit, context: Context, now: Info) {
        tell = onAction
        // The application context, because the session lives on after whatever context the
        // caller passed in.
        val live = session ?: MediaSession(context.applicationContext, "Basalt").also {
            it.setCallback(callback)
            session = it
        }
        // an unchanged cover keeps its bitmap; only a new address is fetched
        val sameCover = now.cover == artFrom
        info = now
        // With a new cover address the metadata goes out without art for now; applyCover
        // publishes it again once the bitmap arrives.
        live.setMetadata(metadata(now, if (sameCover) art else null))
        live.setPlaybackState(state(now))
        if (!live.isActive) {
            live.isActive = true
        }
        KeepAliveService.refresh(context)
        if (!sameCover) {
            loadCover(context, now.cover)
        }
    }

    /** Passes [button] on to whoever listens, on the main thread. */
    fun press(button: String) {
        main.post(StringTask(0, button))
    }

    /**
     * Take the session down: the listener and the shown track are forgotten,
     * the session is deactivated and released, and the keep-alive service is
     * refreshed.
     */
    fun end(context: Context) {
        main.post(StartupTask(context, 0))
    }

    /** end's posted step, on the main thread. */
    @JvmStatic
    fun endSession(context: Context) {
        // Clearing the listener first means callback presses that land after this are dropped.
        info = null
        tell = null
        art = null
        artFrom = null
        session?.apply {
            isActive = false
            release()
        }
        session = null
        KeepAliveService.refresh(context)
    }

    private fun loadCover(context: Context, url: String?) {
        // Recorded before the fetch starts so applyCover can tell whether its result is still
        // wanted. Clearing art keeps artwork() from returning the previous track's cover.
        artFrom = url
        art = null
        if (url.isNullOrEmpty()) return
        // The fetch runs off the main thread, where network access is refused.
        thread(name = "basalt-cover") {
            // An undecodable body gives a null bitmap, so it ends the same way as a timeout: 5 s
            // to connect, 10 s to read.
            val bitmap = runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 10000
                try {
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            }.getOrNull() ?: return@thread // no cover on any failure
            // Back on the main thread before any field is touched.
            main.post(ActionTask(url, bitmap, context, 0))
        }
    }

    @JvmStatic
    fun dispatchPress(button: String) {
        // A notification button carries no position, so it always passes -1.
        tell?.invoke(button, -1.0)
    }

    @JvmStatic
    fun applyCover(url: String, bitmap: Bitmap, context: Context) {
        // a cover fetched for a track no longer shown is dropped
        val now = info
        if (now == null || artFrom != url) return

        art = bitmap
        session?.setMetadata(metadata(now, bitmap))
        KeepAliveService.refresh(context)
    }

    private fun metadata(info: Info, bitmap: Bitmap?): MediaMetadata {
        // Seconds become milliseconds, so a duration of 215.5 gives 215500.
        val builder = MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, info.title)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, info.artist)
            .putString(MediaMetadata.METADATA_KEY_ALBUM, info.album)
            .putLong(MediaMetadata.METADATA_KEY_DURATION, (info.duration * 1000).toLong())
        if (bitmap != null) {
            builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap)
        }
        return builder.build()
    }

    private val callback = object : MediaSession.Callback() {

        override fun onPlay() {
            tell?.invoke("play", -1.0)
        }

        override fun onPause() {
            tell?.invoke("pause", -1.0)
        }

        override fun onStop() {
            tell?.invoke("stop", -1.0)
        }

        override fun onSkipToNext() {
            tell?.invoke("next", -1.0)
        }

        override fun onSkipToPrevious() {
            tell?.invoke("previous", -1.0)
        }

        /** The position arrives in milliseconds and is passed on in seconds. */
        override fun onSeekTo(pos: Long) {
            tell?.invoke("seek", pos / 1000.0)
        }
    }

    /** The playback state and the transport actions that [info] allows. */
    private fun state(info: Info): PlaybackState =
        PlaybackState.Builder()
            .setActions(
                (if (info.canNext) PlaybackState.ACTION_SKIP_TO_NEXT else 0L) or
                (if (info.canPrevious) PlaybackState.ACTION_SKIP_TO_PREVIOUS else 0L) or
                PlaybackState.ACTION_SEEK_TO or
                PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE or PlaybackState.ACTION_PLAY_PAUSE or
                PlaybackState.ACTION_STOP,
            )
            // `elapsedRealtime`, not the wall clock: the session extrapolates
            // the position from it, and the wall clock can jump
            .setState(
                if (info.playing) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED,
                (info.position * 1000).toLong(),
                if (info.playing) 1f else 0f,
                SystemClock.elapsedRealtime(),
            )
            .build()

    /** The cover bitmap loaded for the current track, or null. */
    fun artwork(): Bitmap? = art

    /**
     * A broadcast for a notification button that [Buttons] turns into [press].
     * `action` doubles as the request code, so every button gets an intent of
     * its own.
     */
    fun button(context: Context, action: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            action.hashCode(),
            Intent(context, Buttons::class.java).setAction(PREFIX + action),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /** The live session's token, or null while there is no session. */
    fun token(): MediaSession.Token? = session?.sessionToken

    /** What is shown now, or null. */
    fun current(): Info? = info

    /** Receives the broadcasts made by [button]. */
    class Buttons : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent with no action is ignored.
            MediaNow.press(intent.action?.removePrefix(PREFIX) ?: return)
        }
    }
}

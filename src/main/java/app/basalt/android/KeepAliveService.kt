/*
 * Keeps the app alive as a foreground service while the page holds any reason or a media session
 * is active. `keep` and `letGo` replace the list of held reasons and then call `refresh`.
 * `refresh` saves the application context and posts `keepAliveLater` to the main thread, which
 * starts or stops the service. Every start runs `onStartCommand`, which rebuilds the single
 * notification from the newest reason, or from `MediaNow` when no reason is held.
 */
package app.basalt.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.drawable.Icon
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.ServiceCompat

/**
 * Keeps the app running in the foreground while a reason is held or
 * [MediaNow] has a session. Its notification shows the newest reason's title,
 * text and progress, or else what is playing with its buttons.
 */
class KeepAliveService : Service() {

    /**
     * Nothing binds to this service; it is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /** Each start brings the notification up to date. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no reason held, the service runs for media playback; with any reason held, it runs
        // as a data sync.
        val type = if (held.isEmpty()) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            else ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(this), type)
        // If the system kills the service, it is not restarted until something calls `refresh`
        // again.
        return START_NOT_STICKY
    }

    companion object {
        private const val NOTIFICATION_ID = 7742
        private const val CHANNEL = "basalt-keep-alive"

        private val main = Handler(Looper.getMainLooper())

        /** The reasons held, oldest first; replaced whole, so readers need no lock. */
        @Volatile
        private var held = listOf<KeepAliveArgs>()

        /** The application context that [keepAliveLater] starts and stops the service with. */
        @Volatile
        private var app: Context? = null

        /** Holds [args]' reason, newest now, with its title, text and progress. */
        @Synchronized
        fun keep(context: Context, args: KeepAliveArgs) {
            // The old entry for the same reason is removed and the new one is appended, so the
            // reason becomes the newest. For example, holding [a, b] and keeping a gives [b, a].
            held = held.filter { it.reason != args.reason } + args
            Comeback.held(context, args.reason, true)
            refresh(context)
        }

        @Synchronized
        fun letGo(context: Context, reason: String) {
            held = held.filter { it.reason != reason }
            Comeback.held(context, reason, false)
            refresh(context)
        }

        /** Starts, updates or stops the service on the main thread, after what is held now. */
        fun refresh(context: Context) {
            // Only the application context is kept, so a stored activity never outlives its
            // screen.
            app = context.applicationContext
            main.post(IntDispatchRunnable(2))
        }

        @JvmStatic
        fun keepAliveLater() {
            val context = app ?: return
            val intent = Intent(context, KeepAliveService::class.java)
            // The service stops only when no reason is held and there is no media session token.
            if (held.isEmpty() && MediaNow.token() == null) {
                context.stopService(intent)
            } else {
                // Every start goes through `onStartCommand`, which calls `startForeground`
                // straight away, as a foreground-service start requires.
                context.startForegroundService(intent)
            }
        }

        private fun notification(context: Context): Notification {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only the first time it is missing.
            if (manager.getNotificationChannel(CHANNEL) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL, "Running in the background", NotificationManager.IMPORTANCE_LOW),
                )
            }
            val builder = Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_basalt)
                .setOngoing(true)
                .setContentIntent(
                    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                        // Tapping the notification opens the app's launch activity, if it has one.
                        PendingIntent.getActivity(context, NOTIFICATION_ID, it, PendingIntent.FLAG_IMMUTABLE)
                    },
                )
            val reason = held.lastOrNull()
            if (reason != null) {
                builder.setContentTitle(reason.title).setContentText(reason.text)
                // A negative progress shows no bar. A progress of 40 fills 40 of 100.
                if (reason.progress >= 0) builder.setProgress(100, reason.progress, false)
                return builder.build()
            }
            // No reason: the service runs for the media session.
            val now = MediaNow.current()
            // Each button sends its action to `MediaNow.button`.
            fun button(icon: Int, title: String, action: String) = builder.addAction(
                Notification.Action.Builder(Icon.createWithResource(context, icon), title, MediaNow.button(context, action)).build(),
            )
            if (now?.canPrevious == true) button(android.R.drawable.ic_media_previous, "Previous", "previous")
            // Only one of pause or play is shown, depending on whether media is playing. Play is
            // also shown when nothing is known about the session.
            if (now?.playing == true) {
                button(android.R.drawable.ic_media_pause, "Pause", "pause")
            } else {
                button(android.R.drawable.ic_media_play, "Play", "play")
            }
            if (now?.canNext == true) button(android.R.drawable.ic_media_next, "Next", "next")
            // Attaching the session token to the style links the notification to the media
            // controls.
            return builder.setContentTitle(now?.title)
                .setContentText(now?.artist)
                .setLargeIcon(MediaNow.artwork())
                .setStyle(Notification.MediaStyle().setMediaSession(MediaNow.token()))
                .build()
        }
    }
}

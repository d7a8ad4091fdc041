package app.basalt.android

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.FileObserver
import androidx.core.app.NotificationCompat
import org.json.JSONArray
import java.io.File

/**
 * Watches the feed of files shared with this device and puts each new entry
 * in the tray.
 */
object ShareNotices {

    /** Launch-intent extra carrying what a tapped notice asks the app to open. */
    const val ACTION_EXTRA = "basalt.action"
    /**
     * One preferences file holds both the feed path and the newest timestamp already shown.
     */
    private const val PREFS = "basalt-notices"
    private const val KEY_SEEN = "seen"
    private const val KEY_PATH = "path"
    private const val CHANNEL = "basalt-shares"
    const val FIRST_ID = 0x10000 // notice ids start here

    /** Watches the feed's folder; null while nothing is watched. */
    @Volatile
    private var observer: FileObserver? = null

    /** A file named [name] in the same folder as the feed, or null while no feed is set. */
    fun beside(context: Context, name: String): File? {
        val inbox = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PATH, null) ?: return null

        // A feed at /x/inbox.json with name "y" gives /x/y.
        return File(inbox).resolveSibling(name)
    }

    fun setPath(context: Context, path: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getString(KEY_PATH, null) != path) {
            prefs.edit().putString(KEY_PATH, path).apply()
            stop() // the old feed's folder is watched no longer
        }
        watch(context)
    }

    fun stop() { observer?.stopWatching(); observer = null }

    fun watch(context: Context) {
        // Only one observer at a time. Watching again means calling stop first.
        if (observer != null) return
        val app = context.applicationContext
        val inbox = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PATH, null) ?: return
        val file = File(inbox)
        // A path with no parent folder leaves nothing watched.
        val dir = file.parentFile ?: return
        dir.mkdirs() // so the folder can be watched before the feed is written
        @Suppress("DEPRECATION") // the (String) form also works on API < 29
        observer = object : FileObserver(dir.path, MOVED_TO or CLOSE_WRITE) {
            override fun onEvent(event: Int, name: String?) {
                // Other files in the folder are ignored.
                if (name == file.name) showNew(app, file)
            }
        }.also { it.startWatching() }
    }

    /**
     * Post every entry in the feed newer than the newest one seen before.
     * `synchronized`: two events read at once would share the same watermark
     * and post twice.
     */
    @Synchronized
    fun showNew(context: Context, inbox: File) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val seen = prefs.getLong(KEY_SEEN, 0L) // 0 on a fresh install: the whole backlog is new

        // An unreadable or half-written feed returns without moving the watermark, so the next
        // event tries again.
        val entries = runCatching { JSONArray(inbox.readText()) }.getOrNull() ?: return
        var newest = seen
        for (i in 0 until entries.length()) {
            val item = entries.optJSONObject(i) ?: continue
            // A missing "at" reads as 0, which is never above the watermark, so such an entry is
            // never posted.
            val at = item.optLong("at")
            if (at <= seen) continue
            // The feed need not be sorted, because the watermark takes the largest timestamp seen.
            newest = maxOf(newest, at)

            // no tray notice while the app is on screen; the entry still counts as seen
            if (BasaltPlugin.onScreenNow()) continue

            val actions = item.optJSONArray("actions")
            post(
                context,
                tag = item.optString("tag"),
                title = item.optString("title"),
                text = item.optString("text"),
                actions = List(actions?.length() ?: 0) { ix -> actions!!.optString(ix) },
            )
        }
        if (newest > seen) prefs.edit().putLong(KEY_SEEN, newest).apply()
    }

    /**
     * Posts one share notice. Each of [actions] is `label|action`; a tap hands
     * `share:<tag>` to the app under [ACTION_EXTRA], a button
     * `share-<action>:<tag>`. `false` when notifications are not permitted.
     */
    fun post(
        context: Context,
        tag: String,
        title: String,
        text: String,
        actions: List<String>,
    ): Boolean {
        // Below API 33, posting needs no runtime permission.
        val permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!permitted) return false

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once. Its importance cannot be changed after that.
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL, "Shared files",
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply {
                    description = "Files your other devices and your home send you."
                },
            )
        }

        // Ids stay within 0x10000..0x1FFFF. Two tags whose hashes share the low 16 bits land on
        // the same notice.
        val id = FIRST_ID + (tag.hashCode() and 0xFFFF)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_basalt)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            // a floating notification, not merely an audible one
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            // a tap opens the app on this share
            .setContentIntent(opening(context, "share:$tag", id))
            .apply {
                actions.forEachIndexed { i, a ->
                    // `label|action`
                    val bar = a.indexOf('|')
                    // "Open|open" gives the label "Open" and the action "open". Text with no bar
                    // leaves the action empty, so no button is added.
                    val label = if (bar == -1) a else a.substring(0, bar)
                    val action = a.substringAfter('|', "")

                    // request codes apart from the tap's, one per button
                    if (label.isNotEmpty() && action.isNotEmpty()) {
                        // Since id is at least 0x10000, button codes start at 0x80001 and never
                        // meet a tap code. For id 65541 the tap uses 65541 and the first button
                        // 524329.
                        addAction(0, label, opening(context, "share-$action:$tag", id * 8 + i + 1))
                    }
                }
            }
            .build()
        // one notice per tag: a newer share with the same tag replaces it
        manager.notify(id, notification)
        return true
    }

    /**
     * Opens the app's launch activity with [action] under [ACTION_EXTRA],
     * bringing an existing instance to the front rather than starting another.
     */
    private fun opening(context: Context, action: String, id: Int): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            PendingIntent.getActivity(
                context, id,
                launch.putExtra(ACTION_EXTRA, action)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
}

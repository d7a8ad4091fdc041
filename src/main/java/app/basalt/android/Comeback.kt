/*
 * Reminds the user, after a reboot or an app update, to become ready to receive again, but only
 * while some reason is stored as wanted. held keeps that set of reasons in private shared
 * preferences. onReceive reads the set through wanted and posts a low-priority notification that
 * opens the app's launch activity. Adding a reason cancels the notification, so it stands only
 * until a reason is added.
 */
package app.basalt.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

class Comeback : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val message = when (intent.action) {
      Intent.ACTION_BOOT_COMPLETED -> "Your phone restarted."
      Intent.ACTION_MY_PACKAGE_REPLACED -> "Basalt was updated."
      else -> return
    }
    // Stays silent when no reason is stored, for example after held has removed both.
    if (wanted(context).isEmpty()) return
    show(context, message)
  }

  companion object {
    /**
     * Only these two reasons are ever stored; held ignores any other.
     */
    private val READY = setOf("ready", "nearby")

    /**
     * Adds or removes a reason from the stored set of reasons to be ready
     * again; when a reason is added, any standing comeback notification is
     * cancelled.
     */
    fun held(context: Context, reason: String, wanted: Boolean) {
      if (reason !in READY) return
      val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      // Copies the stored set, because a set returned by SharedPreferences must not be changed in
      // place.
      val reasons = Comeback.wanted(context).toMutableSet()
      // Writes only when the set actually changed, so adding a reason already present or removing
      // an absent one leaves the preferences untouched.
      if (if (wanted) reasons.add(reason) else reasons.remove(reason)) {
        prefs.edit().putStringSet(KEY_WANTED, reasons).apply()
      }
      if (wanted) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        runCatching { manager.cancel(NOTIFICATION_ID) }
      }
    }

    fun wanted(context: Context): Set<String> =
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY_WANTED, emptySet()) ?: emptySet()

    private const val PREFS = "basalt-ready"
    private const val KEY_WANTED = "wanted"
    private const val NOTIFICATION_ID = 7743
    private const val CHANNEL = "basalt-comeback"

    private fun show(context: Context, message: String) {
      // From Android 13 the notification permission is granted at runtime; without it, nothing is
      // posted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
        != android.content.pm.PackageManager.PERMISSION_GRANTED) return
      val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The channel is created on the first broadcast and reused after that.
      if (manager.getNotificationChannel(CHANNEL) == null) {
        val channel = NotificationChannel(CHANNEL, "Ready to receive again", NotificationManager.IMPORTANCE_LOW)
        channel.description = "After the phone restarts or Basalt updates, one tap to be ready to receive again."
        manager.createNotificationChannel(channel)
      }
      // Without a launchable activity there is nothing for a tap to open, so no notification is
      // posted.
      val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
      // The request code reuses the notification id, and FLAG_UPDATE_CURRENT refreshes an earlier
      // pending intent that has the same code.
      val pending = PendingIntent.getActivity(context, NOTIFICATION_ID, launch,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
      val text = "$message Tap to be ready to receive again."
      val note = NotificationCompat.Builder(context, CHANNEL)
        .setSmallIcon(R.drawable.ic_stat_basalt)
        .setContentTitle("Basalt isn't receiving")
        .setContentText(text)
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setAutoCancel(true)
        .setContentIntent(pending)
        .build()
      // Posting failures are swallowed, so the receiver never throws.
      runCatching { manager.notify(NOTIFICATION_ID, note) }
    }
  }
}

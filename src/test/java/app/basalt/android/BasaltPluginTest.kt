/*
 * Drives BasaltPlugin commands through TestHost as the page would, then checks their effects on
 * Robolectric's shadows: window attributes, started intents, activity results, the media session,
 * the key store, MediaStore downloads, notifications and Wi-Fi. Each test gets a new TestHost from
 * launch, so static state and recorded events start empty. Answers are compared as the strings
 * Call holds, and data parses the JSON after "resolved ".
 */
package app.basalt.android

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.basalt.TestHost
import app.basalt.client.RustWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BasaltPluginTest {
    private lateinit var host: TestHost
    /**
     * A getter, so it reads the host that launch made for the current test.
     */
    private val activity get() = host.activity

    @Before
    fun launch() {
        host = TestHost.launch()
    }

    /**
     * The answer string, or null if none came within TestHost's wait.
     */
    private fun call(command: String, json: String = "{}") = host.call(command, json).answer

    /**
     * Throws on a rejection or a missing answer, so a command that fails also fails the test here.
     */
    private fun data(answer: String?) = JSONObject(answer!!.removePrefix("resolved "))

    /**
     * Pops the next started activity, so each check takes one intent, in order.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun windowCommandsChangeTheWindowAndTheWebView() {
        // 0.5 reaches the window's screenBrightness unchanged.
        assertEquals("resolved {}", call("level", """{"level":0.5}"""))
        assertEquals(0.5f, activity.window.attributes.screenBrightness)
        call("orientation", """{"mode":"landscape"}""")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        // Without a mode the orientation goes back to UNSPECIFIED.
        call("orientation")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        call("haptic", """{"kind":"tick"}""")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The web view is the content's first child, where TauriActivity's setContentView puts it.
        assertEquals(HapticFeedbackConstants.CLOCK_TICK, shadowOf(content.getChildAt(0) as RustWebView).lastHapticFeedbackPerformed())
        assertEquals("resolved {}", call("immersive", """{"on":true}"""))
        assertEquals(
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            WindowCompat.getInsetsController(activity.window, activity.window.decorView).systemBarsBehavior,
        )
    }

    @Test
    fun intentsLeaveTheAppOrReject() {
        assertEquals("resolved {}", call("openUri", """{"uri":"https://basalt.test/"}"""))
        assertEquals("https://basalt.test/", started().dataString)
        // Without a uri the command rejects instead of starting anything.
        assertEquals("rejected: No address to open.", call("openUri"))
        call("email", """{"to":"ann@basalt.test","subject":"Hi","body":"Text"}""")
        started().run {
            // The address is percent-encoded in the mailto URI, so @ becomes %40.
            assertEquals("mailto:ann%40basalt.test", dataString)
            assertEquals("Text", getStringExtra(Intent.EXTRA_TEXT))
        }
        call("openWith", """{"url":"https://basalt.test/a.mp4","mime":"video/mp4","title":"Open with"}""")
        // openWith and shareText wrap their intent in a chooser, and the real one sits in
        // EXTRA_INTENT.
        assertEquals("video/mp4", started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        call("shareText", """{"text":"hello"}""")
        assertEquals("hello", started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        val apk = File(activity.filesDir, "b.apk").apply { writeText("apk") }
        assertEquals("resolved {}", call("install", """{"path":"${apk.path}"}"""))
        // The APK goes out as a content URI, not a file one.
        assertEquals("content", started().data!!.scheme)
        assertEquals("rejected: There is no file at /none.apk.", call("install", """{"path":"/none.apk"}"""))
        // From here Robolectric matches intents against installed activities, and none handles a
        // web link, so openUri rejects.
        shadowOf(activity.application).checkActivities(true)
        assertEquals("rejected: No app on this phone can open that.", call("openUri", """{"uri":"https://basalt.test/"}"""))
    }

    @Test
    fun pickAnswersWithThePickedUrisOrNone() {
        // answer stays null until the result arrives, because picking runs through an activity
        // result.
        val many = host.call("pick", """{"kind":"image","multiple":true}""")
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("image/*", asked.type)
        // Two URIs in the clip, and both come back, in order, in uris.
        val clip = ClipData.newRawUri("", Uri.parse("content://a/1")).apply { addItem(ClipData.Item(Uri.parse("content://a/2"))) }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(listOf("content://a/1", "content://a/2"), data(many.answer).getJSONArray("uris").let { a -> List(a.length()) { a.getString(it) } })
        val none = host.call("pick", "{}")
        // A cancel with no data answers with an empty list, not a rejection.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("""resolved {"uris":[]}""", none.answer)
    }

    @Test
    fun mediaPressesComeBackAsEventsUntilEnded() {
        call("media", """{"title":"Song","duration":200,"playing":true}""")
        // Idling runs the media setup that the command posted, before the token is read.
        TestHost.idle()
        assertNotNull(MediaNow.token())
        // Sends the next button's broadcast straight to the receiver.
        MediaNow.Buttons().onReceive(activity, Intent("app.basalt.android.media.next"))
        TestHost.idle()
        assertEquals(listOf("""media {"action":"next","position":-1}"""), host.events)
        call("mediaEnd")
        TestHost.idle()
        // mediaEnd releases the session, so the token is gone.
        assertNull(MediaNow.token())
    }

    @Test
    fun activityHooksReachPipAndThePlayer() {
        call("mpvInit", """{"observed":{"pause":"flag"}}""")
        call("pip", """{"playing":true,"width":1920,"height":800}""")
        activity.onPictureInPictureModeChanged(true, Configuration())
        host.controller.pause().stop()
        TestHost.idle()
        // The pip event comes first, then the mpv pause property as true once the activity stops.
        assertEquals(listOf("""pip {"active":true}""", """mpv {"name":"pause","data":true}"""), host.events)
    }

    @Test
    fun keysAreMadeOnceAndSignUnderTheirAlias() {
        val key = data(call("key", """{"alias":"me"}""")).getString("publicKey")
        // The same alias gives the same public key, so a key is made only once.
        assertEquals(key, data(call("key", """{"alias":"me"}""")).getString("publicKey"))
        // The message has a non-ASCII character, so the signature is checked over its UTF-8 bytes.
        val signed = data(call("keySign", """{"alias":"me","message":"héllo"}""")).getString("signature")
        val verify = Signature.getInstance("SHA256withECDSA")
        // The public key comes back in Base64 as an X.509 SubjectPublicKeyInfo; flags 0 is
        // Base64.DEFAULT.
        verify.initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(key, 0))))
        verify.update("héllo".toByteArray())
        assertTrue(verify.verify(Base64.decode(signed, 0)))
        // An alias that was never made rejects instead of creating a key.
        assertEquals("rejected: There is no key named you.", call("keySign", """{"alias":"you","message":"x"}"""))
    }

    @Test
    fun downloadsArePublishedOrDropped() {
        val resolver = activity.contentResolver
        fun create() = Uri.parse(data(call("createDownload", """{"name":"a.txt","folder":"Basalt","mime":"text/plain"}""")).getString("uri"))
        val kept = create()
        resolver.openOutputStream(kept)!!.use { it.write("hi".toByteArray()) }
        call("finishDownload", """{"uri":"$kept","ok":true}""")
        // Published: IS_PENDING is 0 and the folder sits under Download/.
        resolver.query(kept, arrayOf(MediaStore.Downloads.IS_PENDING, MediaStore.Downloads.RELATIVE_PATH), null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
            assertEquals("Download/Basalt", it.getString(1))
        }
        val dropped = create()
        call("finishDownload", """{"uri":"$dropped","ok":false}""")
        // A failed download's row is deleted, so the query finds nothing.
        assertEquals(0, resolver.query(dropped, null, null, null)!!.use { it.count })
    }

    @Test
    fun shareNoticesArePostedTappedAndCancelled() {
        val feed = File(activity.filesDir, "feed/inbox.json")
        call("shareNotices", """{"path":"${File(activity.filesDir, "old/inbox.json").path}"}""")
        assertEquals("resolved {}", call("shareNotices", """{"path":"${feed.path}"}"""))
        // The watch moved from the old feed's folder to the new one, which it makes.
        assertTrue(feed.parentFile!!.isDirectory)
        host.controller.pause().stop()
        // One notice in the feed, tagged t1 and titled Photo.
        feed.writeText("""[{"at":5,"tag":"t1","title":"Photo","text":"From Ann","actions":["Open|open"]}]""")
        // What the feed's watch does on CLOSE_WRITE, an event that Robolectric's FileObserver never sends.
        ShareNotices.showNew(activity, feed)
        val notices = shadowOf(activity.getSystemService(NotificationManager::class.java))
        assertEquals("Photo", notices.allNotifications.single().extras.getString("android.title"))
        // A tap arrives as a new intent carrying ACTION_EXTRA "share:t1" through onNewIntent, and
        // the plug-in reports it as an action event.
        host.controller.newIntent(Intent().putExtra(ShareNotices.ACTION_EXTRA, "share:t1"))
        TestHost.idle()
        assertEquals(listOf("""action {"action":"share:t1"}"""), host.events)
        call("cancelShare", """{"tag":"t1"}""")
        // Cancelling by tag removes the only notification.
        assertTrue(notices.allNotifications.isEmpty())
    }

    @Test
    fun nearbyCommandsReachWifi() {
        // An 8-character passphrase, the shortest WPA2 accepts.
        assertEquals("resolved {}", call("nearbyHost", """{"name":"DIRECT-bs-a","passphrase":"12345678"}"""))
        assertTrue(data(call("nearbyState")).getBoolean("hosting"))
        assertEquals("resolved {}", call("nearbyStopHost"))
        assertEquals("""resolved {"count":0}""", call("nearbyClients"))
        assertEquals("resolved {}", call("nearbyLeave"))
        val join = host.call("nearbyJoin", """{"ssid":"DIRECT-bs-b","passphrase":"12345678"}""")
        // The join waits on a network request; reporting it unavailable ends the join with a
        // rejection.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single().onUnavailable()
        TestHost.idle()
        assertEquals("rejected: It couldn't join that device's Wi-Fi.", join.answer)
        val wifi = shadowOf(activity.getSystemService(WifiManager::class.java))
        // timestamp is in microseconds since boot, so the result looks just seen.
        wifi.setScanResults(listOf(ScanResult().apply { SSID = "DIRECT-bs-b"; level = -40; timestamp = SystemClock.elapsedRealtime() * 1000 }))
        val scan = host.call("nearbyScan", "{}")
        // The scan answers only after time has passed, and 3 s of clock gets it there.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("""resolved {"found":[{"ssid":"DIRECT-bs-b","level":-40}]}""", scan.answer)
        // With Wi-Fi off, wifiPanel opens the system Wi-Fi panel and nearbyState reports wifiOn as
        // false.
        activity.getSystemService(WifiManager::class.java)!!.isWifiEnabled = false
        call("wifiPanel")
        assertEquals(Settings.Panel.ACTION_WIFI, started().action)
        assertFalse(data(call("nearbyState")).getBoolean("wifiOn"))
    }

    @Test
    fun playAnswersWhenThePlayStoreIsMissing() {
        // Without the Play Store, each Play command resolves with a negative answer instead of
        // rejecting.
        assertEquals("""resolved {"asked":false}""", call("playReview"))
        assertFalse(data(call("playUpdateCheck")).getBoolean("available"))
        assertFalse(data(call("playUpdateStart")).getBoolean("started"))
    }
}

/*
 * Tests Pip against a small activity that keeps the last picture-in-picture params and fakes the
 * mode, and also tests the Restart path taken by a second MainActivity launch. Pip rebuilds its
 * params for a pause change only while in picture-in-picture, and its play action reaches the
 * toggle only until stop. A second launch finishes and starts Restart. Restart relaunches
 * MainActivity with the shared URIs as clip data, kills the old pid, and kills its own process
 * after 1500 ms.
 */
package app.basalt.android

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.util.Rational
import app.basalt.client.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PipTest {
    class PipActivity : Activity() {
        var params: PictureInPictureParams? = null
        var inPip = false
        override fun setPictureInPictureParams(params: PictureInPictureParams) { this.params = params }
        override fun isInPictureInPictureMode() = inPip
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun setAppliesParamsWhosePlayButtonToggles() {
        val activity = Robolectric.buildActivity(PipActivity::class.java).setup().get()
        shadowOf(activity.packageManager).setSystemFeature("android.software.picture_in_picture", true)
        val calls = mutableListOf<String>()
        val pip = Pip(activity, { calls += "toggle" }, {}, {})
        pip.start()
        pip.set(true, 1920, 800)
        val set = activity.params!!
        // 1920/800 is 2.4, which is above Android's 2.39:1 limit for picture-in-picture, so the
        // ratio is expected at 239:100.
        assertEquals(Rational(239, 100), set.aspectRatio)
        assertTrue(set.isAutoEnterEnabled)
        pip.paused(true)
        // Outside picture-in-picture, a pause change leaves the params untouched.
        assertSame(set, activity.params)
        activity.inPip = true
        pip.paused(false)
        pip.paused(true)
        assertEquals("Play", activity.params!!.actions.single().title)

        activity.params!!.actions.single().actionIntent.send()
        idle()
        pip.stop()
        set.actions.single().actionIntent.send()
        idle()
        // The action sent before stop reaches the toggle. The one kept from the first params is
        // sent after stop and does not.
        assertEquals(listOf("toggle"), calls)
    }

    @Test
    fun aSecondLaunchRestartsWithTheIntentAndItsSharedUris() {
        // opened is static and survives earlier tests, so it is reset by reflection to make the
        // first launch below count as the first.
        Restart::class.java.getDeclaredField("opened").apply { isAccessible = true }.set(null, false)
        val uris = arrayListOf(Uri.parse("content://a/1"), Uri.parse("content://a/2"))
        val launch = Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val second = Robolectric.buildActivity(MainActivity::class.java, launch).create().get()
        assertTrue(second.isFinishing)
        // The extra names pid 4242, which Restart is then expected to kill.
        val restart = shadowOf(second).nextStartedActivity.putExtra("old-process", 4242)
        assertEquals(Restart::class.java.name, restart.component!!.className)

        val trampoline = Robolectric.buildActivity(Restart::class.java, restart).create().get()
        val relaunch = shadowOf(trampoline).nextStartedActivity
        assertEquals("app.basalt.client.MainActivity", relaunch.component!!.className)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, relaunch.action)
        assertEquals(uris, (0 until 2).map { relaunch.clipData!!.getItemAt(it).uri })
        assertTrue(ShadowProcess.wasKilled(4242))
        idle(1500)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}

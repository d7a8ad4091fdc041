/*
 * Drives MediaNow end to end. show gets an Info whose cover URL points at a local HTTP server
 * serving a 2×2 PNG. The test waits until the cover is fetched, then sends one press through the
 * Buttons receiver and one through the media session callback. After end, the token is gone, and a
 * later press is expected to reach the handler no more.
 */
package app.basalt.android

import android.content.Intent
import android.media.session.MediaSession
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MediaNowTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun showFetchesTheCoverAndHandsPressesBackUntilEnd() {
        val app = RuntimeEnvironment.getApplication()
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 lets the system choose a free port, which is read back through server.address to
        // build the cover URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        server.start()
        val info = MediaNow.Info("Song", "Artist", "Album", 215.5, 10.0, true, true, true, "http://127.0.0.1:${server.address.port}/c.png")
        val presses = mutableListOf<String>()
        MediaNow.show(app, info) { action, position -> presses += "$action $position" }
        idle()
        assertSame(info, MediaNow.current())
        val until = System.currentTimeMillis() + 10000
        // The cover arrives asynchronously, so this loop polls for up to ten seconds and runs
        // queued main-looper work on every round.
        while (MediaNow.artwork() == null && System.currentTimeMillis() < until) { Thread.sleep(10); idle() }
        server.stop(0)
        assertNotNull(MediaNow.artwork())

        MediaNow.Buttons().onReceive(app, Intent("app.basalt.android.media.next"))
        idle()
        // The callback is read by reflection from a static field. onSeekTo takes milliseconds, so
        // 5000 is expected in the presses as seek 5.0 seconds. The next button carries no position
        // and shows up as -1.0.
        val callback = MediaNow::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(null)
        (callback as MediaSession.Callback).onSeekTo(5000)
        MediaNow.end(app)
        idle()
        assertNull(MediaNow.token())
        // The session has ended, so this press must not add a third entry.
        MediaNow.press("play")
        idle()
        assertEquals(listOf("next -1.0", "seek 5.0"), presses)
    }
}

/*
 * Tests NearbyWifi against Robolectric's connectivity, Wi-Fi and P2P shadows, collecting each
 * callback result in got. The host tests cover the client count: null before a group exists, 1
 * after a client is added. They also cover a stop that first meets a BUSY answer. join answers
 * once per call through a network request callback. leave waits for a network only when the active
 * one was Wi-Fi, and scan answers from fresh or already-heard results.
 */
package app.basalt.android

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NearbyWifiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(ConnectivityManager::class.java)!!
    private val cm = shadowOf(manager)
    private val wifi = NearbyWifi(app)
    private val got = mutableListOf<Any?>()
    private val refused = "It couldn't join that device's Wi-Fi."

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Finds the one network callback that start registered by comparing the shadow's callbacks
     * before and after.
     */
    private fun added(start: () -> Unit): ConnectivityManager.NetworkCallback {
        val old = cm.networkCallbacks.toSet()
        start()
        return (cm.networkCallbacks - old).single()
    }

    private fun join() = added { wifi.join("DIRECT-bs-a", "passphrase") { got += it } }

    @Test
    fun hostCountsClientsAndStopsThroughABusyAnswer() {
        val p2p = shadowOf(app.getSystemService(WifiP2pManager::class.java))
        wifi.clients { got += it }
        wifi.host("DIRECT-bs-test", "passphrase") { got += it }
        idle()
        val channel = NearbyWifi::class.java.getDeclaredField("channel").apply { isAccessible = true }.get(wifi)
        p2p.setGroupInfo(channel as WifiP2pManager.Channel, WifiP2pGroup().apply { addClient(WifiP2pDevice()) })
        wifi.clients { got += it }
        idle()
        // The next P2P action fails with BUSY. The test still expects no failure reported: stopped
        // arrives only after 400 ms more, and afterwards there are 0 clients.
        p2p.setNextActionFailure(WifiP2pManager.BUSY)
        wifi.stopHost { got += "stopped" }
        idle()
        assertEquals(listOf(null, null, 1), got)
        idle(400)
        wifi.clients { got += it }
        assertEquals(listOf(null, null, 1, "stopped", 0), got)
    }

    @Test
    fun joinAnswersOnceWhenAvailableUnavailableOrOutOfTime() {
        val net = ShadowNetwork.newInstance(7)
        // Two onAvailable calls give a single answer, and only after 1500 ms. Nothing has arrived
        // at 1499 ms, and at 1500 ms the process is bound to that network.
        join().apply { onAvailable(net); onAvailable(net) }
        idle(1499)
        assertEquals(listOf<Any?>(), got)
        idle(1)
        assertSame(net, manager.boundNetworkForProcess)
        // An unavailable network gives the refusal right away and leaves joinedNow false.
        join().onUnavailable()
        idle()
        assertFalse(NearbyWifi.joinedNow)
        val late = join()
        // With no answer at all, five minutes ends in a refusal, and the callback is unregistered.
        idle(5 * 60000)
        assertEquals(listOf(null, refused, refused), got)
        assertFalse(late in cm.networkCallbacks)
    }

    @Test
    fun leaveWaitsForWifiOnlyWhereItWasOnWifi() {
        join()
        // The active network is not Wi-Fi here, so leave answers at once.
        wifi.leave { got += "left" }
        cm.setNetworkCapabilities(manager.activeNetwork, NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build())
        join()
        // Once Wi-Fi is the active network, leave registers its own callback and answers when a
        // network becomes available.
        added { wifi.leave { got += "back" } }.onAvailable(ShadowNetwork.newInstance(8))
        assertEquals(listOf("left"), got)
        idle()
        join()
        wifi.leave { got += "not back" }
        // Without any network, leave still answers, but only at 20000 ms.
        idle(19999)
        assertEquals(listOf("left", "back"), got)
        idle(1)
        assertEquals("not back", got.last())
    }

    @Test
    fun scanReadsAFreshScanLaterAndWhatWasHeardWhenRefused() {
        val scanner = shadowOf(app.getSystemService(WifiManager::class.java))
        scanner.setScanResults(listOf(-70, -40).map {
            ScanResult().apply { SSID = "DIRECT-bs-a"; level = it; timestamp = SystemClock.elapsedRealtime() * 1000 }
        })
        // The clock moves 30 seconds first, so the scan below can start. Its results come back 3
        // seconds later as the strongest level per SSID: -40 out of -70 and -40.
        idle(30000)
        wifi.scan { got.add(it) }
        idle(2999)
        assertEquals(listOf<Any?>(), got)
        idle(1)
        scanner.setStartScanSucceeds(false)
        idle(30000)
        // The scan start is refused here, so the results already heard are answered at once.
        wifi.scan { got.add(it) }
        assertEquals(List(2) { listOf("DIRECT-bs-a" to -40) }, got)
    }
}

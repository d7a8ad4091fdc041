/*
 * Tests NearbyBle through TestHost calls on Robolectric's Bluetooth shadows. bleReady advertises
 * an announcement and opens a GATT server whose incoming writes come back as ble events. bleStop,
 * or a Wi-Fi P2P connection change, ends the advertising. bleLook reports only scan results that
 * carry an announcement, and bleWake connects to one phone at a time. JUnit builds a new instance
 * for every test, so each test gets its own launched host and an enabled adapter.
 */
package app.basalt.android

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import app.basalt.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class NearbyBleTest {
    private val service = UUID.fromString("b5a17000-6e0d-4c3e-9f5a-1c2d3e4f5a6b")
    private val peer = "00:11:22:33:44:55"
    private val other = "00:11:22:33:44:66"
    private val app = RuntimeEnvironment.getApplication()
    private val host = TestHost.launch()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter.also { shadowOf(it).setEnabled(true) }

    /**
     * The SSID and passphrase stay fixed, so only the length of info decides whether the
     * announcement fits.
     */
    private fun ready(info: String) =
        host.call("bleReady", """{"info":"$info","ssid":"DIRECT-bs-a","passphrase":"12345678"}""").answer

    /**
     * Every result has signal level -60. A null record is a phone heard with nothing announced.
     */
    private fun heard(address: String, record: ScanRecord? = null) =
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(adapter.getRemoteDevice(address), record, -60, 0))

    @Test
    fun readyAnnouncesHearsWakesAndStops() {
        val advertiser = shadowOf(adapter.bluetoothLeAdvertiser)
        shadowOf(adapter).setEnabled(false)
        assertEquals("rejected: Bluetooth is off.", ready("Ann"))
        shadowOf(adapter).setEnabled(true)
        // Both rejections come before anything is advertised, so the count below is 1, from the
        // last call only.
        assertEquals("rejected: What this phone announces is too long for Bluetooth.", ready("A name far too long to announce"))
        assertEquals("resolved {}", ready("Ann"))
        assertEquals(1, advertiser.advertisementRequestCount)

        // The GATT server is read by reflection from the NearbyBle object. A write of Bob to its
        // first characteristic plays a remote phone, and the test expects it as a from event.
        val server = NearbyBle::class.java.getDeclaredField("server").apply { isAccessible = true }
            .get(NearbyBle) as BluetoothGattServer
        shadowOf(server).notifyOnCharacteristicWriteRequest(adapter.getRemoteDevice(peer), 1,
            server.getService(service).characteristics[0], false, true, 0, "Bob".toByteArray())
        TestHost.idle()
        assertEquals(listOf("""ble {"from":"Bob"}"""), host.events)

        assertEquals("resolved {}", host.call("bleStop", "{}").answer)
        assertEquals(0, advertiser.advertisementRequestCount)
        assertTrue(shadowOf(server).isClosed)

        // Once the Wi-Fi group it announces is down, a phone is no longer ready.
        assertEquals("resolved {}", ready("Ann"))
        // This broadcast alone, with no bleStop, is expected to stop the advertising.
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION))
        TestHost.idle()
        assertEquals(0, advertiser.advertisementRequestCount)
    }

    @Test
    fun lookReportsReadyPhonesOnly() {
        val said = "Ann\nDIRECT-bs-a\n12345678".toByteArray()
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(service.leastSignificantBits).putLong(service.mostSignificantBits).array()
        // The record holds a complete 128-bit service UUID list (length 17, type 7, UUID
        // little-endian), then a manufacturer field (type 0xFF, company 0xFFFF). Its text is info,
        // SSID and passphrase joined by newlines. That field's length byte is the text size plus
        // 3, one byte for the type and two for the company id.
        heard(peer, ScanRecord.parseFromBytes(byteArrayOf(17, 7) + uuid + byteArrayOf((said.size + 3).toByte(), -1, -1, -1) + said))
        // This phone has no record, so it must not show up among the events.
        heard(other)
        assertEquals("resolved {}", host.call("bleLook", """{"on":true}""").answer)
        assertEquals(listOf("""ble {"address":"$peer","level":-60,"info":"Ann","ssid":"DIRECT-bs-a","passphrase":"12345678"}"""),
            host.events)
        host.call("bleLook", """{"on":false}""")
        assertEquals(0, shadowOf(adapter.bluetoothLeScanner).activeScans.size)
    }

    @Test
    fun wakeTalksToOnePhoneAtATimeAndGivesUpWithoutAnAnswer() {
        heard(peer)
        heard(other)
        val first = host.call("bleWake", """{"address":"$peer","from":"Bob"}""")
        val second = host.call("bleWake", """{"address":"$other","from":"Bob"}""")
        assertNull(first.answer)
        // The first wake is still pending, so no GATT connection is opened to the second phone
        // yet.
        assertEquals(0, shadowOf(adapter.getRemoteDevice(other)).bluetoothGatts.size)

        // The first phone is heard but never connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals("rejected: It couldn't connect to that phone.", first.answer)
        assertTrue(shadowOf(shadowOf(adapter.getRemoteDevice(peer)).bluetoothGatts.single()).isClosed)

        // The GATT shadow is given the service with a writable characteristic, then a connection.
        // After that, the wake writes the from value and resolves.
        val gatt = shadowOf(shadowOf(adapter.getRemoteDevice(other)).bluetoothGatts.single())
        gatt.addDiscoverableService(BluetoothGattService(service, 0).apply {
            addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("b5a17001-6e0d-4c3e-9f5a-1c2d3e4f5a6b"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        })
        gatt.notifyConnection(other)
        TestHost.idle()
        assertEquals("resolved {}", second.answer)
        assertEquals("Bob", String(gatt.latestWrittenBytes))
    }
}

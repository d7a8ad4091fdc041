/*
 * Runs three Bluetooth LE roles from one object: advertising with a GATT server while ready, a
 * scan filtered on the service while looking, and a queue of wake talks that run one at a time.
 * Public calls such as ready, wake and stopReady post to the main looper, and the steps the
 * callbacks post land in the methods named Later or Now, so the fields change on one thread.
 * readyWith and lookWanted record what is wanted apart from what runs, and restart replays both
 * after Bluetooth comes back or the app resumes. init has to run first, because every path reads
 * context.
 */
package app.basalt.android

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.basalt.client.PermissionHelper
import app.tauri.plugin.JSObject
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Bluetooth between Basalt phones. A ready phone runs a GATT server with
 * the Basalt service and advertises it, announcing what [ready] was given
 * (its info, and the Wi-Fi group a waking phone joins); a looking phone
 * scans for the service and reports each ready phone as event `ble`.
 * Waking a ready phone writes who wakes it to the service's one
 * characteristic; the ready phone reports that as event `ble` too.
 *
 * All state lives on the main thread: the platform's callbacks post their
 * steps there.
 */
object NearbyBle {
    /**
     * Every ready phone advertises this service, and every look filters its scan on it; a wake
     * needs it on the peer.
     */
    private val SERVICE = UUID.fromString("b5a17000-6e0d-4c3e-9f5a-1c2d3e4f5a6b")
    /**
     * The service's only characteristic, written with a response, which carries the waker's text.
     */
    private val WRITE = UUID.fromString("b5a17001-6e0d-4c3e-9f5a-1c2d3e4f5a6b")

    /** The company id kept for tests and makers without one: what a ready phone announces. */
    private const val MAKER = 0xFFFF
    /**
     * One deadline for a whole talk, from the first scan to the write's answer, not one per step:
     * 15 seconds.
     */
    private const val TALK_MS = 15000L
    /**
     * Asked for once services are found; the write waits for the MTU callback, whatever size the
     * peer grants.
     */
    private const val MTU = 517

    /**
     * Reasons handed back through done and scan, shared by announcing, looking and talking.
     */
    private const val NOT_ALLOWED = "Basalt isn't allowed to use Bluetooth."
    private const val OFF = "Bluetooth is off."

    /**
     * Every posted step runs on this handler, which keeps the fields to one thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Set by init and read by nearly every method; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /** info, ssid and passphrase while ready is wanted, until stopReady. */
    private var readyWith: List<String>? = null
    /** The GATT server; its callback answers writes off the main thread. */
    @Volatile
    private var server: BluetoothGattServer? = null
    /** The running advertisement's callback. */
    private var announcing: AdvertiseCallback? = null
    /** Follows Wi-Fi Direct changes while ready. */
    private var watching: BroadcastReceiver? = null
    /** Whether looking is wanted, and the look's scan while it runs. */
    private var lookWanted = false
    /**
     * Non-null only while a look's scan started; clearing it makes scanResultNow drop results that
     * are already posted.
     */
    private var looking: ScanCallback? = null
    /** The talk that listens for its phone: that phone's address, the scan, what to do once heard. */
    private var listening: Triple<String, ScanCallback, (BluetoothDevice) -> Unit>? = null
    /** Talks not yet run: address, what to write, done. */
    private val talks = ArrayDeque<Triple<String, String, (String?) -> Unit>>()
    /**
     * True from the moment pump starts a talk until clearBusyAndPump, so at most one talk uses the
     * radio at a time.
     */
    private var busy = false

    private fun log(text: String) {
        Log.i("BasaltNearby", text)
    }

    /**
     * Looked up on every use, not cached; null where the system has no Bluetooth service.
     */
    private val manager: BluetoothManager?
        get() = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?

    /** The adapter while Bluetooth is on. */
    private val adapter: BluetoothAdapter?
        get() = manager?.adapter?.takeIf { it.isEnabled }

    /**
     * Below Android 12 the BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT runtime
     * permissions don't exist, so only newer systems are checked.
     */
    private fun allowed(vararg permissions: String) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionHelper.hasAllPermissions(context, permissions)

    /**
     * Turns an advertising error code into a sentence for done; any code not listed gets the
     * general one.
     */
    private fun advertiseReason(code: Int) = when (code) {
        AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE -> "What this phone announces is too long for Bluetooth."
        AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> "Bluetooth is busy announcing for other apps: try again in a moment."
        AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> "This phone can't announce itself over Bluetooth."
        else -> "Bluetooth couldn't start announcing this phone."
    }

    /**
     * From the plug-in's load: Bluetooth going off and on, and the
     * app coming back to the front, restart what was wanted.
     */
    fun init(activity: Activity) {
        // Read before context is assigned, so it is true only on the first call.
        val first = !::context.isInitialized
        context = activity.applicationContext
        (activity as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // Posted to the main looper, so the step runs after the resume dispatch has
                // returned.
                main.post(IntDispatchRunnable(5))
            }
        })
        // A new activity (after a rotation, say) needs its own observer, but one receiver does.
        if (!first) return
        // Registered once on the application context, so it outlives the activities; no reference
        // to it is kept, so it is never unregistered.
        val changed = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the settled states act: turning on, turning off and a missing extra (ERROR)
                // fall through.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF -> main.post(IntDispatchRunnable(6))
                    BluetoothAdapter.STATE_ON -> main.post(IntDispatchRunnable(7))
                }
            }
        }
        // Not exported, so other apps can't send it this action.
        ContextCompat.registerReceiver(context, changed, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /** The app came back to the front. */
    @JvmStatic
    fun resumedLater() = restart()

    /** Bluetooth went off, and with it the server, the advertisement and the scans; what was wanted stays wanted. */
    @JvmStatic
    fun wentOffLater() {
        // The references are dropped without stopping anything: with Bluetooth off, adapter is
        // null, so stopAdvertising and stopScan couldn't be reached.
        announcing = null
        // Closing the server makes announce open a new one next time, because it opens one only
        // while server is null.
        server?.close()
        server = null
        // lookWanted and readyWith stay set, and that is how restart knows what to start again.
        looking = null
    }

    /** Bluetooth came back on. */
    @JvmStatic
    fun cameOnLater() = restart()

    /**
     * Replays what is wanted: announce reuses readyWith's three lines, and look(true) replaces any
     * scan handle that is left. No caller waits, so failures here are only logged.
     */
    private fun restart() {
        readyWith?.let { said -> announce(said) { reason -> reason?.let { log("ready again: $it") } } }
        if (lookWanted) look(true)
    }

    /** Be ready: done gets null once advertising runs, or the reason it doesn't. */
    fun ready(info: String, ssid: String, passphrase: String, done: (String?) -> Unit) {
        // The fields are joined with newlines and split on them by scanResultNow, so none may
        // contain a newline: info "A\nB" would move B into ssid.
        main.post(DispatchRunnable(info, this, ssid, passphrase, done))
    }

    @JvmStatic
    fun readyLater(info: String, self: NearbyBle, ssid: String, passphrase: String, done: (String?) -> Unit) =
        with(self) {
            // Stored before announcing, so restart retries even an announce that failed, once
            // Bluetooth or the app comes back.
            val said = listOf(info, ssid, passphrase)
            readyWith = said
            announce(said, done)
        }

    @SuppressLint("MissingPermission")
    private fun announce(said: List<String>, done: (String?) -> Unit) {
        // ADVERTISE covers the advertisement and CONNECT the GATT server.
        if (!allowed(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)) {
            return done(NOT_ALLOWED)
        }
        // adapter is null when Bluetooth is off or missing; either way the reason is OFF.
        val advertiser = adapter?.bluetoothLeAdvertiser ?: return done(OFF)
        // One server serves every announce; a new one opens only after wentOffLater or
        // stopReadyNow closed the last one.
        if (server == null) {
            server = manager?.openGattServer(context, serverCallback)?.apply {
                // A primary service with one characteristic; PROPERTY_WRITE means the writer waits
                // for the response that serverCallback sends.
                addService(BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                    addCharacteristic(BluetoothGattCharacteristic(WRITE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
                })
            }
        }
        // A second ready call, with a new passphrase say, replaces the running advertisement
        // instead of adding another.
        announcing?.let { advertiser.stopAdvertising(it) }
        val callback = object : AdvertiseCallback() {
            override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                // Success and failure both go back through the main looper along with done; null
                // means advertising runs.
                main.post(PairDispatchRunnable(0, null, done))
            }

            override fun onStartFailure(errorCode: Int) {
                main.post(PairDispatchRunnable(0, advertiseReason(errorCode), done))
            }
        }
        // Recorded before starting, so a later announce or stopReadyNow can stop this
        // advertisement even before its callback fires.
        announcing = callback
        // The service goes in the advertisement; info, ssid and passphrase, a line each, in the
        // scan response, which holds 27 bytes of them.
        advertiser.startAdvertising(
            AdvertiseSettings.Builder().setConnectable(true).build(),
            AdvertiseData.Builder().addServiceUuid(ParcelUuid(SERVICE)).build(),
            AdvertiseData.Builder().addManufacturerData(MAKER, said.joinToString("\n").toByteArray()).build(),
            callback,
        )
    }

    /** The advertisement started, or the reason it didn't. */
    @JvmStatic
    fun announcedLater(reason: String?, done: (String?) -> Unit) {
        // Only a successful start posts the further step; a failure is logged and reported, and
        // nothing more.
        if (reason == null) main.post(IntDispatchRunnable(4)) else log("announcing: $reason")
        done(reason)
    }

    /** Each write to the characteristic is answered, and reported on the main thread. */
    private val serverCallback = object : BluetoothGattServerCallback() {
        @SuppressLint("MissingPermission")
        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray,
        ) {
            // Answering first lets the waking phone's onCharacteristicWrite fire with success,
            // which ends its talk as taken. The value is decoded with the platform's default
            // charset, which is UTF-8 on Android.
            if (responseNeeded) server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
            main.post(StringTask(1, String(value)))
        }
    }

    /** Someone woke this phone. */
    @JvmStatic
    fun writtenHere(from: String) {
        log("woken by $from")
        // No event goes out while no plug-in is current.
        BasaltPlugin.current?.trigger("ble", JSObject().put("from", from))
    }

    /**
     * A ready phone announces its own Wi-Fi group: from now on, each
     * Wi-Fi Direct change looks whether that group is still up.
     */
    @JvmStatic
    fun watchOwnWifiNow() {
        // A second call while watching, or a call once readyWith is cleared, registers nothing.
        if (watching != null || readyWith == null) return
        val look = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Every connection change posts a step; the intent itself is never read.
                main.post(IntDispatchRunnable(1))
            }
        }
        watching = look
        ContextCompat.registerReceiver(context, look, IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /** A Wi-Fi Direct change. */
    @JvmStatic
    fun watchLater() {
        // readyWith's second line is the SSID; ready(info, "", "") announces no group, so it is
        // never dropped here.
        val ssid = readyWith?.get(1) ?: return
        if (ssid.isEmpty() || NearbyWifi.shared(context).isHosting()) return
        log("our Wi-Fi group is down: no longer ready")
        // Example: ready with ssid DIRECT-bs-a, then the group stops hosting; the next change
        // lands here, and with readyWith null restart won't announce again.
        stopReadyNow()
    }

    /** Stop being ready: the advertisement and the GATT server end. */
    fun stopReady() {
        main.post(IntDispatchRunnable(3))
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun stopReadyNow() {
        // Cleared first, so a later restart stops announcing and watchOwnWifiNow stays off.
        readyWith = null
        announcing?.let { adapter?.bluetoothLeAdvertiser?.stopAdvertising(it) }
        announcing = null
        server?.close()
        server = null
        // Unregisters only what watchOwnWifiNow registered; null means there is nothing to undo.
        watching?.let { context.unregisterReceiver(it) }
        watching = null
    }

    /** Start (on) or stop looking for ready phones. */
    fun look(on: Boolean) {
        // Recorded even if the scan fails, so a look asked for while Bluetooth is off starts once
        // restart runs.
        lookWanted = on
        // The old scan stops first, so calling look(true) twice still leaves one scan.
        looking?.let { stopScan(it) }
        looking = null
        if (!on) return
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                main.post(ScanResultDispatchRunnable(1, result))
            }
        }
        // Filtering on SERVICE keeps the results to phones that advertise it, which are the ready
        // ones.
        val reason = scan(ScanFilter.Builder().setServiceUuid(ParcelUuid(SERVICE)).build(), callback)
        // On failure looking stays null, so scanResultNow ignores everything and look(false) has
        // nothing to stop.
        if (reason == null) looking = callback else log("looking: $reason")
    }

    /** A ready phone heard: its address, level and what it announces. */
    @JvmStatic
    fun scanResultNow(result: ScanResult) {
        // Drops results posted before look(false) or wentOffLater cleared looking.
        if (looking == null) return
        // "den\nDIRECT-bs-a\n12345678" gives info den, ssid DIRECT-bs-a and passphrase 12345678;
        // with no maker data the text is empty, so info is "" and getOrElse fills the others with
        // "".
        val said = String(result.scanRecord?.getManufacturerSpecificData(MAKER) ?: ByteArray(0)).split("\n")
        BasaltPlugin.current?.trigger("ble", JSObject()
            .put("address", result.device.address)
            .put("level", result.rssi)
            .put("info", said[0])
            .put("ssid", said.getOrElse(1) { "" })
            .put("passphrase", said.getOrElse(2) { "" }))
    }

    /** Starts a scan; the reason it couldn't, or null. */
    @SuppressLint("MissingPermission")
    private fun scan(filter: ScanFilter, callback: ScanCallback): String? {
        // Checked before the adapter, so a missing permission is reported even while Bluetooth is
        // off.
        if (!allowed(Manifest.permission.BLUETOOTH_SCAN)) return NOT_ALLOWED
        val scanner = adapter?.bluetoothLeScanner ?: return OFF
        scanner.startScan(listOf(filter),
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback)
        return null
    }

    @SuppressLint("MissingPermission")
    private fun stopScan(callback: ScanCallback) {
        // With Bluetooth off there is no adapter and nothing to stop.
        adapter?.bluetoothLeScanner?.stopScan(callback)
    }

    /** Wake the ready phone at address, telling it from: done gets null once it took it, or the reason. */
    fun wake(address: String, from: String, done: (String?) -> Unit) {
        // Posted, so the queue is only touched on the main thread.
        main.post(ActionTask(done, address, from))
    }

    /** Queues the talk. */
    @JvmStatic
    fun wakeLater(done: (String?) -> Unit, address: String, from: String) {
        // Talks run in the order asked; a second wake of the same address queues again instead of
        // merging.
        talks.addLast(Triple(address, from, done))
        pump()
    }

    /** Runs the next talk once none runs. */
    private fun pump() {
        // Returns at once while a talk runs or when the queue is empty.
        if (busy) return
        val (address, from, done) = talks.removeFirstOrNull() ?: return
        // Set before talk, because talk can end at once, for a missing permission or a bad
        // address, and call done before it returns.
        busy = true
        talk(address, from) { reason ->
            done(reason)
            main.post(IntDispatchRunnable(0))
        }
    }

    /** A talk ended: the next one may run. */
    @JvmStatic
    fun clearBusyAndPump() {
        // busy is lowered first, because pump returns at once while it holds.
        busy = false
        pump()
    }

    /**
     * One talk, under [TALK_MS]: listen for the phone, connect, find the
     * service, ask for a larger MTU, write from, and wait for the answer.
     */
    @SuppressLint("MissingPermission")
    private fun talk(address: String, from: String, done: (String?) -> Unit) {
        // Cells shared by the lambdas and the posted steps: finished guards end, and client holds
        // the connection once there is one.
        val finished = Ref.BooleanRef()
        val client = Ref.ObjectRef<BluetoothGatt?>()
        // Written once: the peer may change the MTU again.
        val unsent = Ref.ObjectRef<String?>().apply { element = from }
        // The reason given if time runs out now.
        val waiting = Ref.ObjectRef<String>().apply { element = "That phone isn't in reach." }
        // Closes everything for this talk and reports. When the talk ends before a connection,
        // gatt is null and stopListening finds nothing to stop.
        val end: (BluetoothGatt?, String?) -> Unit = { gatt, reason ->
            finished.element = true
            stopListening()
            gatt?.close()
            log("waking $address: ${reason ?: "taken"}")
            done(reason)
        }
        // Ends only if neither the timeout nor a failure ended the talk first, so done is called
        // once.
        val answered: (String?) -> Unit = { reason ->
            if (!finished.element) end(client.element, reason)
        }
        val callback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                // Only the connected state moves on; a disconnect or a failed connection is left
                // to the timeout.
                if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                // status isn't checked here; a missing service shows up in mtuChangedLater as
                // "isn't ready".
                gatt.requestMtu(MTU)
            }

            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                // Every MTU callback posts, even a repeat; unsent lets only the first one write.
                main.post(DispatchRunnable(finished, gatt, unsent, end, waiting, 1))
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                // A failed write posts nothing, so the timeout ends the talk with "That phone
                // didn't answer."
                if (status == BluetoothGatt.GATT_SUCCESS) main.post(ObjectDispatchRunnable(answered, 0))
            }
        }
        // Checked before scanning, so no scan is left running for a talk that can't connect.
        if (!allowed(Manifest.permission.BLUETOOTH_CONNECT)) return end(null, NOT_ALLOWED)
        // Runs once the address is heard, and from then on a timeout says "couldn't connect";
        // autoConnect false asks for a direct connection over LE.
        val heard: (BluetoothDevice) -> Unit = { device ->
            waiting.element = "It couldn't connect to that phone."
            client.element = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        }
        // ScanFilter.Builder.setDeviceAddress throws IllegalArgumentException for a malformed
        // address such as "12:34".
        val reason = try {
            listen(address, heard)
        } catch (_: IllegalArgumentException) {
            "That isn't a Bluetooth address."
        }
        // end clears listening, which listen set even when the scan failed.
        if (reason != null) return end(null, reason)
        // Trace: the phone is heard at 2 s and a connection is asked for, but no MTU callback
        // comes; at 15 s this fires with waiting "It couldn't connect to that phone."
        main.postDelayed(DispatchTask(finished, client, end, waiting, 2), TALK_MS)
    }

    /** Android connects surely only to a phone it has just heard: the talk listens for it first. */
    private fun listen(address: String, heard: (BluetoothDevice) -> Unit): String? {
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                main.post(ScanResultDispatchRunnable(0, result))
            }
        }
        // Set before the scan starts, so its earliest posted result finds the address to match.
        listening = Triple(address, callback, heard)
        return scan(ScanFilter.Builder().setDeviceAddress(address).build(), callback)
    }

    private fun stopListening() {
        // Stops the scan and forgets the talk, so results for it that are still queued are
        // dropped.
        listening?.let { stopScan(it.second) }
        listening = null
    }

    /** The listening talk heard a phone: when it is the one it waits for, it connects. */
    @JvmStatic
    fun scanResultLater(result: ScanResult) {
        // null once the phone is heard or the talk ends; results that were already posted return
        // here.
        val (address, _, heard) = listening ?: return
        if (result.device.address != address) return
        // Stopped before connecting, so the device is heard and connected only once.
        stopListening()
        heard(result.device)
    }

    /** The talk's MTU is settled: write, and wait for the answer. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun mtuChangedLater(
        finished: Ref.BooleanRef,
        gatt: BluetoothGatt,
        unsent: Ref.ObjectRef<String?>,
        end: (BluetoothGatt?, String?) -> Unit,
        waiting: Ref.ObjectRef<String>,
    ) {
        val text = unsent.element
        // Returns when the talk already ended, or when an earlier MTU callback already wrote.
        if (finished.element || text == null) return
        // Cleared before writing, so a repeat callback never retries even a failed write.
        unsent.element = null
        // No Basalt service or characteristic among the discovered ones means the peer isn't
        // running the ready server.
        val characteristic = gatt.getService(SERVICE)?.getCharacteristic(WRITE)
            ?: return end(gatt, "That phone isn't ready.")
        @Suppress("DEPRECATION")
        characteristic.value = text.toByteArray()
        @Suppress("DEPRECATION")
        if (!gatt.writeCharacteristic(characteristic)) return end(gatt, "It couldn't write to that phone.")
        // From here a timeout means the write went out but no answer came.
        waiting.element = "That phone didn't answer."
    }

    /** The ready phone answered the write. */
    @JvmStatic
    fun writtenAnswer(answered: (String?) -> Unit) = answered(null)

    /** The talk's time ran out. */
    @JvmStatic
    fun talkTimeout(
        finished: Ref.BooleanRef,
        client: Ref.ObjectRef<BluetoothGatt?>,
        end: (BluetoothGatt?, String?) -> Unit,
        waiting: Ref.ObjectRef<String>,
    ) {
        // Reports the stage the talk reached: not heard, not connected through the write, or
        // written but unanswered.
        if (!finished.element) end(client.element, waiting.element)
    }
}

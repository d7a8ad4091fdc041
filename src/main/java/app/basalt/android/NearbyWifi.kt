package app.basalt.android

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import kotlin.jvm.internal.Ref

/**
 * Wi-Fi links between Basalt phones, with no sign-in and no router: one
 * side hosts a Wi-Fi Direct group named with [PREFIX], the other finds it
 * by scanning and joins it through `WifiNetworkSpecifier`, asking for no
 * internet. While joined, this process is bound to that network; leaving
 * restores the network it was on before.
 */
class NearbyWifi(private val context: Context) {
    private val main = Handler(Looper.getMainLooper())
    private val p2p = context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager?

    /** The Wi-Fi Direct channel, made on first hosting. */
    private var channel: WifiP2pManager.Channel? = null

    /** Whether our own group is up. */
    private var hosting = false
    /** Whether a group here is ours to take down. */
    private var ours = false
    /** When a real scan last ran. */
    private var lastScan = 0L
    /** The request behind the network we joined, if any. */
    private var joinedCallback: ConnectivityManager.NetworkCallback? = null
    /** The network this process was bound to before joining. */
    private var before: Network? = null
    /** Whether we were on Wi-Fi before joining. */
    private var hadWifi = false

    private val connectivity: ConnectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val wifi: WifiManager
        get() = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

    companion object {
        /** Ours: the prefix makes the SSID its own advertisement. */
        const val PREFIX = "DIRECT-bs-"

        /** Whether this app is joined to, or joining, another phone's Wi-Fi. */
        @Volatile
        var joinedNow = false

        @Volatile
        private var one: NearbyWifi? = null

        /** The one shared instance, made on the application context. */
        fun shared(context: Context): NearbyWifi =
            one ?: synchronized(this) {
                // Checked again under the lock so two first callers can't make two instances; the
                // application context outlives any Activity.
                one ?: NearbyWifi(context.applicationContext).also { one = it }
            }

        private const val SCAN_EVERY_MS = 30000L
        private const val SEEN_FOR_MS = 90000L
        private const val JOIN_WAIT_MS = 5 * 60000L
        private const val SCAN_WAIT_MS = 3000L
        private const val BACK_WAIT_MS = 20000L
        private const val SETTLE_MS = 1500L

        /** clients' answer, on the main thread. */
        @JvmStatic
        fun clientsReply(done: (count: Int?) -> Unit, group: WifiP2pGroup?) {
            done(group?.clientList?.size)
        }

        /** join's answer once joined. */
        @JvmStatic
        fun availableReply(done: (error: String?) -> Unit) {
            done(null)
        }

        /** join's answer when the network couldn't be had. */
        @JvmStatic
        fun unavailableReply(done: (error: String?) -> Unit) {
            done("It couldn't join that device's Wi-Fi.")
        }

        /** join's wait for an answer, run out. */
        @JvmStatic
        fun joinTimeout(
            answered: Ref.BooleanRef,
            self: NearbyWifi,
            callback: ConnectivityManager.NetworkCallback,
            ssid: String,
            done: (error: String?) -> Unit,
        ) = with(self) {
            // Identity, not just presence: if join ran again meanwhile, joinedCallback is the
            // newer request and this wait must leave it alone.
            if (!answered.element && joinedCallback === callback) {
                answered.element = true
                log("joining $ssid: no answer in time")
                leave()
                done("It couldn't join that device's Wi-Fi.")
            }
        }

        /** leave's wait for Wi-Fi, run out. */
        @JvmStatic
        fun leaveTimeout(finish: (why: String) -> Unit) {
            finish("home Wi-Fi not back in time")
        }

        /** leave's answer once Wi-Fi is back. */
        @JvmStatic
        fun finishWithNetwork(finish: (why: String) -> Unit, network: Network) {
            finish("home Wi-Fi back ($network)")
        }

        /** scan's read of what the scan heard. */
        @JvmStatic
        fun scanWith(self: NearbyWifi, done: (List<Pair<String, Int>>) -> Unit) = with(self) {
            val found = seen()
            val heard = try {
                wifi.scanResults.size
            } catch (_: Throwable) {
                0
            }
            log("looked: ${found.size} Basalt Wi-Fi(s) of $heard around")
            done(found)
        }

        /** stopHost's next try after a busy answer. */
        @JvmStatic
        fun retryStopHost(
            manager: WifiP2pManager,
            channel: WifiP2pManager.Channel,
            self: NearbyWifi,
            done: () -> Unit,
            tries: Ref.IntRef,
        ) {
            self.attempt(manager, channel, done, tries)
        }
    }

    private fun log(text: String) {
        Log.i("BasaltNearby", text)
    }

    private fun p2pReason(code: Int) = when (code) {
        WifiP2pManager.P2P_UNSUPPORTED -> "This phone has no Wi-Fi Direct."
        WifiP2pManager.BUSY -> "Wi-Fi Direct is busy: try again in a moment."
        else -> "Wi-Fi Direct couldn't start (is Wi-Fi on?)."
    }

    fun isHosting(): Boolean = hosting

    /** Basalt networks heard lately, each with its strongest level, strongest first. */
    @SuppressLint("MissingPermission")
    private fun seen(): List<Pair<String, Int>> {
        // Convert to microseconds since boot, the unit the timestamp uses.
        val now = SystemClock.elapsedRealtime() * 1000
        val sightings = try {
            wifi.scanResults
        } catch (_: Throwable) {
            emptyList<ScanResult>()
        }.filter {
            // Scan timestamps are in microseconds, so the 90 s window becomes 90,000,000; a
            // network last heard 100 s ago is dropped.
            now - it.timestamp < SEEN_FOR_MS * 1000
        }.mapNotNull { result ->
            result.SSID?.takeIf { it.startsWith(PREFIX) }?.let { ssid ->
                ssid to result.level
            }
        }

        // A network can be heard more than once; its strongest reading counts.
        val best = sightings.groupBy({ it.first }, { it.second }).map { (ssid, levels) ->
            ssid to (levels.maxOrNull() ?: -100)
        }.sortedByDescending { it.second }
        return best
    }

    /**
     * How many phones have joined our own group, or null where that
     * can't be told.
     */
    @SuppressLint("MissingPermission")
    fun clients(done: (count: Int?) -> Unit) {
        val manager = p2p
        val ch = channel
        // Null means it can't be told; 0 means we host nothing.
        if (manager == null || ch == null) return done(null)
        if (!hosting) return done(0)
        try {
            manager.requestGroupInfo(ch) { group ->
                main.post(PairDispatchRunnable(6, group, done))
            }
        } catch (_: Exception) {
            done(null)
        }
    }

    /** Host a Wi-Fi Direct group with the given name and passphrase, after
     *  removing any group that was already there. */
    @SuppressLint("MissingPermission")
    fun host(name: String, passphrase: String, done: (error: String?) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return done("This needs Android 10 or later.")
        }
        val manager = p2p ?: return done("This phone has no Wi-Fi Direct.")
        // The channel is made once and reused by every later host and stopHost.
        val ch = channel ?: manager.initialize(context, Looper.getMainLooper(), null)
            .also { channel = it }
        // Marked ours before creation completes, so stopHost can take the group down even if
        // creation is pending or fails.
        ours = true
        val config = WifiP2pConfig.Builder()
            .setNetworkName(name)
            .setPassphrase(passphrase)
            .enablePersistentMode(false)
            .setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_2GHZ)
            .build()
        val create = fun() {
            manager.createGroup(ch, config, object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    hosting = true
                    log("hosting $name")
                    done(null)
                }

                override fun onFailure(reason: Int) {
                    log("hosting $name failed: $reason")
                    done(p2pReason(reason))
                }
            })
        }
        // Never refuse to start over a group that was already there.
        manager.removeGroup(ch, object : WifiP2pManager.ActionListener {
            override fun onSuccess() = create()
            override fun onFailure(reason: Int) = create()
        })
    }

    /**
     * Join another phone's network, asking for no internet; done gets null
     * once joined, or a reason it couldn't.
     */
    fun join(ssid: String, passphrase: String, done: (error: String?) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return done("This needs Android 10 or later.")
        }
        // Leaving first unregisters any earlier request and restores the old binding, so the bound
        // network read below is the one from before any join.
        leave()
        val specifier = WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(passphrase)
            .build()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier)
            .build()
        // Recorded before the request, so leave() knows where to return and whether to wait for
        // Wi-Fi.
        val bound = connectivity.boundNetworkForProcess
        before = bound
        hadWifi = try {
            connectivity.getNetworkCapabilities(bound ?: connectivity.activeNetwork)
                ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        } catch (_: Throwable) {
            false
        }
        val answered = Ref.BooleanRef()
        // answered lets done run at most once, whichever of availability, unavailability or the
        // timeout comes first.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Every availability rebinds the process, but only the first one answers, and done
                // runs 1.5 s after it.
                val boundNow = connectivity.bindProcessToNetwork(network)
                log("joined $ssid as $network, this app bound to it: $boundNow")
                if (!answered.element) {
                    answered.element = true
                    main.postDelayed(ObjectDispatchRunnable(done, 3), SETTLE_MS)
                }
            }

            override fun onLost(network: Network) {
                log("$ssid lost ($network)")
            }

            override fun onUnavailable() {
                log("joining $ssid: unavailable (declined, or not found)")
                joinedNow = false
                // Clearing it makes the join's timeout do nothing and lets a later leave() return
                // at once, since the request has already ended.
                joinedCallback = null
                if (!answered.element) {
                    answered.element = true
                    main.post(ObjectDispatchRunnable(done, 2))
                }
            }
        }
        joinedCallback = callback
        joinedNow = true
        log("joining $ssid")
        try {
            connectivity.requestNetwork(request, callback)
            // Give up on a phone that never answers, but only if this request
            // is still the current one, so a later join is never ended by an
            // earlier one's wait.
            main.postDelayed(DispatchRunnable(answered, this, callback, ssid, done), JOIN_WAIT_MS)
        } catch (e: Exception) {
            // No callback was registered, so there is nothing to leave.
            joinedCallback = null
            joinedNow = false
            done(e.message ?: "It couldn't join that device's Wi-Fi.")
        }
    }

    /** Leave the joined network. Where we were on Wi-Fi before, done is
     *  called once Wi-Fi is back, or after a while without it. */
    fun leave(done: () -> Unit = {}) {
        val watch = joinedCallback ?: return done()
        joinedCallback = null
        joinedNow = false
        try { connectivity.unregisterNetworkCallback(watch) } catch (_: Throwable) {}
        // The network to return to may itself have been given up, and
        // binding to it then would pin this process to an address with
        // nothing behind it. Check before setting, never after.
        val back = before?.takeIf { connectivity.allNetworks.contains(it) }
        try { connectivity.bindProcessToNetwork(back) } catch (_: Throwable) {}
        log("left the joined Wi-Fi, back on ${back ?: "the default"}")
        before = null
        // Without a Wi-Fi to come back to there is nothing to wait for.
        if (back != null || !hadWifi) return done()
        var finished = false
        // finish refers to the callback before it is built; it is only ever called after the
        // assignment below.
        lateinit var waiting: ConnectivityManager.NetworkCallback
        fun finish(why: String) {
            // Both the Wi-Fi callback and the timer end up here, and availability can fire more
            // than once; only the first call unregisters and answers.
            if (finished) return
            finished = true
            try { connectivity.unregisterNetworkCallback(waiting) } catch (_: Throwable) {}
            log("after leaving: $why")
            done()
        }
        waiting = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Posted to the main thread so finish and the timer never run at once.
                main.post(PairDispatchRunnable(::finish, network, 7, false))
            }
        }
        // Only a Wi-Fi return ends the wait.
        val wantWifi = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        try {
            connectivity.registerNetworkCallback(wantWifi, waiting)
        } catch (_: Throwable) {
            return finish("can't watch for it")
        }
        // If it never comes back, move on: a caller must always hear back.
        main.postDelayed(ObjectDispatchRunnable(::finish, 1), BACK_WAIT_MS)
    }

    /**
     * Whether location is on; taken as on where it can't be told.
     */
    fun locationOn(): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return true
        // isLocationEnabled exists from Android 9; before that, location counts as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true
        return try { manager.isLocationEnabled } catch (_: Throwable) { true }
    }

    /**
     * Basalt networks around. A fresh scan runs at most once per
     * [SCAN_EVERY_MS]; otherwise, or when the scan is refused, what was
     * heard lately is given.
     */
    @SuppressLint("MissingPermission")
    fun scan(done: (List<Pair<String, Int>>) -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastScan < SCAN_EVERY_MS) return done(seen())
        // Set before the scan starts, so a refused scan also waits its 30 s before another try.
        lastScan = now
        val started = try {
            wifi.startScan()
        } catch (_: Throwable) {
            false
        }
        if (!started) {
            val kept = seen()
            log("a fresh look refused; ${kept.size} seen lately")
            return done(kept)
        }
        // Results come some time after the scan starts; 3 s later the cached list is read and
        // filtered.
        main.postDelayed(PairDispatchRunnable(5, this, done), SCAN_WAIT_MS)
    }

    /** Take our group down. A busy answer is retried a few times before
     *  giving up; any other failure means the group is no longer ours. */
    fun stopHost(done: () -> Unit = {}) {
        val manager = p2p ?: return done()
        val ch = channel ?: return done()
        // Groups not made by host() are left alone.
        if (!ours) return done()
        // Cleared at once, before removal is confirmed, so isHosting turns false even if removal
        // keeps failing.
        hosting = false
        attempt(manager, ch, done, Ref.IntRef())
    }

    /** One try at taking our group down; a busy answer is tried again 0.4 s later, 8 tries in all. */
    private fun attempt(manager: WifiP2pManager, ch: WifiP2pManager.Channel, done: () -> Unit, tries: Ref.IntRef) {
        manager.removeGroup(ch, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                ours = false
                log("stopped hosting")
                done()
            }

            override fun onFailure(reason: Int) {
                tries.element++
                if (reason == WifiP2pManager.BUSY && tries.element < 8) {
                    main.postDelayed(DispatchRunnable(manager, ch, this@NearbyWifi, done, tries, 3), 400)
                    return
                }
                // A group still busy after every try stays ours, so a later stopHost can try
                // again.
                if (reason != WifiP2pManager.BUSY) ours = false
                log("stopping hosting: $reason after ${tries.element}")
                done()
            }
        })
    }

    fun wifiOn(): Boolean = try {
        wifi.isWifiEnabled
    } catch (_: Throwable) {
        false
    }

    /**
     * Ask for Wi-Fi on: directly before Android 10, through the system's
     * Wi-Fi panel after.
     */
    fun turnWifiOn(activity: Activity) {
        if (wifiOn()) return
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                wifi.setWifiEnabled(true)
            } else {
                activity.startActivity(Intent(Settings.Panel.ACTION_WIFI))
            }
        } catch (_: Throwable) {
        }
    }
}

/*
 * Connects the web page to Android features. The page calls the `@Command` methods, and the
 * plug-in sends events back to it through `trigger`. Most commands first parse their arguments on
 * the calling thread. Some then answer at once. Others pass the work to the UI thread in a task
 * object, and those tasks end in the companion's `@JvmStatic` bodies. Commands on
 * `AndroidKeyStore` keys run on the single `work` executor instead. `load` must run first, because
 * it sets `webView` and `current` and starts the lifecycle tasks; the activity then calls
 * `keepPageRunning`, `stopped`, `leaving` and `pictureInPicture` as its own state changes.
 */
package app.basalt.android

import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.view.HapticFeedbackConstants
import android.view.View
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import app.tauri.annotation.Command
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSArray
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import org.json.JSONObject
import java.io.File
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.Executors

/**
 * The commands that the page calls, and the events it hears: `pip`, `mpv`, `media`, `ble` and
 * `action` (a tapped share notice).
 */
class BasaltPlugin(activity: Activity) : Plugin(activity) {
    /**
     * Both are built in the constructor, so they exist before `load`. Each callback object is
     * given this plug-in.
     */
    val player = MpvPlayer(activity, PlayerEventCallback(this))
    val pip = Pip(activity, PipCyclePauseAction(this), PipPauseAction(this), PipStateCallback(this))

    /**
     * Set only in `load`. `haptic`, `mpvInit`, `onNewIntent`, `keepPageRunning` and `stopped` all
     * read it, so calling any of them before `load` throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView

    companion object {
        /** The plug-in of the activity on screen, set by [load]. */
        @Volatile
        var current: BasaltPlugin? = null

        /**
         * The provider name is used both to open the store and to generate keys inside it. As a
         * result the private keys stay in the store, and only the public key in each key's
         * certificate is read out.
         */
        private const val KEY_STORE = "AndroidKeyStore"

        /** Key work runs off the UI thread. */
        private val work = Executors.newSingleThreadExecutor(BasaltThreadFactory())

        /** Whether the app's activity is resumed. */
        fun onScreenNow(): Boolean =
            (current?.activity as? ComponentActivity)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true

        /**
         * The threads are daemons, so a thread made here never keeps the process alive by itself.
         */
        @JvmStatic
        fun newThread(runnable: Runnable): Thread = Thread(runnable, "basalt").apply { isDaemon = true }

        @JvmStatic
        fun applyLevel(plugin: BasaltPlugin, args: LevelArgs, invoke: Invoke) {
            // -1 is BRIGHTNESS_OVERRIDE_NONE: the system's level again.
            val window = plugin.activity.window
            // Assigning the modified attributes back to `window.attributes` is what makes the
            // window apply the change. `screenBrightness` is a fraction from 0 to 1, so a level of
            // 0.5 gives half brightness.
            window.attributes = window.attributes.apply { screenBrightness = args.level.toFloat() }
            invoke.resolve()
        }

        @JvmStatic
        fun handleUri(args: UriArgs, plugin: BasaltPlugin, invoke: Invoke) {
            // `Uri.parse` does not validate its input. A malformed address is rejected only if no
            // app accepts the resulting intent.
            val uri = args.uri ?: return invoke.reject("No address to open.")
            handleIntent(plugin, invoke, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }

        @JvmStatic
        fun applyImmersive(plugin: BasaltPlugin, args: ImmersiveArgs, invoke: Invoke) {
            val window = plugin.activity.window
            val bars = WindowCompat.getInsetsController(window, window.decorView)
            if (args.on) {
                // With this behaviour, a swipe from the edge shows the bars for a short time, and
                // then they hide again. Turning immersive mode off shows the bars but leaves this
                // behaviour unchanged.
                bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                bars.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                bars.show(WindowInsetsCompat.Type.systemBars())
            }
            invoke.resolve()
        }

        /** Starts an intent that leaves the app; rejects when no app takes it. */
        @JvmStatic
        fun handleIntent(plugin: BasaltPlugin, invoke: Invoke, intent: Intent) {
            try {
                // The invoke is resolved only after `startActivity` returns. Only
                // ActivityNotFoundException becomes a rejection; any other exception propagates to
                // the caller.
                plugin.activity.startActivity(intent)
                invoke.resolve()
            } catch (_: ActivityNotFoundException) {
                invoke.reject("No app on this phone can open that.")
            }
        }

        @JvmStatic
        fun performHaptic(webView: WebView, args: HapticArgs, invoke: Invoke) {
            // "heavy" maps to a long press and "tick" to a clock tick. Any other kind, including
            // null, maps to a key press. The user's touch-feedback setting still decides whether
            // the phone vibrates.
            webView.performHapticFeedback(
                when (args.kind) {
                    "heavy" -> HapticFeedbackConstants.LONG_PRESS
                    "tick" -> HapticFeedbackConstants.CLOCK_TICK
                    else -> HapticFeedbackConstants.VIRTUAL_KEY
                },
            )
            invoke.resolve()
        }

        @JvmStatic
        fun applyOrientation(plugin: BasaltPlugin, args: OrientationArgs, invoke: Invoke) {
            // The sensor modes allow both portrait directions, or both landscape directions, as
            // the phone turns. Any other mode gives control of the orientation back to the system.
            plugin.activity.requestedOrientation = when (args.mode) {
                "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            invoke.resolve()
        }

        @JvmStatic
        fun shareText(plugin: BasaltPlugin, invoke: Invoke, intent: Intent, args: ShareTextArgs) {
            handleIntent(plugin, invoke, Intent.createChooser(intent, args.title))
        }

        @JvmStatic
        fun initMpv(plugin: BasaltPlugin, args: MpvInitArgs, webView: WebView, invoke: Invoke) {
            // The options are applied and mpv is started before the surface exists. `withWebView`
            // only posts the step that adds the surface, so that step runs after this invoke is
            // resolved.
            plugin.player.init(args.options, args.observed)
            plugin.player.withWebView(webView)
            invoke.resolve()
        }

        /** A tapped share notice, handed to the page. */
        @JvmStatic
        fun viewTextLater(view: View, text: String) {
            // The event goes to `current`, not to a plug-in taken from the view. If no plug-in is
            // loaded, the tap is dropped.
            current?.trigger("action", JSObject().put("action", text))
        }

        @JvmStatic
        fun invokeLater(block: () -> Unit, invoke: Invoke) {
            // `resolve` runs only after `block` returns normally.
            block()
            invoke.resolve()
        }

        @JvmStatic
        fun bleLookLater(args: BleLookArgs, invoke: Invoke) {
            NearbyBle.look(args.on)
            invoke.resolve()
        }

        // The UI-thread bodies of the commands without arguments (PluginInvokeTask).

        @JvmStatic
        fun wifiPanelLater(plugin: BasaltPlugin, invoke: Invoke) {
            // Resolves as soon as `turnWifiOn` returns, without waiting for Wi-Fi to actually come
            // on.
            NearbyWifi.shared(plugin.activity).turnWifiOn(plugin.activity)
            invoke.resolve()
        }

        @JvmStatic
        fun playReviewLater(plugin: BasaltPlugin, invoke: Invoke) {
            val done = PlayReviewCallback(invoke)
            val manager = ReviewManagerFactory.create(plugin.activity)
            // The review needs two steps: first a request, then a launch using the request's
            // result. The page gets false only when the request fails. Once the launch completes
            // it gets true, whether or not the review card was shown or filled in.
            manager.requestReviewFlow().addOnCompleteListener { request ->
                if (!request.isSuccessful) return@addOnCompleteListener done(false)
                manager.launchReviewFlow(plugin.activity, request.result).addOnCompleteListener { done(true) }
            }
        }

        @JvmStatic
        fun playUpdateStartLater(plugin: BasaltPlugin, invoke: Invoke) {
            val done = PlayUpdateStartCallback(invoke)
            val manager = AppUpdateManagerFactory.create(plugin.activity)
            // `started` is true only when an update is available and the immediate flow accepted
            // the start, using request code 0. A failure to fetch update info still resolves, with
            // `started` false and the error message.
            manager.appUpdateInfo.addOnSuccessListener { info ->
                val started = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    manager.startUpdateFlowForResult(info, plugin.activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 0)
                done(JSObject().put("started", started))
            }.addOnFailureListener { e ->
                done(JSObject().put("started", false).put("error", e.message))
            }
        }

        @JvmStatic
        fun nearbyScanLater(plugin: BasaltPlugin, invoke: Invoke) {
            // The invoke is passed to the callback, so the answer comes when the Wi-Fi scan
            // reports, not when this method returns.
            NearbyWifi.shared(plugin.activity).scan(NearbyScanCallback(invoke))
        }

        @JvmStatic
        fun nearbyStopHostLater(plugin: BasaltPlugin, invoke: Invoke) {
            NearbyWifi.shared(plugin.activity).stopHost(NearbyHostStopCallback(invoke))
        }

        @JvmStatic
        fun nearbyLeaveLater(plugin: BasaltPlugin, invoke: Invoke) {
            NearbyWifi.shared(plugin.activity).leave(NearbyLeaveCallback(invoke))
        }

        @JvmStatic
        fun nearbyClientsLater(plugin: BasaltPlugin, invoke: Invoke) {
            // A null count is sent to the page as JSON null.
            NearbyWifi.shared(plugin.activity).clients { count ->
                invoke.resolve(JSObject().put("count", count ?: JSONObject.NULL))
            }
        }

        // The lifecycle steps, on the UI thread (PluginStateTask, WebViewTask).

        /** The launch intent's share action, once the page's view is set up. */
        @JvmStatic
        fun launchIntentLater(webView: WebView) {
            // The activity's launch intent goes through the same `onNewIntent` path as later
            // intents. This way a tapped share notice that cold-starts the app still reaches the
            // page, once the view is ready.
            current?.onNewIntent((webView.context as Activity).intent)
        }

        /** The page keeps running while the activity is paused (playback, picture-in-picture). */
        @JvmStatic
        fun keepPageRunningLater(webView: WebView) {
            webView.onResume()
        }

        @JvmStatic
        fun stoppedLater(webView: WebView) {
            // Acts on `current`, not on the plug-in that posted the task. Nothing happens when
            // `current` is null.
            current?.pip?.leftUnseen()
        }

        @JvmStatic
        fun loadLater(plugin: BasaltPlugin) {
            // Runs once for each `load`, in this order: picture-in-picture, then the share-notice
            // watch, then Bluetooth LE setup.
            plugin.pip.start()
            ShareNotices.watch(plugin.activity)
            NearbyBle.init(plugin.activity)
        }

        @JvmStatic
        fun leavingLater(plugin: BasaltPlugin) {
            plugin.pip.leaving()
        }
    }

    /**
     * `post` on this handler always waits for a later turn of the main loop, even when called from
     * the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    override fun load(webView: WebView) {
        super.load(webView)
        // `webView` is set before `current` and before any task is queued, so every task sees it.
        this.webView = webView
        current = this
        // `runOnUiThread` runs the task at once when already on the UI thread. The `WebViewTask`
        // below is posted, so it always runs later, after the state setup.
        activity.runOnUiThread(PluginStateTask(this, 0))
        main.post(WebViewTask(webView, 0))
    }

    override fun onNewIntent(intent: Intent) {
        // Intents without the share extra are ignored. The action is posted to the main thread
        // together with the web view.
        val action = intent.getStringExtra(ShareNotices.ACTION_EXTRA) ?: return
        main.post(PairDispatchRunnable(1, action, webView))
    }

    /** The activity is paused (MainActivity.onPause). */
    fun keepPageRunning() {
        main.post(WebViewTask(webView, 1))
    }

    /** The activity is stopped (MainActivity.onStop). */
    fun stopped() {
        main.post(WebViewTask(webView, 2))
    }

    /** The user is leaving the app (MainActivity.onUserLeaveHint). */
    fun leaving() {
        activity.runOnUiThread(PluginStateTask(this, 1))
    }

    fun pictureInPicture(active: Boolean, exiting: Boolean) {
        // Gets both flags from the activity's picture-in-picture callback and passes them on
        // unchanged.
        pip.changed(active, exiting)
    }

    @Command
    fun level(invoke: Invoke) {
        // The arguments are parsed here on the calling thread; only the window work runs on the UI
        // thread.
        activity.runOnUiThread(ActionTask(this, invoke.parseArgs(LevelArgs::class.java), invoke, 1))
    }

    @Command
    fun openUri(invoke: Invoke) {
        activity.runOnUiThread(ActionTask(invoke.parseArgs(UriArgs::class.java), this, invoke, 2))
    }

    @Command
    fun immersive(invoke: Invoke) {
        activity.runOnUiThread(ActionTask(this, invoke.parseArgs(ImmersiveArgs::class.java), invoke, 3))
    }

    @Command
    fun install(invoke: Invoke) {
        val file = File(invoke.parseArgs(InstallArgs::class.java).path)
        // `isFile` is false both for a missing path and for a directory.
        if (!file.isFile) return invoke.reject("There is no file at ${file.path}.")
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // in one of that provider's paths, or `getUriForFile` throws IllegalArgumentException. The
        // intent grants the installer read access to this content URI.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.runOnUiThread(ActionTask(this, invoke, intent, 4))
    }

    @Command
    fun email(invoke: Invoke) {
        val args = invoke.parseArgs(EmailArgs::class.java)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(args.to)))
            .putExtra(Intent.EXTRA_SUBJECT, args.subject)
            .putExtra(Intent.EXTRA_TEXT, args.body)
        activity.runOnUiThread(ActionTask(this, invoke, intent, 4))
    }

    @Command
    fun openWith(invoke: Invoke) {
        val args = invoke.parseArgs(OpenWithArgs::class.java)
        val url = args.url ?: return invoke.reject("No address to open.")
        // The chooser asks the user to pick an app every time. A null `mime` leaves the intent
        // with no type.
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), args.mime)
        activity.runOnUiThread(ActionTask(this, invoke, Intent.createChooser(view, args.title), 4))
    }

    @Command
    fun haptic(invoke: Invoke) {
        activity.runOnUiThread(ActionTask(webView, invoke.parseArgs(HapticArgs::class.java), invoke, 5))
    }

    @Command
    fun orientation(invoke: Invoke) {
        activity.runOnUiThread(ActionTask(this, invoke.parseArgs(OrientationArgs::class.java), invoke, 6))
    }

    @Command
    fun shareText(invoke: Invoke) {
        val args = invoke.parseArgs(ShareTextArgs::class.java)
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, args.text)
        // Passes the parsed arguments along with the intent, so `shareText` in the companion can
        // use `args.title` as the chooser title.
        activity.runOnUiThread(DispatchTask(this, invoke, intent, args, 0))
    }

    @Command
    fun pick(invoke: Invoke) {
        val args = invoke.parseArgs(PickArgs::class.java)
        // The picker's kind becomes a MIME filter. Anything other than image, video or audio
        // allows every file type.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(
                when (args.kind) {
                    "image" -> "image/*"
                    "video" -> "video/*"
                    "audio" -> "audio/*"
                    else -> "*/*"
                },
            )
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, args.multiple == true)
        // Registered by key with no lifecycle owner, so the launch can happen from a command at
        // any time. The callback answers this invoke.
        val registry = (activity as ComponentActivity).activityResultRegistry
        registry.register("pick", ActivityResultContracts.StartActivityForResult()) { result ->
            // Cancelled, or nothing picked: an empty list.
            val data = result.data
            val clip = data?.clipData
            val uris = JSArray()
            // A multiple selection arrives in `clipData`, and a single one in `data`. `clipData`
            // is checked first, so two picked files give a list of two items.
            if (clip != null) {
                for (i in 0 until clip.itemCount) uris.put(clip.getItemAt(i).uri.toString())
            } else if (data?.data != null) {
                uris.put(data.data.toString())
            }
            // Cancelling never rejects. It resolves with an empty `uris` list.
            invoke.resolve(JSObject().put("uris", uris))
        }.launch(intent)
    }

    @Command
    fun media(invoke: Invoke) {
        val args = invoke.parseArgs(MediaArgs::class.java)
        val info = MediaNow.Info(
            args.title, args.artist, args.album, args.duration, args.position,
            args.playing, args.canPrevious, args.canNext, args.cover,
        )
        // Media buttons and seeks come back to the page as `media` events carrying an action and a
        // position.
        MediaNow.show(activity, info) { action, position ->
            trigger("media", JSObject().put("action", action).put("position", position))
        }
        invoke.resolve()
    }

    @Command
    fun mediaEnd(invoke: Invoke) {
        MediaNow.end(activity)
        invoke.resolve()
    }

    @Command
    fun pip(invoke: Invoke) {
        val args = invoke.parseArgs(PipArgs::class.java)
        // `pip.set` runs on the main thread, and the invoke is posted along with it.
        main.post(PairDispatchRunnable(2, { pip.set(args.playing, args.width, args.height) }, invoke))
    }

    @Command
    fun mpvInit(invoke: Invoke) {
        activity.runOnUiThread(DispatchTask(this, invoke.parseArgs(MpvInitArgs::class.java), webView, invoke))
    }

    @Command
    fun mpvCommand(invoke: Invoke) {
        try {
            // Runs on the calling thread. Any exception, including an argument-parsing error,
            // becomes a rejection carrying its message.
            player.command(invoke.parseArgs(MpvCommandArgs::class.java).args)
            invoke.resolve()
        } catch (e: Exception) {
            invoke.reject(e.message ?: "mpv refused that command.")
        }
    }

    @Command
    fun mpvFont(invoke: Invoke) {
        try {
            // Only the missing-font case, which `font` raises as IllegalStateException, is turned
            // into a rejection. A null script resolves with a null font, meaning mpv's default
            // font.
            val font = player.font(invoke.parseArgs(MpvFontArgs::class.java).script)
            invoke.resolve(JSObject().put("font", font ?: JSONObject.NULL))
        } catch (e: IllegalStateException) {
            invoke.reject(e.message ?: "No font on this phone covers that script.")
        }
    }

    @Command
    fun keepAlive(invoke: Invoke) {
        val args = invoke.parseArgs(KeepAliveArgs::class.java)
        // The service change is posted to the main thread, so it runs after any work already
        // queued there.
        main.post(PairDispatchRunnable(2, { KeepAliveService.keep(activity, args) }, invoke))
    }

    @Command
    fun letGo(invoke: Invoke) {
        val args = invoke.parseArgs(LetGoArgs::class.java)
        main.post(PairDispatchRunnable(2, { KeepAliveService.letGo(activity, args.reason) }, invoke))
    }

    @Command
    fun key(invoke: Invoke) {
        val alias = invoke.parseArgs(KeyArgs::class.java).alias
        work.execute {
            // `load(null)` opens the keystore; it has no file or password. A key is generated only
            // when the alias is missing, so repeated calls return the same public key.
            val store = KeyStore.getInstance(KEY_STORE).apply { load(null) }
            if (!store.containsAlias(alias)) {
                // A P-256 key that can only sign, with SHA-256 as its only digest. This matches
                // the `SHA256withECDSA` that `keySign` uses.
                val spec = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .build()
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE).apply { initialize(spec) }
                    .generateKeyPair()
            }
            // The keystore gives each generated pair a certificate. Its encoded public key is in
            // X.509 form, and it is sent as Base64 with no line breaks.
            val publicKey = store.getCertificate(alias).publicKey.encoded
            invoke.resolve(JSObject().put("publicKey", Base64.encodeToString(publicKey, Base64.NO_WRAP)))
        }
    }

    @Command
    fun keySign(invoke: Invoke) {
        val args = invoke.parseArgs(KeySignArgs::class.java)
        work.execute {
            val store = KeyStore.getInstance(KEY_STORE).apply { load(null) }
            // Fetched with no password. A missing alias gives null, and the command rejects with
            // the alias's name.
            val key = store.getKey(args.alias, null) as PrivateKey?
                ?: return@execute invoke.reject("There is no key named ${args.alias}.")
            val signature = Signature.getInstance("SHA256withECDSA").run {
                initSign(key)
                // The message is signed as UTF-8 bytes. The result is the DER-encoded ECDSA
                // signature.
                update(args.message.toByteArray(Charsets.UTF_8))
                sign()
            }
            invoke.resolve(JSObject().put("signature", Base64.encodeToString(signature, Base64.NO_WRAP)))
        }
    }

    @Command
    fun shareNotices(invoke: Invoke) {
        // `path` is read straight from the raw arguments and may be null.
        ShareNotices.setPath(activity, invoke.getArgs().getString("path"))
        invoke.resolve()
    }

    @Command
    fun cancelShare(invoke: Invoke) {
        val tag = invoke.parseArgs(CancelShareArgs::class.java).tag
        // The id that ShareNotices.post gives a tag's notice.
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Masking keeps the offset between 0 and 65535. For example, the tag "a" hashes to 97, so
        // its id is FIRST_ID + 97. Two tags whose hashes share their low 16 bits get the same id.
        manager.cancel(ShareNotices.FIRST_ID + (tag.hashCode() and 0xFFFF))
        invoke.resolve()
    }

    @Command
    fun createDownload(invoke: Invoke) {
        // `MediaStore.Downloads` exists only from Android 10.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return invoke.reject("This needs Android 10 or later.")
        val args = invoke.parseArgs(CreateDownloadArgs::class.java)
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, args.name)
            // A folder of "Basalt" gives "Download/Basalt"; a null folder gives just "Download".
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + (args.folder?.let { "/$it" } ?: ""))
            put(MediaStore.Downloads.MIME_TYPE, args.mime)
            // Other apps don't see the pending entry until `finishDownload` sets this back to 0.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val uri = activity.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: return invoke.reject("Couldn't make a file in Downloads.")
        // The page writes the file through this URI and then must call `finishDownload`.
        invoke.resolve(JSObject().put("uri", uri.toString()))
    }

    @Command
    fun finishDownload(invoke: Invoke) {
        val args = invoke.parseArgs(FinishDownloadArgs::class.java)
        val uri = Uri.parse(args.uri)
        if (args.ok) {
            // On success the pending flag is cleared and the file becomes visible. On failure the
            // entry and its partly written file are deleted.
            activity.contentResolver.update(uri, ContentValues().apply { put(MediaStore.Downloads.IS_PENDING, 0) }, null, null)
        } else {
            activity.contentResolver.delete(uri, null, null)
        }
        invoke.resolve()
    }

    @Command
    fun bleReady(invoke: Invoke) {
        val args = invoke.parseArgs(BleReadyArgs::class.java)
        // The invoke is answered by the callback, not here.
        NearbyBle.ready(args.info, args.ssid, args.passphrase, BleReadyCallback(invoke))
    }

    @Command
    fun bleStop(invoke: Invoke) {
        main.post(PairDispatchRunnable(2, { NearbyBle.stopReady() }, invoke))
    }

    @Command
    fun bleLook(invoke: Invoke) {
        // The parsed arguments are posted together with the invoke, and `bleLookLater` resolves it
        // after `NearbyBle.look` runs.
        main.post(PairDispatchRunnable(3, invoke.parseArgs(BleLookArgs::class.java), invoke))
    }

    @Command
    fun bleWake(invoke: Invoke) {
        val args = invoke.parseArgs(BleWakeArgs::class.java)
        NearbyBle.wake(args.address, args.from, BleWakeCallback(invoke))
    }

    @Command
    fun nearbyHost(invoke: Invoke) {
        val args = invoke.getArgs()
        // Both values come from the raw arguments and may be null.
        NearbyWifi.shared(activity).host(args.getString("name"), args.getString("passphrase"), NearbyHostCallback(invoke))
    }

    @Command
    fun nearbyStopHost(invoke: Invoke) {
        activity.runOnUiThread(PluginInvokeTask(this, invoke, 4))
    }

    @Command
    fun nearbyJoin(invoke: Invoke) {
        val args = invoke.getArgs()
        NearbyWifi.shared(activity).join(args.getString("ssid"), args.getString("passphrase"), NearbyJoinCallback(invoke))
    }

    @Command
    fun nearbyLeave(invoke: Invoke) {
        activity.runOnUiThread(PluginInvokeTask(this, invoke, 5))
    }

    @Command
    fun nearbyScan(invoke: Invoke) {
        activity.runOnUiThread(PluginInvokeTask(this, invoke, 3))
    }

    @Command
    fun nearbyClients(invoke: Invoke) {
        activity.runOnUiThread(PluginInvokeTask(this, invoke, 6))
    }

    @Command
    fun nearbyState(invoke: Invoke) {
        // A snapshot, read on the calling thread; the page has to ask again to see changes.
        val wifi = NearbyWifi.shared(activity)
        invoke.resolve(
            JSObject()
                .put("hosting", wifi.isHosting())
                .put("joined", NearbyWifi.joinedNow)
                .put("wifiOn", wifi.wifiOn())
                .put("locationOn", wifi.locationOn()),
        )
    }

    @Command
    fun wifiPanel(invoke: Invoke) {
        activity.runOnUiThread(PluginInvokeTask(this, invoke, 0))
    }

    @Command
    fun playReview(invoke: Invoke) {
        activity.runOnUiThread(PluginInvokeTask(this, invoke, 1))
    }

    @Command
    fun playUpdateCheck(invoke: Invoke) {
        val done = PlayUpdateCheckCallback(invoke)
        // Nothing is queued to the UI thread; the answer comes from the Play task's success or
        // failure listener. A failure still resolves, with `available` false.
        AppUpdateManagerFactory.create(activity).appUpdateInfo.addOnSuccessListener { info ->
            done(
                JSObject()
                    .put("available", info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                    .put("versionCode", info.availableVersionCode())
                    .put("immediate", info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)),
            )
        }.addOnFailureListener { e ->
            done(JSObject().put("available", false).put("error", e.message))
        }
    }

    @Command
    fun playUpdateStart(invoke: Invoke) {
        // Runs on the UI thread because starting the update flow needs the activity.
        activity.runOnUiThread(PluginInvokeTask(this, invoke, 2))
    }
}

/*
 * Plays video with libmpv on a SurfaceView placed under a transparent web view. `init` applies the
 * options, starts mpv and registers the observed properties. Changes to those properties come back
 * through the `Mpv` callback as JSON objects passed to `tell`. `withWebView` posts the surface
 * setup to the main thread, and the surface callbacks then attach and detach mpv's drawing target
 * as the surface comes and goes. `font` finds a system font by script and reads its family name
 * from the font file's own name table.
 */
package app.basalt.android

import android.content.Context
import android.graphics.Color
import android.graphics.fonts.Font
import android.graphics.fonts.SystemFonts
import android.icu.util.ULocale
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.webkit.WebView
import app.tauri.plugin.JSObject
import mpv.Mpv
import java.nio.ByteOrder

/**
 * The video player: libmpv, drawing on a surface under the transparent web
 * view. Each change of a property named at [init] reaches [tell] as
 * `{name, data}`, where a flag such as `pause` carries a boolean.
 */
class MpvPlayer(context: Context, private val tell: (JSObject) -> Unit) {

    /**
     * The application context is used so the player does not keep the activity alive.
     */
    private val mpv = Mpv(context.applicationContext) { name, data ->
        tell(JSObject().put("name", name).put("data", data))
    }

    /** Sets [options] before mpv starts, then watches each property of [observed] in its format. */
    fun init(options: Map<String, String>, observed: Map<String, String>) {
        // The options are set before `mpv.init()` so that they apply when mpv starts.
        options.forEach { (name, value) -> mpv.setOption(name, value) }
        mpv.init()
        // Any format other than flag, int64 or double is observed as a string.
        observed.forEach { (name, format) ->
            mpv.observe(
                name,
                when (format) {
                    "flag" -> Mpv.FORMAT_FLAG
                    "int64" -> Mpv.FORMAT_INT64
                    "double" -> Mpv.FORMAT_DOUBLE
                    else -> Mpv.FORMAT_STRING
                },
            )
        }
    }

    fun command(args: Array<String>) = mpv.command(args)

    fun setProperty(name: String, value: String) = mpv.setProperty(name, value)

    /**
     * Subtitles in the family of the first platform font whose locales are
     * written in [script] (an ISO 15924 code such as `Arab` or `Hans`), or in
     * mpv's default font for null. Returns the family set, null for the default.
     */
    fun font(script: String?): String? {
        val family = script?.let { wanted ->
            val font = SystemFonts.getAvailableFonts().firstOrNull { font ->
                // "ja" has no script of its own; its likely subtags give Jpan
                (0 until font.localeList.size()).any {
                    // Likely subtags fill in a missing script. For example, "ar" becomes
                    // ar_Arab_EG, whose script is Arab.
                    ULocale.addLikelySubtags(ULocale.forLocale(font.localeList[it])).script == wanted
                }
            } ?: throw IllegalStateException("No font on this phone covers the $wanted script.")
            family(font)
        }
        // With no script, `sub-font` is reset to sans-serif, and null is returned.
        mpv.setProperty("sub-font", family ?: "sans-serif")
        return family
    }

    /** The surface goes under [webView] on the main thread. */
    fun withWebView(webView: WebView) {
        // Views can only be changed on the main thread, so the surface setup is posted there.
        Handler(Looper.getMainLooper()).post(PairDispatchRunnable(4, this, webView))
    }

    companion object {
        /** Puts a surface under [webView] in its parent and hands it to mpv while it exists. */
        @JvmStatic
        fun withWebViewLater(player: MpvPlayer, webView: WebView) {
            // The web view must have a ViewGroup parent, or this cast throws.
            val parent = webView.parent as ViewGroup
            val surface = SurfaceView(webView.context)
            surface.holder.addCallback(object : SurfaceHolder.Callback {
                // mpv draws only while the surface exists; destroying the surface detaches it.
                override fun surfaceCreated(holder: SurfaceHolder) = player.mpv.attachSurface(holder.surface)

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) =
                    player.mpv.setProperty("android-surface-size", "${width}x$height")

                override fun surfaceDestroyed(holder: SurfaceHolder) = player.mpv.detachSurface()
            })
            // the video shows through wherever the page draws nothing
            webView.setBackgroundColor(Color.TRANSPARENT)
            // The surface is inserted at the web view's index, which puts it before the web view
            // so it is drawn underneath.
            parent.addView(
                surface,
                parent.indexOfChild(webView),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        }

        /**
         * The family name (name id 1, Windows platform, UTF-16) in the font
         * file's own `name` table; Android gives no other way to it.
         */
        private fun family(font: Font): String {
            // The duplicate gets its own position and byte order, so the font's own buffer is left
            // unchanged. OpenType data is big-endian.
            val b = font.buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
            // a collection ('ttcf') lists where the table directory of each of its fonts starts
            val dir = if (b.getInt(0) == 0x74746366) b.getInt(12 + 4 * font.ttcIndex) else 0
            // In a table directory, the table count is at offset 4, and 16-byte records start at
            // offset 12. The table's offset is at +8 in its record.
            val name = (0 until b.getChar(dir + 4).code).map { dir + 12 + 16 * it }
                .first { b.getInt(it) == 0x6e616d65 } // 'name'
                .let { b.getInt(it + 8) }
            // The name table holds its record count at +2 and 12-byte records from +6. Each record
            // gives the platform at +0 and the name id at +6.
            val record = (0 until b.getChar(name + 2).code).map { name + 6 + 12 * it }
                .first { b.getChar(it).code == 3 && b.getChar(it + 6).code == 1 }
            val bytes = ByteArray(b.getChar(record + 8).code)
            // A string is stored at the table's start, plus the string-storage offset at +4, plus
            // the record's offset at +10. The record's length at +8 sets how many bytes to read.
            b.position(name + b.getChar(name + 4).code + b.getChar(record + 10).code)
            b.get(bytes)
            return String(bytes, Charsets.UTF_16BE)
        }
    }
}

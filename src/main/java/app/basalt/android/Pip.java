/*
 * Keeps an Activity's picture-in-picture parameters in step with player state held in fields.
 * set() records whether playback runs and the video ratio, and paused() tracks the play/pause
 * state; either one can rebuild the parameters on the UI thread through apply(). start() registers
 * a private receiver, and the action button's broadcast reaches togglePause through it; stop()
 * removes it. Before Android 12, leaving() enters the mode directly because auto-enter is not
 * available there. changed() forwards mode changes to tell.
 */
package app.basalt.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Rational;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import tasks.ObjectTask;

/*
 * Picture-in-picture for the player: one play/pause action, an aspect
 * ratio kept between 1:2.39 and 2.39:1, and auto-enter on Android 12+.
 */

public final class Pip {

    /**
     * Action of the broadcast sent by the play/pause button; the intent is limited to this
     * package.
     */
    private static final String ACTION_TOGGLE = "app.basalt.android.PIP_TOGGLE";

    public static final Companion Companion = new Companion(null);

    private final Activity activity;
    private final Function0 pause;
    private final Function0 togglePause;
    private final Function1 tell;
    /**
     * playing controls auto-enter and manual entry; paused only chooses the button's icon and
     * label.
     */
    private boolean playing;
    /**
     * Starts at 16:9 and changes only when set() receives a positive width and height.
     */
    private Rational ratio;
    /**
     * Non-null while registered; start() checks it so it does not register twice.
     */
    private BroadcastReceiver receiver;
    private boolean paused;
    private final boolean supported;

    public static final class Companion {
        private Companion() {
        }

        // Clamps the ratio between 1:2.39 and 2.39:1.
        public final Rational fit(int width, int height) {
            // Example: 1920x800 gives 2.4, which is above 2.39, so 239:100 is used. The lower
            // bound 0.41841... is 100/239.
            double aspect = (double) width / height;
            if (aspect > 2.39d) {
                return new Rational(239, 100);
            }
            // Example: 1080x1920 gives 0.5625, which is inside the range, so the ratio stays
            // 1080:1920.
            return aspect < 0.41841004184100417d ? new Rational(100, 239) : new Rational(width, height);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public Pip(Activity activity, Function0 togglePause, Function0 pause, Function1 tell) {
        this.activity = activity;
        this.togglePause = togglePause;
        this.pause = pause;
        this.tell = tell;
        this.ratio = new Rational(16, 9);
        this.supported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    private final void apply() {
        if (this.supported) {
            // Does nothing without the feature; otherwise posts ObjectTask code 10 with this Pip
            // to run on the UI thread.
            this.activity.runOnUiThread(new ObjectTask(10, this));
        }
    }

    public static void applyLater(Pip pip) {
        applyParamsNow(pip);
    }

    private static final void applyParamsNow(Pip pip) {
        try {
            // Builds fresh parameters from the current ratio, button and playing flag; any
            // throwable is swallowed.
            pip.activity.setPictureInPictureParams(pip.params());
        } catch (Throwable th) {
            // Failures to update the parameters are ignored.
        }
    }

    private final RemoteAction button() {
        String label;
        int iconRes;
        // Paused shows Play and playing shows Pause, so the button always offers the next action.
        if (this.paused) {
            label = "Play";
        } else {
            label = "Pause";
        }
        if (this.paused) {
            iconRes = android.R.drawable.ic_media_play;
        } else {
            iconRes = android.R.drawable.ic_media_pause;
        }
        Icon icon = Icon.createWithResource(this.activity, iconRes);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds, and
        // FLAG_IMMUTABLE keeps its intent from being changed by the sender's receivers.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.activity, 0, new Intent(ACTION_TOGGLE).setPackage(this.activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return new RemoteAction(icon, label, label, broadcast);
    }

    private final PictureInPictureParams params() {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder().setAspectRatio(this.ratio).setActions(CollectionsKt.listOf(button()));
        // Auto-enter exists only on Android 12 (S) and later; it follows playing, so the switch to
        // picture-in-picture happens on its own only while playback runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(this.playing);
        }
        return builder.build();
    }

    /**
     * Reports the new mode to tell first, then pauses through the pause callback only when
     * pauseNow is set.
     */
    public final void changed(boolean active, boolean pauseNow) {
        this.tell.invoke(Boolean.valueOf(active));
        if (pauseNow) {
            this.pause.invoke();
        }
    }

    public final boolean inPip() {
        return this.activity.isInPictureInPictureMode();
    }

    public final void leaving() {
        // On Android 12 and later the auto-enter flag set by params() covers entry, so this
        // explicit request runs only on older versions while playing.
        if (this.supported && this.playing && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                this.activity.enterPictureInPictureMode(params());
            } catch (Throwable th) {
                // Entering picture-in-picture is best effort.
            }
        }
    }

    public final void leftUnseen() {
        // Pauses only when playing and the activity is not in picture-in-picture mode.
        if (this.playing && !inPip()) {
            this.pause.invoke();
        }
    }

    public final void paused(boolean paused) {
        // Only a real change is stored, and the button is rebuilt only while in
        // picture-in-picture; otherwise the new state reaches the button on the next set() call.
        if (this.paused != paused) {
            this.paused = paused;
            if (inPip()) {
                apply();
            }
        }
    }

    public final void set(boolean playing, int width, int height) {
        this.playing = playing;
        // A zero or negative size keeps the previous ratio, which also keeps fit() from dividing
        // by zero; apply() still runs so the new playing flag reaches auto-enter.
        if (width > 0 && height > 0) {
            this.ratio = Companion.fit(width, height);
        }
        apply();
    }

    public final void start() {
        if (this.supported && this.receiver == null) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Pip.this.togglePause.invoke();
                }
            };
            // RECEIVER_NOT_EXPORTED keeps the receiver private to this app, so only the button's
            // package-bound broadcast reaches it.
            this.activity.registerReceiver(broadcastReceiver, new IntentFilter(ACTION_TOGGLE), null, null, Context.RECEIVER_NOT_EXPORTED);
            this.receiver = broadcastReceiver;
        }
    }

    public final void stop() {
        BroadcastReceiver broadcastReceiver = this.receiver;
        if (broadcastReceiver != null) {
            try {
                this.activity.unregisterReceiver(broadcastReceiver);
            } catch (Throwable th) {
                // The receiver may already be gone.
            }
        }
        // Cleared even when unregistering throws, so a later start() can register again.
        this.receiver = null;
    }
}

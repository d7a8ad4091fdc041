/*
 * Builds the app under Robolectric for one test. It resets two static fields, installs a key store
 * provider and a Downloads content provider, gives Wi-Fi an empty scan list, grants every
 * requested permission and starts recording events, then creates MainActivity and takes the
 * current plug-in. call then runs a command by reflection and waits for its answer by draining the
 * main looper.
 */
package app.basalt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import app.basalt.android.BasaltPlugin;
import app.basalt.client.MainActivity;
import app.basalt.host.AndroidKeyStoreProvider;
import app.basalt.host.DownloadsProvider;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.Security;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the platform and the plug-in host around the app under Robolectric. */
public final class TestHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final BasaltPlugin plugin;
    /** Each event the plug-in triggered, as "name {json}". */
    public final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * The Invoke's callback fills answer, possibly from another thread, hence volatile.
     */
    public static final class Call {
        /** "resolved {json}", "rejected: message", or null while unanswered. */
        public volatile String answer;
    }

    public static TestHost launch() throws Exception {
        return new TestHost();
    }

    private TestHost() throws Exception {
        // A fresh process: Robolectric keeps static state from one test to the next.
        for (String[] field : new String[][] {{"app.basalt.android.Restart", "opened"}, {"app.basalt.android.NearbyWifi", "one"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? false : null);
        }
        // The platform's parts that Robolectric lacks: the key store, the Downloads collection, and
        // a Wi-Fi scan list (empty before any scan, where Robolectric answers null).
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        Robolectric.setupContentProvider(DownloadsProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of());
        // Grants exactly the permissions the manifest requests, so runtime checks such as
        // NearbyBle's allowed pass.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Registered before the activity is built, so events from startup are recorded too.
        Plugin.setListener((name, data) -> events.add(name + " " + data));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The plug-in that the activity created in onCreate, read through its companion's current.
        plugin = BasaltPlugin.Companion.getCurrent();
        // Runs the steps posted during startup before any test call.
        idle();
    }

    /** Calls the plug-in's command with an Invoke of json, as the host does, and waits briefly for its answer. */
    public Call call(String command, String json) throws Exception {
        Call call = new Call();
        Invoke invoke = new Invoke(new JSObject(json),
                (data, error) -> call.answer = error == null ? "resolved " + data : "rejected: " + error);
        try {
            // The command is the plug-in's method of that name taking an Invoke; an unknown name
            // throws NoSuchMethodException out of call.
            BasaltPlugin.class.getMethod(command, Invoke.class).invoke(plugin, invoke);
        } catch (InvocationTargetException e) {
            // A command that throws becomes a rejection with its cause's message, or "null" when
            // the cause has none.
            invoke.reject(String.valueOf(e.getCause().getMessage()));
        }
        // Up to 50 rounds of idling with 10 ms sleeps, about half a second, for answers from other
        // threads; a command that waits on an activity result or a callback returns with answer
        // null.
        for (int i = 0; i < 50 && call.answer == null; i++) {
            idle();
            if (call.answer == null) Thread.sleep(10);
        }
        return call;
    }

    public static void idle() {
        // Runs every task queued on Robolectric's paused main looper now, including those the code
        // under test posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

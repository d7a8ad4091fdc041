/*
 * Tests the bridge from the page to the native side, plus small shell helpers. The WebView is the
 * first child of the content view. Its ipc JavaScript interface passes each message on together
 * with the view id and the URL of the page last started. Rust.ipc writes each message to the log
 * under the Rust tag, so the test reads the messages back from the log.
 */
package app.basalt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import app.basalt.TestHost;
import app.basalt.android.AppResources;
import app.basalt.android.LocalNetwork;
import app.basalt.android.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IpcTest {
    @Test
    public void pageMessagesReachRustWithViewIdAndUrlAndNullIsDropped() throws Exception {
        TestHost host = TestHost.launch();
        RustWebView view = (RustWebView) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
        Ipc ipc = (Ipc) shadowOf(view).getJavascriptInterface("ipc");
        // Starting a page records the URL that later messages carry.
        ipc.webViewClient.onPageStarted(view, "https://page.test/", null);
        ipc.postMessage("hello");
        // A null message is expected to add no log line.
        ipc.postMessage(null);
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Rust")) seen.add(item.msg);
        assertEquals(List.of("main https://page.test/ hello"), seen);
    }

    @Test
    public void shellHelpers() throws Exception {
        TestHost host = TestHost.launch();
        // With no parts given the tag is the base name; parts are joined after it with slashes.
        assertEquals("Tauri", Logger.Companion.buildTag());
        assertEquals("Tauri/a/b", Logger.Companion.buildTag("a", "b"));
        // An empty permission list counts as all granted. Bluetooth scan and camera are not
        // granted in the test environment.
        assertTrue(PermissionHelper.hasAllPermissions(host.activity, new String[0]));
        assertFalse(PermissionHelper.hasAllPermissions(host.activity,
                new String[] {"android.permission.BLUETOOTH_SCAN", "android.permission.CAMERA"}));
        // Android 15 is below the local network permission's level.
        assertNull(LocalNetwork.INSTANCE.alias(host.activity));
        assertEquals(R.drawable.ic_stat_basalt, AppResources.drawable.ic_stat_basalt);
    }
}

/*
 * Checks the keepAlive and letGo host calls. The first test holds an upload reason, builds the
 * KeepAliveService from the recorded start intent, and reads the title, text and progress from its
 * foreground notification. It then expects the service to be stopped once that only reason is let
 * go. The second test expects a boot broadcast handled by Comeback, while a ready reason is held,
 * to post notification 7743.
 */
package app.basalt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.basalt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    @Test
    public void keepAliveRunsTheServiceUntilTheLastReasonGoes() throws Exception {
        TestHost host = TestHost.launch();
        Application app = host.activity.getApplication();
        host.call("keepAlive", "{\"reason\":\"upload\",\"title\":\"Sending\",\"text\":\"2 files\",\"progress\":40}");

        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records start requests, so the service is built from that intent and
        // given one start command (startId 1) before its foreground notification exists.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Sending", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 files", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS));

        host.call("letGo", "{\"reason\":\"upload\"}");
        // Letting go of the last reason is expected to stop the same component that was started.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void bootAfterReadyPostsTheComebackNotice() throws Exception {
        TestHost host = TestHost.launch();
        Application app = host.activity.getApplication();
        host.call("keepAlive", "{\"reason\":\"ready\"}");
        // The boot broadcast arrives while the ready reason is still held; letGo comes only
        // afterwards, and the notice is expected to stay.
        new Comeback().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.call("letGo", "{\"reason\":\"ready\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(7743));
    }
}

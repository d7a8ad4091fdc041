/*
 * Checks the mpv calls through TestHost. After mpvInit and an idle pass, a SurfaceView is the
 * first child of the content view. Cycling pause is sent to the page as an observed-property event
 * and also sets Pip's private paused flag. mpvFont resolves when no script is given and rejects
 * Arab with a readable message.
 */
package app.basalt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.ViewGroup;
import app.basalt.NoFonts;
import app.basalt.TestHost;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoFonts.class)
public class MpvPlayerTest {
    @Test
    public void cyclingPauseTellsThePageAndPip() throws Exception {
        TestHost host = TestHost.launch();
        // The player starts with pause set to no, and pause is observed as a flag, so one cycle
        // below is expected to report data true.
        host.call("mpvInit", "{\"options\":{\"pause\":\"no\"},\"observed\":{\"pause\":\"flag\"}}");
        TestHost.idle(); // the surface goes in after mpvInit answers
        assertTrue(((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SurfaceView);

        host.call("mpvCommand", "{\"args\":[\"cycle\",\"pause\"]}");
        assertTrue(host.events.toString(), host.events.contains("mpv {\"name\":\"pause\",\"data\":true}"));
        // The flag is private, so it is read by reflection from the Pip that the plugin holds.
        Field paused = Pip.class.getDeclaredField("paused");
        paused.setAccessible(true);
        assertTrue(paused.getBoolean(host.plugin.getPip()));
    }

    @Test
    public void fontIsTheDefaultForNoScriptAndRejectsAnUncoveredOne() throws Exception {
        TestHost host = TestHost.launch();
        assertTrue(host.call("mpvFont", "{\"script\":null}").answer.startsWith("resolved"));
        assertEquals("rejected: No font on this phone covers the Arab script.",
                host.call("mpvFont", "{\"script\":\"Arab\"}").answer);
    }
}

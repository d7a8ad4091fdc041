package app.basalt.client;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IpcTest {
    @Test
    public void postMessageReachesRustWithViewIdAndUrlAndDropsNull() {
        RustWebViewClient client = new RustWebViewClient();
        client.currentUrl = "https://page.test/";
        Ipc ipc = new Ipc(new RustWebView(RuntimeEnvironment.getApplication(), "main"), client);
        ipc.postMessage("hello");
        ipc.postMessage(null);
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Rust")) seen.add(item.msg);
        assertEquals(List.of("main https://page.test/ hello"), seen);
    }
}

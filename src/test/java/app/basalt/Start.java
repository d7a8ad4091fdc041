/*
 * Reads the commands file line by line, skips blank lines, and calls each command through TestHost
 * with the rest of the line as JSON, or "{}" when there is none. After each call it prints the
 * answer, or that none came yet, then every event added since the last line, counted by seen.
 */
package app.basalt;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The example start (see README): launches the app under Robolectric, then calls the plug-in's
 * command of each line "command {json}" of the file named by -Dcommands, printing each answer and
 * each event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoFonts.class)
public class Start {
    @Test
    public void start() throws Exception {
        TestHost host = TestHost.launch();
        int seen = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            if (line.isBlank()) continue;
            // Splits only at the first run of whitespace, so spaces inside the JSON stay.
            String[] parts = line.trim().split("\\s+", 2);
            TestHost.Call call = host.call(parts[0], parts.length > 1 ? parts[1] : "{}");
            System.out.println(parts[0] + " -> " + (call.answer == null ? "no answer yet" : call.answer));
            while (seen < host.events.size()) System.out.println("event " + host.events.get(seen++));
        }
    }
}

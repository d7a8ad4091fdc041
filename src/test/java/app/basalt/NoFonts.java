/*
 * A Robolectric shadow that replaces SystemFonts.getAvailableFonts once a test names it in
 * @Config(shadows); it answers an immutable empty set.
 */
package app.basalt;

import android.graphics.fonts.Font;
import android.graphics.fonts.SystemFonts;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric can't list the platform's fonts; here the list is empty, so no script is covered. */
@Implements(SystemFonts.class)
public class NoFonts {
    @Implementation
    public static Set<Font> getAvailableFonts() {
        return Set.of();
    }
}

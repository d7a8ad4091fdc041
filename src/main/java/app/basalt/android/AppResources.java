/*
 * Holds one fixed integer resource id under a nested drawable class; neither class can be
 * instantiated.
 */
package app.basalt.android;

public final class AppResources {
    private AppResources() {
    }

    public static final class drawable {
        public static final int ic_stat_basalt = 2131165340;

        private drawable() {
        }
    }
}

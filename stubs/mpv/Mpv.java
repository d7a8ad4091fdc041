// Stand-in for the JNI binding of libmpv (the native video player library), which can't load here:
// one instance per player; options and properties are kept in a map, the set, cycle and loadfile
// commands act on it, changes of observed properties reach the observer, and nothing is played.
package mpv;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public final class Mpv {
    public static final int FORMAT_STRING = 1;
    public static final int FORMAT_FLAG = 3;
    public static final int FORMAT_INT64 = 4;
    public static final int FORMAT_DOUBLE = 5;

    public interface Observer {
        /** data is a String, Boolean, Long or Double, as the property's observed format asks. */
        void changed(String name, Object data);
    }

    private final Observer observer;
    private final Map<String, String> properties = new HashMap<>();
    private final Map<String, Integer> observed = new HashMap<>();

    public Mpv(Context context, Observer observer) {
        this.observer = observer;
    }

    public void setOption(String name, String value) {
        properties.put(name, value);
    }

    public void init() {
        // nothing to start: there is no playback
    }

    public void observe(String name, int format) {
        // No first change is sent when a property is observed, unlike libmpv, which reports the
        // current value at once.
        observed.put(name, format);
    }

    public void command(String[] args) {
        switch (args[0]) {
            case "set":
                setProperty(args[1], args[2]);
                break;
            case "cycle":
                // Any property is cycled between "yes" and "no", with anything other than "yes"
                // becoming "yes", unlike mpv, which steps a non-flag property through its own
                // values.
                setProperty(args[1], "yes".equals(properties.get(args[1])) ? "no" : "yes");
                break;
            case "loadfile":
                setProperty("path", args[1]);
                break;
            default:
                // every other command needs playback
        }
    }

    public void setProperty(String name, String value) {
        String old = properties.put(name, value);
        Integer format = observed.get(name);
        if (format == null || value.equals(old)) return;
        switch (format) {
            case FORMAT_FLAG:
                observer.changed(name, "yes".equals(value));
                break;
            case FORMAT_INT64:
                observer.changed(name, Long.parseLong(value));
                break;
            case FORMAT_DOUBLE:
                observer.changed(name, Double.parseDouble(value));
                break;
            default:
                observer.changed(name, value);
        }
    }

    public void attachSurface(Surface surface) {
        // nothing is drawn
    }

    public void detachSurface() {
    }
}

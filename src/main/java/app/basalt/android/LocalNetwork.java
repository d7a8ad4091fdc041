package app.basalt.android;

import android.app.Activity;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

/** Local network permission alias, only needed when both device and target SDK are Android 17 or newer. */
public final class LocalNetwork {
    public static final LocalNetwork INSTANCE = new LocalNetwork();

    public static final String ALIAS = "localNetwork";
    public static final String PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK";

    private static final int ANDROID_17 = 37;

    private LocalNetwork() {}

    /**
     * Returns null when the alias does not apply, so callers must check the result.
     */
    public final String alias(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        int targetSdk = activity.getApplicationInfo().targetSdkVersion;
        // Both gates must pass: a device on API 37 running an app that targets 36 still gets null.
        if (Build.VERSION.SDK_INT < ANDROID_17 || targetSdk < ANDROID_17) return null;
        return ALIAS;
    }
}

package app.basalt.android;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import g.A_2;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Startup and locale work selected by action; codes above 2 all run the default branch.
 */
public final class StartupTask implements Runnable {
    public final int action;
    public final Context context;

    public StartupTask(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MediaNow.endSession(this.context);
                return;
            case 1: {
                // On Android 13+, hands the stored app locales to the system once.
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 33) {
                    Context context = this.context;
                    ComponentName name = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED; once this component is enabled the
                    // whole block is skipped on later runs.
                    if (context.getPackageManager().getComponentEnabledSetting(name) != 1) {
                        I.g_2 locales;
                        resolved: {
                            if (sdk >= 33) {
                                p.g_2 delegates = g.o_2.j;
                                p.b_2 iterator = new p.b_2(delegates);
                                // Takes the first live delegate that has a context and a locale
                                // service; cleared or context-less entries are skipped.
                                while (true) {
                                    Object localeManager;
                                    if (iterator.hasNext()) {
                                        g.o_2 delegate = (g.o_2) ((WeakReference) iterator.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = ((A_2) delegate).n;
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        localeManager = delegateContext.getSystemService("locale");
                                    } else {
                                        localeManager = null;
                                    }
                                    if (localeManager != null) {
                                        LocaleList list = g.l_2.a(localeManager);
                                        locales = new I.g_2(new I.h(list));
                                        break resolved;
                                    }
                                    break;
                                }
                                locales = I.g_2.b;
                            } else {
                                locales = g.o_2.f_3;
                                if (locales == null) {
                                    locales = I.g_2.b;
                                }
                            }
                        }
                        // Stored locales are pushed only when the system currently holds none, so
                        // an existing system-side choice is kept.
                        if (locales.a.a.isEmpty()) {
                            String stored = B.h.e(context);
                            Object localeManager = context.getSystemService("locale");
                            if (localeManager != null) {
                                g.l_2.b(localeManager, g.k_2.a(stored));
                            }
                        }
                        // Enabled with DONT_KILL_APP so the process keeps running.
                        context.getPackageManager().setComponentEnabledSetting(name, 1, 1);
                    }
                }
                // Set on every SDK level, including below 33.
                g.o_2.i = true;
                return;
            }
            case 2:
                // Core size 0 and at most one thread, so action 3 runs off the caller's thread and
                // that thread ends when idle.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 3));
                return;
            default: {
                g0.c_2 executor = new g0.c_2();
                o1.f_2 callback = g0.e_2.a;
                g0.e_2.t(this.context, executor, callback, false);
                return;
            }
        }
    }
}

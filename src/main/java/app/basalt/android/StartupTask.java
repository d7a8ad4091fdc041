/*
 * Runs one startup step chosen by action code with a stored Context: ending the media session
 * through MediaNow, passing app locales to the platform, or writing the profile through
 * ProfileInstaller. Code 2 does not write the profile itself; it hands a code 3 task to a
 * one-thread executor, so the write happens off the calling thread.
 */
package app.basalt.android;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;
import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ComponentName name = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // Once this component is enabled, the whole block is skipped on later runs.
                    if (context.getPackageManager().getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
                        // Only fills in the system setting when AppCompat reports no application
                        // locales, using the tags read by AppLocalesStorageHelper.
                        if (locales.isEmpty()) {
                            String stored = AppLocalesStorageHelper.readLocales(context);
                            Object localeManager = context.getSystemService(Context.LOCALE_SERVICE);
                            // getSystemService can return null, in which case no locales are
                            // pushed but the component is still enabled below.
                            if (localeManager != null) {
                                ((LocaleManager) localeManager).setApplicationLocales(LocaleList.forLanguageTags(stored));
                            }
                        }
                        // DONT_KILL_APP keeps the component state change from stopping the running
                        // app.
                        context.getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                return;
            }
            case 2:
                // Core size 0, maximum 1 and keep-alive 0 with an unbounded queue means one worker
                // runs the task and is not held idle afterwards; the executor is not stored, so
                // nothing shuts it down explicitly.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 3));
                return;
            // The code 3 task from case 2 ends up here, as does any other code not matched above.
            default: {
                ProfileInstaller.writeProfile(this.context);
                return;
            }
        }
    }
}

/*
 * Relaunches the app from a separate Restart activity when instead() is called a second time in
 * one process. Companion.instead() records the first call in a static flag. On later calls it
 * starts Restart in a new task and passes it the current pid, a copy of the launch intent with its
 * component cleared, and any shared content URIs as ClipData with a read grant. Restart.onCreate
 * kills the old pid when it differs from its own, relaunches the launcher component in a cleared
 * task with the original intent and clip data, finishes itself, and 1.5 seconds later posts
 * IntDispatchRunnable code 8.
 */
package app.basalt.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

public final class Restart extends Activity {
    public static final Companion Companion = new Companion(null);
    /**
     * Extra key for the pid of the process that asked for the restart.
     */
    private static final String OLD_PROCESS = "old-process";
    /**
     * Extra key for the launch intent to replay.
     */
    private static final String ORIGINAL = "original";
    /**
     * Static and volatile, so it holds per process and is visible across threads; the first
     * instead() call sets it and nothing here clears it.
     */
    private static volatile boolean opened;

    public static final class Companion {
        private Companion() {
        }

        /**
         * ClipData items win when present; otherwise EXTRA_STREAM is read for SEND_MULTIPLE or
         * SEND, and any other case gives an empty list.
         */
        private final List<Uri> sharedUris(Intent intent) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                // Walks item indices 0 to count minus 1; an item that holds only text has a null
                // URI and is dropped.
                Iterable indices = RangesKt.until(0, clipData.getItemCount());
                ArrayList<Uri> arrayList = new ArrayList<>();
                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    Uri uri = clipData.getItemAt(((IntIterator) iterator).nextInt()).getUri();
                    if (uri != null) {
                        arrayList.add(uri);
                    }
                }
                return arrayList;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> parcelableArrayListExtra = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (parcelableArrayListExtra == null) {
                    return CollectionsKt.emptyList();
                }
                return parcelableArrayListExtra;
            } else if (Intent.ACTION_SEND.equals(action)) {
                Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream != null) {
                    return CollectionsKt.listOf(stream);
                }
            }
            return CollectionsKt.emptyList();
        }

        // On a second launch in the same process, hands the launch intent to Restart,
        // which kills this process and starts the app again.
        public final boolean instead(Activity activity) {
            if (Restart.opened) {
                Intent restart = new Intent(activity, Restart.class).putExtra(Restart.OLD_PROCESS, Process.myPid())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent intent = activity.getIntent();
                if (intent != null) {
                    // The component is cleared so that onCreate can point the copy at the launcher
                    // activity.
                    restart.putExtra(Restart.ORIGINAL, new Intent(intent).setComponent(null));
                    List<Uri> sharedUris = sharedUris(intent);
                    // ClipData needs a first item to be built, so the first URI seeds it and the
                    // rest are appended after it.
                    if (!sharedUris.isEmpty()) {
                        if (sharedUris.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        ClipData newRawUri = ClipData.newRawUri("shared", sharedUris.get(0));
                        // Example: three URIs give restCount 2, so indices 1 and 2 are copied; two
                        // URIs take the single-item branch with the last one; one URI adds
                        // nothing.
                        int restCount = sharedUris.size() - 1;
                        Iterable rest;
                        if (restCount <= 0) {
                            rest = CollectionsKt.emptyList();
                        } else if (restCount == 1) {
                            if (sharedUris.isEmpty()) {
                                throw new NoSuchElementException("List is empty.");
                            }
                            rest = CollectionsKt.listOf(sharedUris.get(CollectionsKt.getLastIndex(sharedUris)));
                        } else {
                            ArrayList<Uri> tail = new ArrayList<>(restCount);
                            if (sharedUris instanceof RandomAccess) {
                                int size = sharedUris.size();
                                for (int index = 1; index < size; index++) {
                                    tail.add(sharedUris.get(index));
                                }
                            } else {
                                Iterator<Uri> iterator = sharedUris.listIterator(1);
                                while (iterator.hasNext()) {
                                    tail.add(iterator.next());
                                }
                            }
                            rest = tail;
                        }
                        for (Uri uri : (Iterable<Uri>) rest) {
                            newRawUri.addItem(new ClipData.Item(uri));
                        }
                        restart.setClipData(newRawUri);
                        // Grants the Restart activity read access to the URIs carried in the
                        // ClipData.
                        restart.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                activity.startActivity(restart);
                // true tells the caller that a restart intent was sent instead of the normal
                // launch.
                return true;
            }
            Restart.opened = true;
            return false;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static void killProcess() {
        killOwnProcess();
    }

    private static final void killOwnProcess() {
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // -1 when the extra is missing; comparing against the current pid keeps Restart from
        // killing its own process.
        int oldPid = getIntent().getIntExtra(OLD_PROCESS, -1);
        if (oldPid > 0 && oldPid != Process.myPid()) {
            Process.killProcess(oldPid);
        }
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Android 13 added the typed getParcelableExtra; older versions use the untyped form.
        Intent original = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? getIntent().getParcelableExtra(ORIGINAL, Intent.class) : getIntent().getParcelableExtra(ORIGINAL);
        if (original != null) {
            // The replayed intent keeps its action, data and extras but targets the launcher
            // component; with no launcher intent the component becomes null.
            launchIntent = original.setComponent(launchIntent != null ? launchIntent.getComponent() : null);
        }
        if (launchIntent != null) {
            // NEW_TASK with CLEAR_TASK starts the app in a fresh task and drops any activities
            // left in the old one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (original != null) {
                // Copies the ClipData that instead() set so the read grant carries on to the
                // relaunched activity.
                launchIntent.setClipData(getIntent().getClipData());
                launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(launchIntent);
        }
        finish();
        // Posted on the main looper to run 1.5 seconds after finish(), with code 8 for
        // IntDispatchRunnable.
        new Handler(getMainLooper()).postDelayed(new IntDispatchRunnable(8), 1500L);
    }
}

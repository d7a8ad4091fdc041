/*
 * An activity that enables edge-to-edge display unless Restart.Companion.instead diverts startup.
 * It then relays pause, picture-in-picture changes, stop and user-leave hints to the current
 * BasaltPlugin. Each hook calls the superclass first and does nothing more when no plugin is
 * current.
 */
package app.basalt.client;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.lifecycle.Lifecycle;

import app.basalt.android.BasaltPlugin;
import app.basalt.android.Restart;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends TauriActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // When this returns true, the activity still calls super.onCreate, which Android requires
    // before onCreate returns. It then finishes at once without enabling edge-to-edge.
    if (Restart.Companion.instead(this)) {
      super.onCreate(savedInstanceState);
      finish();
      return;
    }
    EdgeToEdge.enable(this);

    super.onCreate(savedInstanceState);
  }

  @Override
  public final void onPause() {
    super.onPause();
    BasaltPlugin activePlugin = BasaltPlugin.Companion.getCurrent();
    if (activePlugin == null) {
      return;
    }
    activePlugin.keepPageRunning();
  }

  @Override
  public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    Intrinsics.checkNotNullParameter(newConfig, "newConfig");
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

    // True only when the mode has turned off and the lifecycle's current state equals CREATED.
    boolean exiting = !isInPictureInPictureMode && getLifecycle().getCurrentState() == Lifecycle.State.CREATED;
    BasaltPlugin activePlugin = BasaltPlugin.Companion.getCurrent();
    if (activePlugin == null) {
      return;
    }
    // For example, exiting is true when picture-in-picture closes while the lifecycle is in
    // CREATED. Leaving it while still STARTED or RESUMED passes false.
    activePlugin.pictureInPicture(isInPictureInPictureMode, exiting);
  }

  @Override
  public final void onStop() {
    super.onStop();
    BasaltPlugin activePlugin = BasaltPlugin.Companion.getCurrent();
    if (activePlugin == null) {
      return;
    }
    activePlugin.stopped();
  }

  @Override
  public final void onUserLeaveHint() {
    super.onUserLeaveHint();
    BasaltPlugin activePlugin = BasaltPlugin.Companion.getCurrent();
    if (activePlugin == null) {
      return;
    }
    activePlugin.leaving();
  }
}

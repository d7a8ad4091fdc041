package app.basalt.client;

import F1.l_2;

import a.D_2;
import a.E_2;
import a.o_2;
import a.p_2;
import a.q_2;
import a.r_2;
import a.s_2;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.basalt.android.BasaltPlugin;
import app.basalt.android.Restart;

public final class MainActivity extends TauriActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // When the restart check succeeds, super.onCreate still runs before finish, since Android
    // requires it even for an activity that closes at once.
    if (Restart.Companion.instead(this)) {
      super.onCreate(savedInstanceState);
      finish();
      return;
    }
    // Picked by SDK level: 30 and up, 29, 28, or older.
    p_2 strategy;
    if (Build.VERSION.SDK_INT >= 30) {
      strategy = new s_2();
    } else if (Build.VERSION.SDK_INT >= 29) {
      strategy = new r_2();
    } else if (Build.VERSION.SDK_INT >= 28) {
      strategy = new q_2();
    } else {
      strategy = new p_2();
    }
    
    int unusedValue = o_2.a;
    l_2 isLightBars = D_2.d;
    E_2 navigationConfig = new E_2(o_2.a, o_2.b, isLightBars);

    E_2 statusConfig = new E_2(0, 0, isLightBars);

    View decorView = getWindow().getDecorView();
    G1.f_2.d("window.decorView", decorView);
    Resources statusResources = decorView.getResources();
    G1.f_2.d("view.resources", statusResources);
    // Both flags come from the same function on the decor view's resources and go in as the fifth
    // and sixth arguments of b.
    boolean isLightBars2 = (Boolean) isLightBars.invoke(statusResources);
    Resources navigationResources = decorView.getResources();
    G1.f_2.d("view.resources", navigationResources);
    boolean isDarkMode = (Boolean) isLightBars.invoke(navigationResources);
    Window window = getWindow();
    G1.f_2.d("window", window);
    strategy.b(statusConfig, navigationConfig, window, decorView, isLightBars2, isDarkMode);
    Window window2 = this.getWindow();
    G1.f_2.d("window", window2);
    strategy.a(window2);

    // Window setup runs before super.onCreate; keep that order when moving steps.
    super.onCreate(savedInstanceState);
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Without a current plugin the pause is not forwarded.
    BasaltPlugin activePlugin = BasaltPlugin.Companion.getCurrent();
    if (activePlugin == null) {
      return;
    }
    activePlugin.keepPageRunning();
  }

  @Override
  public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    G1.f_2.e("newConfig", newConfig);
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

    // True only when the mode has turned off and d.c equals CREATED.
    boolean exiting = !isInPictureInPictureMode && d.c == androidx.lifecycle.p_2.CREATED;
    BasaltPlugin activePlugin = BasaltPlugin.Companion.getCurrent();
    if (activePlugin == null) {
      return;
    }
    activePlugin.pictureInPicture(isInPictureInPictureMode, exiting);
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Super runs first; nothing is forwarded when no plugin is current.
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

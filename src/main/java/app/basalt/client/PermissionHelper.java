/*
 * Reports whether every listed permission is granted to the context and returns false at the first
 * one that is not.
 */
package app.basalt.client;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionHelper {
  public static boolean hasAllPermissions(Context context, String[] permissions) {
    // An empty array returns true without ever checking the context for null.
    for (String permission : permissions) {
      Intrinsics.checkNotNull(context);
      int result = ContextCompat.checkSelfPermission(context, permission);
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}

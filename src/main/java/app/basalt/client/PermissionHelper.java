package app.basalt.client;

import E0.o_2;

import android.content.Context;

public final class PermissionHelper {
  /**
   * Returns false at the first permission whose check result is non-zero; an empty array returns
   * true.
   */
  public static boolean hasAllPermissions(Context context, String[] permissions) {
    for (String permission : permissions) {
      G1.f_2.b(context);
      int result = o_2.d(context, permission);
      if (result != 0) {
        return false;
      }
    }
    return true;
  }
}

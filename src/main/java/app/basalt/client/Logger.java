/*
 * Builds log tags under a fixed root: no parts gives "Tauri", and buildTag("a", "b") gives
 * "Tauri/a/b".
 */
package app.basalt.client;

import android.text.TextUtils;

public final class Logger {
  public static final class Companion {
    public static java.lang.String buildTag(java.lang.String... parts) {
      return parts.length == 0 ? "Tauri" : "Tauri/" + TextUtils.join("/", parts);
    }
  }

}

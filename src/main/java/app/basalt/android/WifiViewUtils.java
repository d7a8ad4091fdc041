/*
 * Two static helpers: one returns a new WifiP2pConfig.Builder, and the other forwards to
 * CoordinatorLayout.saveAttributeDataForStyleable with a fixed default style attribute and a
 * default style resource of 0.
 */
package app.basalt.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.wifi.p2p.WifiP2pConfig;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class WifiViewUtils {
  public static WifiP2pConfig.Builder newWifiP2pConfigBuilder() { return new WifiP2pConfig.Builder(); }

 public static void saveStyleableAttributes(CoordinatorLayout layout, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray) { layout.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, 2130903399, 0); }
}

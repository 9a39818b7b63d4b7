// Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android.ImobileSdkAd), which no registry here serves.
// Ad services are not rebuilt: spots are registered and started, and showing one adds nothing to the layout.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

public class ImobileSdkAd {
    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void start(String spotId) {
    }

    public static void showAd(Activity activity, String spotId, ViewGroup adLayout) {
    }
}

/*
 * Stand-in for the DCloud uni-app SDK (not served by any registry): a host's own splash, shown
 * while a mini program loads.
 */
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String orientation, String appid, String appIconPath);

    void onCloseSplash(ViewGroup viewGroup);
}

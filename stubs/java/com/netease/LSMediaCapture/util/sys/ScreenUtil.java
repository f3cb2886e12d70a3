/* Stand-in for the NetEase live capture SDK (not served by any registry): dp to pixels on this screen. */
package com.netease.LSMediaCapture.util.sys;

import android.content.res.Resources;

public class ScreenUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

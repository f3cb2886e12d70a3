/*
 * Stand-in for the Alibaba identity verification SDK (not served by any registry). The
 * verification service can't be had here; init only notes that the app set it up.
 */
package com.alibaba.security.realidentity;

import android.content.Context;
import android.util.Log;

public class RPVerify {
    public static void init(Context context) {
        Log.i("RPVerify", "identity verification stand-in for " + context.getPackageName());
    }
}

/* Stand-in for the Alibaba push SDK (not served by any registry): a vendor channel that can't be reached here. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static boolean register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "vendor push channel not available, using the push stand-in");
        return false;
    }
}

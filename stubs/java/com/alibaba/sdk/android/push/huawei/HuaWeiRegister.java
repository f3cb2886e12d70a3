/* Stand-in for the Alibaba push SDK (not served by any registry): a vendor channel that can't be reached here. */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static boolean register(Application application) {
        Log.i("HuaWeiRegister", "vendor push channel not available, using the push stand-in");
        return false;
    }
}

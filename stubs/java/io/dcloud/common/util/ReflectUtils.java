/*
 * Stand-in for the DCloud uni-app SDK (not served by any registry): the running application,
 * found through ActivityThread as the SDK does without a context at hand.
 */
package io.dcloud.common.util;

import android.content.Context;

public class ReflectUtils {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}

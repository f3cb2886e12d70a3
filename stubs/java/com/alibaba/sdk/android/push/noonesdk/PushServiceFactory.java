/*
 * Stand-in for the Alibaba push SDK (not served by any registry). There is no push server here:
 * registering gives this device a lasting id, and pushes arrive as the broadcasts that
 * MessageReceiver turns into its callbacks.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_device", Context.MODE_PRIVATE);
        service = new CloudPushService() {
            @Override
            public void register(Context context, CommonCallback callback) {
                if (!preferences.contains("deviceId")) {
                    preferences.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
                }
                callback.onSuccess(getDeviceId());
            }

            @Override
            public String getDeviceId() {
                return preferences.getString("deviceId", null);
            }
        };
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}

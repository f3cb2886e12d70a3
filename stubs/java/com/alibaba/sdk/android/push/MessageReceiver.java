/*
 * Stand-in for the Alibaba push SDK (not served by any registry). The push service's broadcasts
 * (RECEIVE for a notification or a message, NOTIFICATION_OPENED for a tap, NOTIFICATION_REMOVED)
 * become the callbacks a host's receiver overrides. Extras: title, summary, extraMap (JSON text);
 * messageId for a message; openType 1 for a tap that opened the app, otherwise a tap with no action.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        String messageId = intent.getStringExtra("messageId");
        switch (String.valueOf(intent.getAction())) {
            case ACTION_RECEIVE:
                if (messageId != null) {
                    onMessage(context, new CPushMessage(messageId, title, summary));
                } else {
                    onNotification(context, title, summary, toMap(extra));
                }
                break;
            case ACTION_OPENED:
                if (intent.getIntExtra("openType", 0) == 1) {
                    onNotificationOpened(context, title, summary, extra);
                } else {
                    onNotificationClickedWithNoAction(context, title, summary, extra);
                }
                break;
            case ACTION_REMOVED:
                onNotificationRemoved(context, messageId);
                break;
            default:
                break;
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("extraMap is not a JSON object: " + json, e);
        }
        return map;
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}

/*
 * Registers its receiver in the constructor and unregisters it in dismiss, so receiving stops when
 * the popup closes. Each broadcast replaces the whole text with the latest values. A missing int
 * extra shows as 0, and a missing resolution shows as the text null through string concatenation.
 */
package com.example.lwd.uniapp.netEaseLive.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 网络信息弹窗：显示推流 SDK 统计（LiveStreamingActivity 广播的 com.netease.netInfo），关闭后不再接收。
 */
public class NetWorkInfoDialog extends PopupWindow {
    private final Context mContext;
    private final TextView mInfoText;
    private final BroadcastReceiver mNetInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mInfoText.setText("帧率：" + intent.getIntExtra("videoFrameRate", 0) + " fps"
                    + "\n视频码率：" + intent.getIntExtra("videoBitRate", 0) + " kbps"
                    + "\n音频码率：" + intent.getIntExtra("audioBitRate", 0) + " kbps"
                    + "\n总码率：" + intent.getIntExtra("totalRealBitrate", 0) + " kbps"
                    + "\n网络等级：" + intent.getIntExtra("networkLevel", 0)
                    + "\n分辨率：" + intent.getStringExtra("resolution"));
        }
    };

    public NetWorkInfoDialog(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        mInfoText = new TextView(context);
        mInfoText.setTextColor(Color.WHITE);
        mInfoText.setPadding(20, 20, 20, 20);
        mInfoText.setText("等待网络统计…");
        setContentView(mInfoText);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
        // Registers as soon as the popup is built, whether or not it is ever shown; the same
        // context is kept so dismiss can unregister.
        context.registerReceiver(mNetInfoReceiver, new IntentFilter("com.netease.netInfo"));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters after the popup has closed, so later broadcasts no longer update the text
        // view.
        mContext.unregisterReceiver(mNetInfoReceiver);
    }
}

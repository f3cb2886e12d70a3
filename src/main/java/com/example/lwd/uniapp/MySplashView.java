/*
 * Supplies the uni-app SDK's custom splash screen, a white frame with App.UNI_APP_ID centred in
 * black 20sp text, and removes that same frame when the SDK closes the splash.
 */
package com.example.lwd.uniapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class MySplashView implements IDCUniMPAppSplashView {
    /**
     * Kept so onCloseSplash removes the exact view created by the last getSplashView call.
     */
    FrameLayout splashView;
    // 打开应用时展示的画面
    // orientation  为手机方向，appid 为应用的id，appIconPath 为App 图标的本地路径
    @Override
    public View getSplashView(Context context, String orientation, String appid, String appIconPath) {
        splashView = new FrameLayout(context);
        splashView.setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(context);
        textView.setText(App.UNI_APP_ID);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        // Full width, 100 px high, centred inside the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100);
        params.gravity = Gravity.CENTER;
        splashView.addView(textView, params);
        return splashView;
    }
    //关闭自定义启动图
    @Override
    public void onCloseSplash(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.removeView(splashView);
        }
    }
}

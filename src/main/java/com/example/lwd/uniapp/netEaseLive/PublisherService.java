/*
 * Keeps one shared instance; setup stores a context, a width and a height in its fields, and each
 * call replaces the previous values.
 */
package com.example.lwd.uniapp.netEaseLive;

import android.content.Context;

/**
 * 推流持久化服务的悬浮窗区域，一般设为应用 logo 的位置。
 */
public class PublisherService {
    private static final PublisherService SERVICE = new PublisherService();
    private Context mContext;
    private int mWidth;
    private int mHeight;

    public static PublisherService getService() {
        return SERVICE;
    }

    public void setup(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }
}

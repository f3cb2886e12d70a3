/*
 * Public-field record of one call participant: camera and screen views, id, name, local flag and
 * one flip flag per view.
 */
package com.example.lwd.uniapp.bean;

import org.webrtc.sdk.SophonSurfaceView;

public class ChartUserBean {
    public SophonSurfaceView mCameraSurface;
    public SophonSurfaceView mScreenSurface;
    public String mUserId;
    public String mUserName;
    public boolean mIsLocal;
    public boolean mIsScreenFlip;
    public boolean mIsCameraFlip;
}

/*
 * Adds nothing to CameraOverlapFragment; it only gives the camera preview and its transparent
 * overlay a type of its own.
 */
package com.example.lwd.uniapp;

import android.content.Context;

import com.example.lwd.uniapp.faceDetector.CameraOverlapFragment;

/**
 * MyService 悬浮的窗口：前置摄像头预览
 */
public class MyWindow extends CameraOverlapFragment {
    public MyWindow(Context context) {
        super(context);
    }
}

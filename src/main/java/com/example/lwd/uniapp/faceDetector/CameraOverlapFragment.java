/*
 * Stacks two full-size surfaces, with the preview underneath and a drawing surface on top, and
 * ties the camera's lifetime to the preview surface's callbacks. The preview callback may be set
 * before or after the camera opens: it is always stored in a field, handed to the camera when
 * openCamera runs, and forwarded at once if a camera is already open. Subclasses reach the camera,
 * the preview holder and the overlay through the protected fields.
 */
package com.example.lwd.uniapp.faceDetector;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * 前置摄像头预览，上面叠一层透明的 mOverlap 供子类绘制。预览界面创建时打开相机（640x480，NV21），
 * 每一帧交给 setPreviewCallback 给的回调；界面销毁时释放相机。
 */
public class CameraOverlapFragment extends FrameLayout {
    protected SurfaceHolder mSurfaceHolder;
    protected SurfaceView mOverlap;
    protected Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;

    public CameraOverlapFragment(Context context) {
        super(context);
        SurfaceView preview = new SurfaceView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOverlap = new SurfaceView(context);
        // Places the overlay's surface above the preview's surface; the translucent format lets
        // the preview show through wherever nothing is drawn.
        mOverlap.setZOrderMediaOverlay(true);
        mOverlap.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        addView(mOverlap, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceHolder = preview.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mCamera != null) {
                    // Detaches the callback before stopping and releasing, so frames stop arriving
                    // first; nulling mCamera makes setPreviewCallback only store the callback
                    // until a later surfaceCreated opens a new camera.
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
            }
        });
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first front-facing camera, because the loop condition ends the scan once
        // mCamera is set: with camera 0 facing back and camera 1 facing front, id 0 is skipped and
        // camera 1 is opened.
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera = Camera.open(id);
            }
        }
        // Without a front camera nothing is configured or started, and mCamera stays null.
        if (mCamera == null) {
            Log.e("CameraOverlapFragment", "no front camera");
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(640, 480);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("CameraOverlapFragment", "cannot show the preview", e);
        }
        mCamera.setPreviewCallback(mPreviewCallback);
        mCamera.startPreview();
    }
}

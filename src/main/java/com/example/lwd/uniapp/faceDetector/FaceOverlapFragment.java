/*
 * Overlay view that runs Android's FaceDetector on live camera preview frames on a background
 * thread, reports to the uni mini-program whether a face was seen, and boxes each detected face.
 * The camera callback copies each NV21 frame into a shared buffer and queues one draw message. The
 * HandlerThread snapshots that buffer, turns it into a rotated RGB_565 bitmap via JPEG, detects
 * faces and sends the event. It then clears and redraws the overlay surface. The surface callbacks
 * pause drawing while the surface is gone.
 */
package com.example.lwd.uniapp.faceDetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.example.lwd.uniapp.App;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.io.ByteArrayOutputStream;

public class FaceOverlapFragment extends CameraOverlapFragment {

    //绘制人脸关键点
    private static final int MESSAGE_DRAW_POINTS = 100;
    //渲染相关
    private Paint mPaint;
    /**
     * Bound to the HandlerThread's looper, so detection and drawing run off the UI and camera
     * callback threads.
     */
    private Handler mHandler;
    private HandlerThread mHandleThread;

    //图像数据更新相关
    private byte[] mNv21Data;
    /**
     * This second buffer lets the handler thread work on a frozen copy while the camera callback
     * keeps overwriting mNv21Data.
     */
    private byte[] mTmpBuffer;
    /**
     * The handler thread holds this lock across the pause check and the whole draw.
     */
    private Object lockObj = new Object();
    private boolean mIsPaused = false;

    private Bitmap bitmap;
    private ByteArrayOutputStream mBitmapOutput;
    /**
     * Read once, when the object is built, from whatever App.unimp holds at that moment.
     */
    IUniMP iUniMP = App.unimp;
    private int index = 0;

    public FaceOverlapFragment(Context context){
        super(context);
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(250, 0, 0));
        mPaint.setStrokeWidth(20);
        mPaint.setStyle(Paint.Style.FILL);
        //previewWidth * previewHeight * 2
        mNv21Data = new byte[640 * 480 * 2];
        mTmpBuffer = new byte[640 * 480 * 2];
        //启动线程
        mHandleThread = new HandlerThread("DrawFacePointsThread");
        mHandleThread.start();
        mHandler = new Handler(mHandleThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == MESSAGE_DRAW_POINTS){
                    synchronized (lockObj){
                        if(!mIsPaused){
                            handleDrawPoints();
                        }
                    }
                }
            }
        };
        //设置预览回调
        setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // This locks the same array that handleDrawPoints locks while copying it out, so a
                // snapshot never mixes two frames.
                synchronized (mNv21Data){
                    System.arraycopy(data, 0, mNv21Data, 0, data.length);
                }
                // Dropping any pending message first keeps at most one draw queued. Frames that
                // arrive during a draw only overwrite the buffer, so the next draw uses the newest
                // frame.
                mHandler.removeMessages(MESSAGE_DRAW_POINTS);
                mHandler.sendEmptyMessage(MESSAGE_DRAW_POINTS);
            }
        });
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                mIsPaused = false;
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Clearing the queue and setting the flag stop further draws into a surface that
                // no longer exists.
                mHandler.removeMessages(MESSAGE_DRAW_POINTS);
                mIsPaused = true;
            }
        });
    }

    private void handleDrawPoints(){
        synchronized (mNv21Data){
            System.arraycopy(mNv21Data, 0, mTmpBuffer, 0, mNv21Data.length);
        }
        Bitmap bitmap = null;
        try {
            // Any exception during conversion is logged and the frame is skipped without sending
            // an event.
            bitmap = changeDataToBitmap();
        } catch (Exception e) {
            Log.e("111111", "change data to picture failed!");
        }
        if (bitmap == null) {
            return;
        }
        // Up to 30 faces are searched; unfilled slots of faces stay null, and the drawing loop
        // skips them.
        FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(),bitmap.getHeight(),30);
        FaceDetector.Face[] faces = new FaceDetector.Face[30];
        int num = faceDetector.findFaces(bitmap,faces);
        Log.e("111111","face num: " + num);

        // An event is sent for every processed frame: "true" when at least one face was found,
        // "false" otherwise.
        if(num>0){
            try {
                iUniMP.sendUniMPEvent("toUniForTestHasFace","true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            try {
                iUniMP.sendUniMPEvent("toUniForTestHasFace","false");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //绘制图像
        if (!mOverlap.getHolder().getSurface().isValid()) {
            Log.e("handleDrawPoints", "surface is invalid!");
            return;
        }
        Canvas canvas = mOverlap.getHolder().lockCanvas();
        if(canvas == null) {
            Log.e("handleDrawPoints", "canvas is null!");
            return;
        }
        // Clearing to transparent first removes the previous frame's boxes, including when no face
        // is found now.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.setMatrix(getMatrix());
        PointF midPoint = new PointF();
        Rect rect = new Rect();
        for(FaceDetector.Face face : faces){
            if(face!=null) {
                face.getMidPoint(midPoint);
                Log.e("111111111111111111", "FaceSDK : DetectionBitmap + " + face.confidence());
                float eyeDistance = face.eyesDistance();
                // The box is built from the eye midpoint and eye spacing and is taller below than
                // above: midpoint (240, 320) with distance 60 gives left 180, right 300, top 260
                // and bottom 410.
                rect.left = (int) (midPoint.x - eyeDistance);
                rect.right = (int) (midPoint.x + eyeDistance);
                rect.top = (int) (midPoint.y - eyeDistance);
                rect.bottom = (int) (midPoint.y + eyeDistance * 1.5);

                Log.d("111111", rect.toString());
                // Mirrors about x = 480, the width of a 640x480 preview after the 270-degree
                // rotation. This alters rect in place, but all four edges are set again for each
                // face.
                DrawRectAndPoints.drawFaceRect(canvas, rect, 480, 640, true);
            }
        }
        // Posting releases the canvas locked above; every path that obtained a non-null canvas
        // reaches this line.
        mOverlap.getHolder().unlockCanvasAndPost(canvas);
    }


    public Bitmap changeDataToBitmap() {
        // Reads the live preview size so the YUV wrapper's dimensions match the frame the camera
        // delivers.
        Camera.Parameters previewParameters = mCamera.getParameters();
        Camera.Size previewSize = previewParameters.getPreviewSize();
        int imageFormat = ImageFormat.NV21;
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;
        YuvImage yuvImage = new YuvImage(mTmpBuffer, imageFormat, previewWidth, previewHeight, null);
        mBitmapOutput = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, previewWidth, previewHeight);
        // JPEG at quality 100 serves only as an intermediate that BitmapFactory can decode;
        // RGB_565 is the pixel format FaceDetector.findFaces requires.
        yuvImage.compressToJpeg(rect, 100, mBitmapOutput);
        byte[] jpegData = mBitmapOutput.toByteArray();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opt);
        mBitmapOutput.reset();
        //旋转bitmap
        bitmap = rotateBitmap(bitmap, 270);
        return bitmap;
    }


    private Bitmap rotateBitmap(Bitmap bitmap, float rotationDegree) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself when no new bitmap is needed. Recycling in
        // that case would destroy the result, so only a distinct source is recycled.
        if (rotatedBitmap.equals(bitmap)) {
            return rotatedBitmap;
        }
        bitmap.recycle();
        return rotatedBitmap;
    }


}

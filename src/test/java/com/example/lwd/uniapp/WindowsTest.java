/*
 * Runs the two floating services and the splash view under Robolectric. Shadows supply what
 * Robolectric lacks: a JPEG encoder for YuvImage, a face detector and a Surface behind
 * SurfaceView. The face test follows a camera frame all the way to a mini program event by calling
 * surfaceCreated by hand and feeding raw NV21 frames. The window tests check the overlay
 * permission request, the window size, and that a drag puts the window's centre under the finger.
 */
package com.example.lwd.uniapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.lwd.uniapp.faceDetector.FaceOverlapFragment;
import com.example.lwd.uniapp.faceDetector.MyService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest extends AppTestSupport {
    @Test
    public void theFloatingWindowAsksForOverlaysThenFloatsAndFollowsADrag() {
        startApp(false);
        // With overlay drawing refused, setting up the service starts the settings screen for that
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.setupService(MyService.class);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlay drawing allowed, the service attaches its static window at 200 by 200.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        MyWindow window = ReflectionHelpers.getStaticField(MyService.class, "myWindow");
        assertTrue(window.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(200, params.height);
        // A move to (200, 300) centres the window on the touch: with a screen 1080 wide and a
        // window 200 by 200, x = 1080-200-100 = 780 and y = 300-100 = 200.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        params = (WindowManager.LayoutParams) window.getLayoutParams();
        // under right gravity x counts from the screen's right edge
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - 200 - window.getWidth() / 2, params.x);
        assertEquals(300 - window.getHeight() / 2, params.y);
        // Idles the looper so that removal work posted by stops runs before the detachment check.
        MyService.stops();
        idle(Duration.ZERO);
        assertFalse(window.isAttachedToWindow());
        service.destroy();
    }

    /** Robolectric has no JPEG encoder for YuvImage: this one writes the NV21 frame's brightness plane. */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        @RealObject
        private YuvImage yuvImage;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            // Builds a grey bitmap from the first width*height bytes, the Y plane of NV21, copying
            // each brightness into red, green and blue; the chroma bytes after it are not read.
            int width = yuvImage.getWidth();
            int height = yuvImage.getHeight();
            int[] colors = new int[width * height];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.rgb(yuvImage.getYuvData()[i] & 0xff, yuvImage.getYuvData()[i] & 0xff, yuvImage.getYuvData()[i] & 0xff);
            }
            return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    /** Nor a face detector: this one sees a face where the middle of the picture is bright. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Finds one face at the bitmap's centre, eyes 40 pixels apart, when the centre pixel's
            // red is 128 or more. An all-zero frame gives 0 faces and a frame filled with 200
            // gives 1.
            if (Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) < 128) {
                return 0;
            }
            // Face has only a private constructor and is an inner class of FaceDetector, so
            // reflection builds it with a null outer instance and sets its midpoint and eye
            // distance.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ReflectionHelpers.ClassParameter.from(FaceDetector.class, null));
            ReflectionHelpers.setField(faces[0], "mMidPointX", bitmap.getWidth() / 2f);
            ReflectionHelpers.setField(faces[0], "mMidPointY", bitmap.getHeight() / 2f);
            ReflectionHelpers.setField(faces[0], "mEyesDist", 40f);
            return 1;
        }
    }

    /** Robolectric's surface holders have no Surface: this one has one that is not ready to draw on. */
    @Implements(SurfaceView.class)
    public static class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = {ShadowYuvImage.class, ShadowFaceDetector.class, ShadowSurfaceViewWithSurface.class})
    public void theFaceCheckTellsTheMiniProgramAboutEachFrame() throws Exception {
        DCUniMPSDK.UniMP uniMP = startApp(true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the scan in openCamera finds it.
        ShadowCamera.addCameraInfo(0, front);
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<MyService2> service = Robolectric.buildService(MyService2.class).create();
        FaceOverlapFragment overlay = ReflectionHelpers.getStaticField(MyService2.class, "myWindow");
        assertTrue(overlay.isAttachedToWindow());
        SurfaceView preview = (SurfaceView) overlay.getChildAt(0);
        // Surfaces are never created here on their own, so every callback on the preview holder is
        // called by hand; this is what opens the camera.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = field(overlay, "mCamera");
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        // 640*480*3/2 = 460800 bytes of zeros make a black Y plane, so the face shadow finds no
        // face and false is reported; the event is awaited because it can arrive later.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // a dark frame
        waitFor(() -> uniMP.log.contains("event toUniForTestHasFace false"), 10000);
        byte[] bright = new byte[640 * 480 * 3 / 2];
        // Every byte is 200, so the centre pixel is bright and one face is found.
        Arrays.fill(bright, (byte) 200);
        shadowOf(camera).invokePreviewCallback(bright);
        waitFor(() -> uniMP.log.contains("event toUniForTestHasFace true"), 10000);

        // The face window follows a drag in the same way as MyWindow.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        int x = ((WindowManager.LayoutParams) overlay.getLayoutParams()).x;
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - 200 - overlay.getWidth() / 2, x);
        MyService2.stops();
        idle(Duration.ZERO);
        service.destroy();
    }

    @Test
    public void theSplashStandsInTheMiniProgramsWindowUntilItHasLoaded() throws Exception {
        startApp(true);
        // Opening with MySplashView puts a frame showing the app id first in the window; after one
        // idle the mini program has loaded and the splash is gone.
        DCUniMPSDK.UniMP uniMP = (DCUniMPSDK.UniMP) DCUniMPSDK.getInstance().openUniMP(app, App.UNI_APP_ID, MySplashView.class);
        FrameLayout splash = (FrameLayout) uniMP.window.getChildAt(0);
        assertEquals(App.UNI_APP_ID, ((TextView) splash.getChildAt(0)).getText().toString());
        idle(Duration.ZERO);
        assertEquals(0, uniMP.window.getChildCount());
    }
}

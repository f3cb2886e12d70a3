/*
 * Stand-in for the NetEase live capture SDK (not served by any registry). Camera, encoder and RTMP
 * connection are not rebuilt: this keeps the capture state the app sets, writes the record file
 * while recording, and answers the app's lsMessageHandler on the main thread with the SDK's message
 * ids (7/23 preview, 41 bad push URL, 12 no microphone, 24/25 streaming started/stopped, 30 camera
 * switched, 34 no flash, 35 statistics each second, 37 screenshot).
 */
package com.netease.LSMediaCapture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.LSMediaCapture.video.VideoCallback;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.FileOutputStream;
import java.io.IOException;

public class lsMediaCapture {
    public static final int FRAME_RATE = 20;
    public static final int AUDIO_BIT_RATE = 64;
    public static final int MAX_ZOOM = 30;
    public static final int MAX_EXPOSURE_COMPENSATION = 12;

    public enum StreamType {
        AUDIO, VIDEO, AV
    }

    public enum FormatType {
        RTMP, MP4, RTMP_AND_MP4
    }

    public enum VideoQuality {
        LOW(320, 240), MEDIUM(480, 360), HIGH(640, 480), SUPER(960, 540), SUPER_HIGH(1280, 720), HD1080P(1920, 1080);

        final int width;
        final int height;

        VideoQuality(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class LsMediaCapturePara {
        Context context;
        lsMessageHandler handler;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler handler) {
            this.handler = handler;
        }

        public void setLogLevel(lsLogUtil.LogLevel level) {
        }

        public void setUploadLog(boolean uploadLog) {
        }
    }

    public static class LiveStreamingPara {
        private StreamType streamType = StreamType.AV;
        private String recordPath;

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
        }

        public StreamType getStreamType() {
            return streamType;
        }

        /**
         * Ignored, as are setQosOn and setAutoRecord below.
         */
        public void setFormatType(FormatType formatType) {
        }

        public void setRecordPath(String recordPath) {
            this.recordPath = recordPath;
        }

        public String getRecordPath() {
            return recordPath;
        }

        public void setQosOn(boolean qosOn) {
        }

        public void setAutoRecord(boolean autoRecord) {
        }
    }

    private final Context context;
    private final lsMessageHandler messageHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LiveStreamingPara streamingPara;

    public VideoQuality quality = VideoQuality.HIGH;
    public boolean previewOn;
    public boolean frontCamera;
    public boolean streaming;
    public boolean backgroundEncoding;
    public String recordPath;
    public boolean flashOn;
    public int zoom;
    public int exposureCompensation;
    public int beautyLevel;
    public float filterStrength;
    public VideoEffect.FilterType filterType = VideoEffect.FilterType.none;
    public boolean previewMirror;
    public boolean videoMirror;
    public boolean waterPreview;
    public boolean graffitiPreview;
    public boolean dynamicWaterPreview;
    public Bitmap graffiti;
    /** "playing", "paused" or "stopped", with the file last asked for. */
    public String music = "stopped";
    public String musicFile;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The statistics are not measured. The video bit rate comes from the resolution alone:
            // HIGH gives 640*480*20/10/1000 = 614 kbps. Frame rate, audio rate and network level
            // are constants. The real SDK reports what it actually encodes and sends.
            int videoBitRate = quality.width * quality.height * FRAME_RATE / 10 / 1000;
            if (streaming) {
                Statistics statistics = new Statistics();
                statistics.videoEncodeFrameRate = FRAME_RATE;
                statistics.videoRealSendBitRate = videoBitRate;
                statistics.audioRealSendBitRate = AUDIO_BIT_RATE;
                statistics.totalRealSendBitRate = videoBitRate + AUDIO_BIT_RATE;
                statistics.networkLevel = 1;
                statistics.videoEncodeWidth = quality.width;
                statistics.videoEncodeHeight = quality.height;
                messageHandler.handleMessage(35, statistics);
            }
            if (recordPath != null) {
                // one second of "encoded" audio and video
                try (FileOutputStream out = new FileOutputStream(recordPath, true)) {
                    // The record file only grows by zero bytes, (614+64)*1000/8 = 84750 a second
                    // at HIGH, so it is not a playable recording like the real SDK's MP4.
                    out.write(new byte[(videoBitRate + AUDIO_BIT_RATE) * 1000 / 8]);
                } catch (IOException e) {
                    Log.e("lsMediaCapture", "cannot write " + recordPath, e);
                }
            }
            if (streaming || recordPath != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public lsMediaCapture(LsMediaCapturePara para) {
        context = para.context;
        messageHandler = para.handler;
    }

    private void send(int msg, Object object) {
        handler.post(() -> messageHandler.handleMessage(msg, object));
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void startTicking() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    /**
     * The view, useFilter and scale16x9 are ignored and nothing is drawn. Only the permission
     * check, the camera side and the quality are kept.
     */
    public void startVideoPreview(NeteaseView view, boolean frontCamera, boolean useFilter,
                                  VideoQuality quality, boolean scale16x9) {
        if (!granted(Manifest.permission.CAMERA)) {
            send(7, null);
            return;
        }
        this.frontCamera = frontCamera;
        this.quality = quality;
        previewOn = true;
        send(23, null);
    }

    public void stopVideoPreview() {
        previewOn = false;
    }

    public void destroyVideoPreview() {
        previewOn = false;
    }

    public boolean initLiveStream(LiveStreamingPara para, String url) {
        streamingPara = para;
        if (url == null || !"rtmp".equals(Uri.parse(url).getScheme())) {
            send(41, null);
            return false;
        }
        return true;
    }

    public void startLiveStreaming() {
        if (streamingPara.getStreamType() != StreamType.VIDEO && !granted(Manifest.permission.RECORD_AUDIO)) {
            send(12, null);
            return;
        }
        streaming = true;
        send(24, null);
        startTicking();
    }

    public void stopLiveStreaming() {
        if (streaming) {
            streaming = false;
            send(25, null);
        }
    }

    public void startRecord(String path) {
        recordPath = path;
        startTicking();
    }

    public void stopRecord() {
        recordPath = null;
    }

    public void uninitLsMediaCapture(boolean force) {
        streaming = false;
        recordPath = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void backgroundVideoEncode() {
        backgroundEncoding = true;
    }

    public void backgroundAudioEncode() {
        backgroundEncoding = true;
    }

    public void resumeVideoEncode() {
        backgroundEncoding = false;
    }

    public void resumeAudioEncode() {
        backgroundEncoding = false;
    }

    public void onConfigurationChanged() {
    }

    public int getCameraWidth() {
        return quality.width;
    }

    public int getCameraHeight() {
        return quality.height;
    }

    public int getCameraFps() {
        return previewOn ? FRAME_RATE : 0;
    }

    public int getDecimatedFps() {
        return previewOn ? FRAME_RATE : 0;
    }

    public int getRenderFps() {
        return previewOn ? FRAME_RATE : 0;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        flashOn = false;
        send(30, null);
    }

    /** Front cameras have no flash. */
    public void setCameraFlashPara(boolean on) {
        if (frontCamera) {
            send(34, null);
            return;
        }
        flashOn = on;
    }

    public void setCameraFocus() {
    }

    public int getCameraMaxZoomValue() {
        return MAX_ZOOM;
    }

    public int getCameraZoomValue() {
        return zoom;
    }

    public void setCameraZoomPara(int zoom) {
        this.zoom = zoom;
    }

    public int getMaxExposureCompensation() {
        return MAX_EXPOSURE_COMPENSATION;
    }

    public void setExposureCompensation(int value) {
        exposureCompensation = value;
    }

    /**
     * Gives a blank bitmap of the current size rather than a captured frame.
     */
    public void enableScreenShot() {
        send(37, Bitmap.createBitmap(quality.width, quality.height, Bitmap.Config.ARGB_8888));
    }

    public void changeCaptureFormat(VideoQuality quality, boolean restart) {
        this.quality = quality;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }

    public void setFilterType(VideoEffect.FilterType type) {
        filterType = type;
    }

    public void setPreviewMirror(boolean mirror) {
        previewMirror = mirror;
    }

    public void setVideoMirror(boolean mirror) {
        videoMirror = mirror;
    }

    public void setWaterPreview(boolean on) {
        waterPreview = on;
    }

    public void setGraffitiPreview(boolean on) {
        graffitiPreview = on;
    }

    public void setDynamicWaterPreview(boolean on) {
        dynamicWaterPreview = on;
    }

    public void setGraffitiPara(Bitmap bitmap, int x, int y) {
        graffiti = bitmap;
    }

    public void setDynamicWaterMarkPara(Bitmap[] bitmaps, VideoEffect.Rect rect, int x, int y, int fps, boolean looped) {
    }

    /**
     * Ignored, as is setAudioRawDataCB: these callbacks never receive raw video or audio frames,
     * unlike in the real SDK.
     */
    public void setCaptureRawDataCB(VideoCallback callback) {
    }

    public void setAudioRawDataCB(lsAudioCaptureCallback callback) {
    }

    /**
     * Runs the runnable on the main thread; there is no GL thread here.
     */
    public void postOnGLThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void startPlayMusic(String path, boolean loop) {
        musicFile = path;
        music = "playing";
    }

    public void resumePlayMusic() {
        music = "playing";
    }

    public void pausePlayMusic() {
        music = "paused";
    }

    public void stopPlayMusic() {
        music = "stopped";
    }
}

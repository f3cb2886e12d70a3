/*
 * Holds the settings for one broadcast as public fields with defaults, kept in a Serializable
 * holder so it can travel as an Intent extra; PushTest reads it back under the key "data" with
 * pushUrl and recordPath set.
 */
package com.example.lwd.uniapp;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.effect.VideoEffect;

import java.io.Serializable;

/**
 * 启动页。小程序由 App 在权限授予后打开，这里只是宿主的入口。
 */
public class MainActivity extends AppCompatActivity {

    /**
     * 推流参数，随 Intent 传给 LiveStreamingActivity
     */
    public static class PublishParam implements Serializable {
        /**
         * Both start as null, so whoever builds the object must set the address and the file path
         * itself.
         */
        public String pushUrl = null; //推流地址
        public String recordPath = null; //本地录制文件
        public lsMediaCapture.StreamType streamType = lsMediaCapture.StreamType.AV; //音视频
        public lsMediaCapture.FormatType formatType = lsMediaCapture.FormatType.RTMP_AND_MP4; //推流并录制
        public lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;
        public boolean isScale_16x9 = false;
        public boolean useFilter = true; //滤镜
        public VideoEffect.FilterType filterType = VideoEffect.FilterType.clean;
        public boolean frontCamera = false; //后置摄像头拍摄课堂
        public boolean watermark = false;
        public boolean qosEnable = true;
        public boolean graffitiOn = false;
        public boolean uploadLog = false;
    }
}

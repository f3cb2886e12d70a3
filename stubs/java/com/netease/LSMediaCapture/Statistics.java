/* Stand-in for the NetEase live capture SDK (not served by any registry): one statistics report (msg 35). */
package com.netease.LSMediaCapture;

public class Statistics {
    public int videoEncodeFrameRate;
    public int videoRealSendBitRate;
    public int audioRealSendBitRate;
    public int totalRealSendBitRate;
    public int networkLevel;
    public int videoEncodeWidth;
    public int videoEncodeHeight;
}

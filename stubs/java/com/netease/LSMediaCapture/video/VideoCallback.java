/* Stand-in for the NetEase live capture SDK (not served by any registry): raw captured video. */
package com.netease.LSMediaCapture.video;

public interface VideoCallback {
    int onVideoCapture(byte[] data, int pixelFormat, int width, int height, int swapedFlag);
}

/* Stand-in for the NetEase live capture SDK (not served by any registry): raw captured audio. */
package com.netease.LSMediaCapture;

public interface lsAudioCaptureCallback {
    void onAudioCapture(byte[] pcmData, int pcmLen);
}

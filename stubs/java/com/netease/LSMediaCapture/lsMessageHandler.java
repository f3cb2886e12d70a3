/* Stand-in for the NetEase live capture SDK (not served by any registry): where the SDK reports. */
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    void handleMessage(int msg, Object object);
}

/* Stand-in for the NetEase live capture SDK (not served by any registry): log levels. */
package com.netease.LSMediaCapture;

public class lsLogUtil {
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }
}

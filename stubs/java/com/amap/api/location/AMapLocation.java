/* Stand-in for the AMap location SDK (not served by any registry): a fix, or an error code (0 is a fix). */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No permission to locate. */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** No such location provider on this device. */
    public static final int ERROR_CODE_NO_PROVIDER = 13;

    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}

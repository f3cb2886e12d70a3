/* Stand-in for the AMap location SDK (not served by any registry): how to locate. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** network positioning only */
        Battery_Saving,
        /** GPS only */
        Device_Sensors,
        /** GPS and network */
        Hight_Accuracy
    }

    private boolean onceLocation;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }
}

/* Stand-in for the AMap location SDK (not served by any registry): distances between points. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;

public class CoordinateConverter {
    public CoordinateConverter(Context context) {
    }

    /** The great-circle distance in metres. */
    public static float calculateLineDistance(DPoint from, DPoint to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(),
                to.getLatitude(), to.getLongitude(), results);
        return results[0];
    }
}

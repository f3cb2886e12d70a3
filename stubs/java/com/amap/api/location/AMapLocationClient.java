/*
 * Stand-in for the AMap location SDK (not served by any registry): fixes come from Android's
 * LocationManager (network provider for Battery_Saving, GPS otherwise) and are handed on as
 * AMapLocations; a refused or missing provider comes back as an error location.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private static boolean privacyAgreed;
    private static boolean privacyShown;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyAgreed || !privacyShown) {
            throw new Exception("the user has not been shown and agreed to the location privacy terms");
        }
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        privacyAgreed = agree;
    }

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        privacyShown = contains && show;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        String provider = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationChanged(new AMapLocation(provider,
                    AMapLocation.ERROR_CODE_NO_PERMISSION, "no location permission"));
            return;
        }
        try {
            locationManager.requestLocationUpdates(provider, 2000, 0, systemListener, Looper.getMainLooper());
        } catch (IllegalArgumentException e) {
            listener.onLocationChanged(new AMapLocation(provider,
                    AMapLocation.ERROR_CODE_NO_PROVIDER, e.getMessage()));
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}

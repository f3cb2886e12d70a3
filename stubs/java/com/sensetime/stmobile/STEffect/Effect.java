/*
 * Stand-in for the SenseTime effects SDK (not served by any registry). The beauty engine is not
 * rebuilt; it is only reached behind STLicenseUtils.checkLicense, which refuses, so frames pass
 * through unchanged.
 */
package com.sensetime.stmobile.STEffect;

import android.content.Context;

public class Effect {
    public Effect(Context context) {
    }

    public void enableBeautify(boolean enable) {
    }

    public void enableFaceAttribute(boolean enable) {
    }

    public void enableFilter(boolean enable) {
    }

    public void setFilterStyle(String model) {
    }

    public void setFilterStrength(float strength) {
    }

    public void setSticker(String path) {
    }

    public int effect(int pixelFormat, byte[] data, int width, int height, int swapedFlag) {
        return 0;
    }

    public void release() {
    }
}

/*
 * Stand-in for the SenseTime effects SDK (not served by any registry). There is no licence for it
 * here, and the stand-in makes none: the check always refuses.
 */
package com.sensetime.stmobile.STEffect;

import android.content.Context;

public class STLicenseUtils {
    public static boolean checkLicense(Context context) {
        return false;
    }
}

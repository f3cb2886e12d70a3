/*
 * Starts the app through AppTestSupport, with the permission dialog either granted or denied, and
 * checks what start-up leaves behind. When granted, the mini program's first logged call opens the
 * app's id, the crash handler is installed, notification channel "1" exists and the push service
 * has a device id. When denied, nothing is opened.
 */
package com.example.lwd.uniapp;

import android.app.NotificationManager;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.example.lwd.uniapp.netEaseLive.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {
    @Test
    public void opensTheMiniProgramOnceThePermissionsAreGranted() {
        DCUniMPSDK.UniMP uniMP = startApp(true);
        // Prints the mini program's call log to help when the assertion below fails.
        System.out.println("mini program: " + uniMP.log);
        assertEquals("open " + App.UNI_APP_ID, uniMP.log.get(0));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1"));
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
    }

    @Test
    public void opensNothingWithoutThePermissions() {
        assertNull(startApp(false));
    }
}

package com.example.lwd.uniapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app as it starts: App from the manifest, MainActivity launched, the permission dialog answered. */
public abstract class AppTestSupport {
    protected Application app;

    @Before
    public void resetApp() {
        App.unimp = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches MainActivity and answers AndPermission's dialog, as the user would. */
    protected DCUniMPSDK.UniMP startApp(boolean grant) {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = null;
        for (long end = System.currentTimeMillis() + 10000; request == null && System.currentTimeMillis() < end; ) {
            idle(Duration.ZERO);
            request = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(BridgeActivity.class.getName(), request.getComponent().getClassName());
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, request).setup().get();
        String[] permissions = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            shadowOf(app).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, permissions, results);
        // the answer goes back to AndPermission's request thread through a broadcast
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.getBroadcastReceiver().getClass().getName().endsWith("bridge.Messenger")), 10000);
        if (grant) {
            waitFor(() -> App.unimp != null, 10000);
        }
        return (DCUniMPSDK.UniMP) App.unimp;
    }

    /** Runs what is due on the main looper after moving its clock on. */
    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Idles the main looper until the condition holds, as background threads post to it. */
    protected static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }
}

/*
 * Runs whole sessions against LiveServiceStandIn using the classes LiveTestSupport writes. Class
 * 7001 streams until its end and reports it, 7002 has already ended, 9999 has no row in the
 * server's data, and 7003 starts only once the missing permissions are granted. Each test checks
 * whether the page streams and whether it finishes, along with the bookkeeping and the server's
 * recorded calls.
 */
package com.example.lwd.uniapp.netEaseLive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest extends LiveTestSupport {
    @Test
    public void aWholeSessionStreamsRecordsAndReportsItsEnd() {
        grantLivePermissions();
        LiveStreamingActivity activity = startLive("7001").get();
        waitFor(() -> capture(activity) != null && capture(activity).streaming, 10000);
        assertTrue(bookkeeping().contains("\"liveId\":\"7001\",\"count\":1"));
        // 38 is the third column of 7001's row. The Object cast selects String.valueOf(Object), so
        // a null field gives "null" rather than going to valueOf(char[]).
        waitFor(() -> String.valueOf((Object) field(activity, "waterStr")).contains("实到：38"), 10000);
        waitFor(activity::isFinishing, 10000);
        // After 7001's end time passes, its bookkeeping entry is removed and exactly one
        // endSuccess with count 1 reaches the server.
        waitFor(() -> !bookkeeping().contains("7001"), 10000);
        assertEquals("[endSuccess liveId=7001&count=1]", server.calls.toString());
        assertTrue(uniMP.log.contains("show"));
    }

    @Test
    public void aClassThatHasEndedClosesThePageAtOnce() {
        grantLivePermissions();
        LiveStreamingActivity activity = startLive("7002").get();
        waitFor(activity::isFinishing, 10000);
        assertTrue(uniMP.log.contains("show"));
        assertFalse(capture(activity).streaming);
        // An ended class leaves no bookkeeping.
        assertEquals("", bookkeeping());
    }

    @Test
    public void aRefusedStartLeavesThePageIdle() throws Exception {
        grantLivePermissions();
        LiveStreamingActivity activity = startLive("9999").get();
        // Real time for the server's answer, then looper time for the page to act on it.
        Thread.sleep(1500);
        idle(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        assertFalse(capture(activity).streaming);
        assertEquals("", bookkeeping());
    }

    @Test
    public void missingPermissionsAreAskedForAndTheStreamStartsOnceGranted() {
        LiveStreamingActivity activity = startLive("7003").get();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 10000);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 1003, and the stream waits for the answer.
        assertEquals(1003, request.requestCode);
        assertFalse(capture(activity).streaming);
        grantLivePermissions();
        // A fresh int array is all zeros and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        activity.onRequestPermissionsResult(1003, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle(Duration.ZERO);
        assertTrue(capture(activity).streaming);
        // The stream records to the recordPath carried by the intent.
        assertEquals(recordFile.getPath(), capture(activity).recordPath);
    }
}

/*
 * Sends the live page events that come from outside its buttons and checks how it responds. These
 * are the network-info and mix-audio popups, the AudioMix and connectivity broadcasts, the session
 * timer's battery and storage checks, and codes passed to handleMessage. A connectivity change is
 * expected to stop the stream, raise the bookkeeping count and stream again on a new recording.
 * Three tests pin that sequence, including the page closing or a push URL error arriving between
 * the stop and the restart. Server traffic is read from LiveServiceStandIn's calls list. Where a
 * step finishes only after real time passes, the test uses waitFor or Thread.sleep.
 */
package com.example.lwd.uniapp.netEaseLive;

import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.lwd.uniapp.R;
import com.netease.LSMediaCapture.lsMediaCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest extends LiveTestSupport {
    /**
     * Robolectric records the last PopupWindow shown in the application; its shadow returns it so
     * the test can reach the popup's views.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theNetworkInfoPopupShowsTheStatisticsUntilDismissed() {
        LiveStreamingActivity activity = streamingActivity();
        // Opens the statistics popup.
        activity.findViewById(R.id.live_net_info).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // After a second of looper time the text holds the resolution line "分辨率：640 x 480"; the
        // assertion message prints the whole text.
        idle(Duration.ofSeconds(1));
        TextView info = (TextView) popup.getContentView();
        assertTrue(info.getText().toString(), info.getText().toString().contains("分辨率：640 x 480"));
        // Once the popup is dismissed, a switch to SUPER_HIGH must not reach the text: no 1280 a
        // second later, so updates stop with the popup.
        popup.dismiss();
        capture(activity).changeCaptureFormat(lsMediaCapture.VideoQuality.SUPER_HIGH, true);
        idle(Duration.ofSeconds(1));
        assertFalse(info.getText().toString().contains("1280"));
    }

    @Test
    public void theMixAudioPopupPlaysTheBundledTrackAndSetsTheVolume() {
        LiveStreamingActivity activity = streamingActivity();
        lsMediaCapture capture = capture(activity);
        activity.findViewById(R.id.live_music_btn).performClick();
        // Children are used by position: 0 is the track button named after the bundled file, 2
        // leads to paused, 3 to stopped and 4 is the volume seek bar.
        ViewGroup content = (ViewGroup) latestPopup().getContentView();
        Button track = (Button) content.getChildAt(0);
        assertEquals("tone.wav", track.getText().toString());
        track.performClick();
        idle(Duration.ZERO);
        assertEquals("playing", capture.music);
        // The path handed to the capture ends in /tone.wav.
        assertTrue(capture.musicFile.endsWith("/tone.wav"));
        ((Button) content.getChildAt(2)).performClick();
        idle(Duration.ZERO);
        assertEquals("paused", capture.music);
        ((Button) content.getChildAt(3)).performClick();
        idle(Duration.ZERO);
        assertEquals("stopped", capture.music);
        ((SeekBar) content.getChildAt(4)).setProgress(5);
        idle(Duration.ZERO);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Progress 5 sets the music stream to max × 5 / 10 in integer arithmetic, so a maximum of
        // 15 gives 7; the expectation reads the maximum rather than fixing it.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 5 / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aMixAudioPathOutsideTheAudioFolderIsNotPlayed() {
        LiveStreamingActivity activity = streamingActivity();
        // The path climbs out of the audio folder with "../" toward the shared preferences file;
        // nothing is expected to play and no file is handed to the capture.
        app.sendBroadcast(new Intent("AudioMix").putExtra("AudioMixMSG", 1).putExtra("AudioMixFilePathMSG", "../shared_prefs/NETEASYFILE.xml"));
        idle(Duration.ZERO);
        assertEquals("stopped", capture(activity).music);
        assertNull(capture(activity).musicFile);
    }

    @Test
    public void aNetworkChangeRestartsTheStreamOnANewRecording() {
        LiveStreamingActivity activity = streamingActivity();
        // The connectivity broadcast stops the stream, and the restart follows after the
        // bookkeeping.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(Duration.ZERO);
        assertFalse(capture(activity).streaming);
        // The restart is counted: 7003's count goes from 1 to 2 and the entry names
        // liveId7003.mp4.
        waitFor(() -> bookkeeping().contains("\"count\":2"), 10000);
        assertTrue(bookkeeping().contains("liveId7003.mp4"));
        waitFor(() -> capture(activity).streaming, 10000);
        // The new recording name joins tenantName, className and courseName from goLiveIntent
        // (实验小学 + 三年二班 + 数学), then "_录制时间_".
        assertTrue(capture(activity).recordPath.startsWith("/sdcard/111/实验小学三年二班数学_录制时间_"));
    }

    @Test
    public void closingThePageDropsAPendingRestart() throws Exception {
        // Keeps the controller so the test can close the page itself; the @After step skips pages
        // that are already destroyed.
        ActivityController<LiveStreamingActivity> page = streamingPage();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> bookkeeping().contains("\"count\":2"), 10000);
        Thread.sleep(200); // the restart is posted right after the bookkeeping
        // Destroys the page inside the window between the bookkeeping and the restart.
        page.pause().stop().destroy();
        // There is no assertion: the test passes as long as three seconds of looper time after
        // destroy raise nothing.
        idle(Duration.ofSeconds(3));
    }

    @Test
    public void aPushUrlErrorStopsTheRestart() throws Exception {
        LiveStreamingActivity activity = streamingActivity();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running one task at a time stops at the exact point the stream goes off, so the message
        // below arrives before anything later on the looper has run.
        while (capture(activity).streaming) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // till the receiver has stopped the stream
        }
        activity.handleMessage(8, null); // then the SDK reports the push URL failing
        idle(Duration.ZERO);
        // Real time, then three seconds of looper time, give any pending restart its chance before
        // the checks.
        Thread.sleep(500);
        idle(Duration.ofSeconds(3));
        assertFalse(capture(activity).streaming);
        // The count stays at 1, so no restart was counted.
        assertTrue(bookkeeping(), bookkeeping().contains("\"count\":1"));
    }

    /** With this battery level and free storage, runs the session timer's ticks up to the 300th, when both are checked. */
    private void runTimerTo300(LiveStreamingActivity activity, int batteryPercent, int freeMegabytes) {
        // Sets the battery capacity the page reads through BatteryManager.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, batteryPercent);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs uses 4096-byte blocks, so freeMegabytes × 256 available blocks is that many
        // MiB: 400 gives 102400 blocks and 600 gives 153600.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, freeMegabytes * 256);
        ((Timer) field(activity, "timer")).cancel();
        TimerTask task = field(activity, "task");
        for (int i = 0; i < 300; i++) {
            task.run();
        }
    }

    @Test
    public void lowBatteryAndLowStorageRaiseAlarms() throws Exception {
        // 15% and 400 MiB raise both alarms, while 20% and 600 MiB raise none, so each threshold
        // lies between those pairs.
        runTimerTo300(streamingActivity(), 15, 400);
        // The alarms go out over HTTP, so the test waits for exactly two calls, types 1 and 2.
        waitFor(() -> server.calls.size() == 2, 10000);
        assertTrue(server.calls.toString(), server.calls.contains("pushAlarmMsg liveId=7003&type=1"));
        assertTrue(server.calls.toString(), server.calls.contains("pushAlarmMsg liveId=7003&type=2"));
    }

    @Test
    public void enoughBatteryAndStorageRaiseNone() throws Exception {
        runTimerTo300(streamingActivity(), 20, 600);
        // With no call expected there is nothing to wait for, so a 1.5 s sleep lets any stray call
        // arrive before the empty check.
        Thread.sleep(1500);
        assertTrue(server.calls.toString(), server.calls.isEmpty());
    }

    @Test
    public void sdkMessagesShowTheirToastsOrCloseThePage() {
        LiveStreamingActivity activity = streamingActivity();
        // Each code is checked against the toast it shows; code 3 appends its text argument to the
        // message.
        activity.handleMessage(9, null);
        assertEquals("MSG_URL_NOT_AUTH  直播地址不合法", ShadowToast.getTextOfLatestToast());
        activity.handleMessage(3, "timeout");
        assertEquals("开始直播出错：timeout", ShadowToast.getTextOfLatestToast());
        activity.handleMessage(6, null);
        assertEquals("视频处理出错", ShadowToast.getTextOfLatestToast());
        // Code 36 replaces the latest toast, so the repeated code 6, within 10 s of the first, is
        // seen to show nothing.
        activity.handleMessage(36, null);
        activity.handleMessage(6, null);
        assertEquals("a second video error within 10 s is not shown", "MSG_BAD_NETWORK_DETECT", ShadowToast.getTextOfLatestToast());
        // Code 12 shows the audio-permission toast and closes the page after between 2 and 3 s of
        // looper time.
        activity.handleMessage(12, null);
        assertEquals("无法开启；录音，可能没有相关的权限", ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        idle(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertTrue(uniMP.log.contains("show"));
    }
}

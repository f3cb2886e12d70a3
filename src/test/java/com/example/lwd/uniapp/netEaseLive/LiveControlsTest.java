/*
 * Drives the controls of a page already streaming class 7003 and checks what each one does to the
 * activity's lsMediaCapture and to its views. The controls covered are the start/stop button,
 * flash, camera switch and format, screenshot, the filter, beauty and exposure seek bars, the
 * config panel's radio pairs, pinch zoom and the end-live dialog. Each test gets its page from
 * streamingActivity() in LiveTestSupport and acts through clicks, setProgress, setChecked or
 * synthetic MotionEvents. Where the page's response may be posted to the main thread, the test
 * runs idle() before asserting. Results are read from public fields of the capture, from the
 * bookkeeping in shared preferences and from the mini program's log.
 */
package com.example.lwd.uniapp.netEaseLive;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.example.lwd.uniapp.R;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.effect.VideoEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest extends LiveTestSupport {
    /**
     * Identifies the picture on an ImageView by the drawable resource Robolectric's shadow says it
     * was loaded from, so icons compare as R.drawable ids.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theStartStopButtonIgnoresQuickTapsAndDropsAnEmptyRecording() throws Exception {
        // The page is already streaming, so this first tap stops the stream.
        LiveStreamingActivity activity = streamingActivity();
        ImageView button = activity.findViewById(R.id.live_start_btn);
        button.performClick();
        idle(Duration.ZERO);
        assertFalse(capture(activity).streaming);
        assertEquals(R.drawable.restart, imageOf(button));
        assertNull("the recording stops with the stream", capture(activity).recordPath);
        // nothing was recorded yet: the file goes and its count is undone
        assertFalse(recordFile.exists());
        // The assertion message is the whole bookkeeping text, so a failure shows what was
        // actually stored.
        assertTrue(bookkeeping(), bookkeeping().contains("\"liveId\":\"7003\",\"count\":0"));

        button.performClick();
        idle(Duration.ZERO);
        assertFalse("a tap within 1 s is ignored", capture(activity).streaming);
        // A real second passes before the retry, so that tap is no longer within 1 s of the
        // previous one and starts the stream again.
        Thread.sleep(1000);
        button.performClick();
        // Starting does not finish within one idle, so the test polls for up to 10 s.
        waitFor(() -> capture(activity).streaming, 10000);
        assertEquals(R.drawable.stop, imageOf(button));
        // Advances both the looper's clock and wall time by a second before stopping, so the stop
        // tap falls outside the 1 s window and the stream has had time to write to recordFile.
        idle(Duration.ofSeconds(1));
        Thread.sleep(1000);
        button.performClick();
        idle(Duration.ZERO);
        // Unlike the first stop, this recording has bytes, so the file is kept.
        assertTrue("a recording with data stays", recordFile.length() > 0);
    }

    @Test
    public void cameraButtonsActOnTheCapture() {
        LiveStreamingActivity activity = streamingActivity();
        lsMediaCapture capture = capture(activity);
        ImageView flash = activity.findViewById(R.id.live_flash);
        // Each flash tap flips flashOn and swaps the icon: flashstop while lit, flashstart once
        // off.
        flash.performClick();
        assertTrue(capture.flashOn);
        assertEquals(R.drawable.flashstop, imageOf(flash));
        flash.performClick();
        assertFalse(capture.flashOn);
        assertEquals(R.drawable.flashstart, imageOf(flash));

        // Switching camera sets frontCamera and shows the toast "相机切换成功" (camera switched).
        activity.findViewById(R.id.live_camera_btn).performClick();
        idle(Duration.ZERO);
        assertTrue(capture.frontCamera);
        assertEquals("相机切换成功", ShadowToast.getTextOfLatestToast());

        // Two taps on the format button end at a camera width of 1280; the state after one tap is
        // not checked.
        activity.findViewById(R.id.live_camera_change).performClick();
        activity.findViewById(R.id.live_camera_change).performClick();
        assertEquals(1280, capture.getCameraWidth());

        File shots = new File(folder.getRoot(), "shots");
        shots.mkdirs();
        // The screenshot folder is a private field, pointed by reflection at the temp folder; the
        // trailing slash matters because the file turns up at shots/test.jpg, the folder path
        // followed directly by the name.
        org.robolectric.util.ReflectionHelpers.setField(activity, "mScreenShotFilePath", shots.getPath() + "/");
        activity.findViewById(R.id.live_capture_btn).performClick();
        idle(Duration.ZERO);
        assertTrue(new File(shots, "test.jpg").length() > 0);
        assertEquals("截图已保存到SD下的test.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersBeautyAndExposureFollowTheirControls() {
        LiveStreamingActivity activity = streamingActivity();
        lsMediaCapture capture = capture(activity);
        activity.findViewById(R.id.live_filter_btn).performClick();
        assertTrue(activity.findViewById(R.id.filter_layout).isShown());
        activity.findViewById(R.id.pixar).performClick();
        assertEquals(VideoEffect.FilterType.pixar, capture.filterType);
        ((SeekBar) activity.findViewById(R.id.live_filter_seekbar)).setProgress(30);
        // Progress 30 arrives as strength 0.3, progress divided by 100; the 0.001 delta absorbs
        // float rounding.
        assertEquals(0.3f, capture.filterStrength, 0.001f);
        ((SeekBar) activity.findViewById(R.id.live_beauty_seekbar)).setProgress(59);
        // Beauty progress 59, not on a round boundary, is expected to give level 2.
        assertEquals(2, capture.beautyLevel);
        SeekBar exposure = activity.findViewById(R.id.live_Exposure_seekbar);
        // Exposure is pinned at two points: 75 gives +6 and 0 gives −12, a rise of 18 over 75
        // progress, that is 12 per 50.
        exposure.setProgress(75);
        assertEquals(6, capture.exposureCompensation);
        exposure.setProgress(0);
        assertEquals(-12, capture.exposureCompensation);
    }

    @Test
    public void theConfigPanelSwitchesMirrorsWatermarkGraffitiAndLogo() {
        LiveStreamingActivity activity = streamingActivity();
        lsMediaCapture capture = capture(activity);
        // The config button shows the config panel.
        activity.findViewById(R.id.live_config_btn).performClick();
        assertTrue(activity.findViewById(R.id.live_config_layout).isShown());
        // The "on" button of five radio pairs: preview mirror, push mirror, watermark, graffiti
        // and dynamic watermark.
        int[] on = {R.id.live_config_preview_mirror_on, R.id.live_config_push_mirror_on, R.id.live_config_water_on,
                R.id.live_config_graffiti_on, R.id.live_config_dynamicWater_on};
        for (int id : on) {
            ((RadioButton) activity.findViewById(id)).setChecked(true);
        }
        // Each "on" button sets its own flag; the push mirror maps to videoMirror.
        assertTrue(capture.previewMirror && capture.videoMirror && capture.waterPreview && capture.graffitiPreview && capture.dynamicWaterPreview);
        ((RadioButton) activity.findViewById(R.id.live_config_water_off)).setChecked(true);
        assertFalse(capture.waterPreview);
        // An ACTION_UP touch on the activity hides the config panel again.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(activity.findViewById(R.id.live_config_layout).isShown());
    }

    /**
     * Sends one two-pointer ACTION_MOVE: pointer 0 at the origin and pointer 1 at x = gap, so the
     * fingers are gap px apart.
     */
    private static void pinch(LiveStreamingActivity activity, float gap) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids must differ; the first keeps the default id 0.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = gap;
        long now = SystemClock.uptimeMillis();
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomStepsByTwoWithinZeroAndTheMaximum() {
        LiveStreamingActivity activity = streamingActivity();
        lsMediaCapture capture = capture(activity);
        pinch(activity, 100); // the first move only sets the baseline
        assertEquals(0, capture.zoom);
        pinch(activity, 104); // under 5 px: jitter
        assertEquals(0, capture.zoom);
        // 110 is 10 px past the baseline of 100 and 6 past the ignored 104, above 5 either way, so
        // zoom rises by one step of 2, from 0 to 2.
        pinch(activity, 110);
        assertEquals(2, capture.zoom);
        // Just under MAX_ZOOM, a spreading pinch would step to MAX_ZOOM + 1, so expecting MAX_ZOOM
        // shows the zoom is clamped.
        capture.setCameraZoomPara(lsMediaCapture.MAX_ZOOM - 1);
        pinch(activity, 120);
        assertEquals(lsMediaCapture.MAX_ZOOM, capture.zoom);
        // At zoom 1, narrowing from 120 to 100 would step to −1; the zoom stops at 0 instead.
        capture.setCameraZoomPara(1);
        pinch(activity, 100);
        assertEquals(0, capture.zoom);
    }

    @Test
    public void endingTheLiveIsConfirmedAndBackReturnsToTheMiniProgram() {
        LiveStreamingActivity activity = streamingActivity();
        // The live_speed_test button opens the end-live confirmation dialog.
        activity.findViewById(R.id.live_speed_test).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog and leaves the page open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.live_speed_test).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // The positive button ends the live: the page finishes and the mini program is shown
        // again, logged as "show".
        assertTrue(activity.isFinishing());
        assertTrue(uniMP.log.contains("show"));

        // Clearing the log lets the back-press check match exactly one entry.
        uniMP.log.clear();
        // A second page for the same class, opened without waiting for it to stream.
        LiveStreamingActivity other = startLive("7003").get();
        other.onBackPressed();
        // Back shows the mini program exactly once and logs nothing else.
        assertEquals("[show]", uniMP.log.toString());
    }
}

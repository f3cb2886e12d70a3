/*
 * Each test first runs start-up with permissions denied and then checks one helper. The helpers
 * are the update dialog, string lookup by resource id and by name, and the mirroring of face
 * rectangles and points drawn on a preview-sized canvas.
 */
package com.example.lwd.uniapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.example.lwd.uniapp.alive.wheel.widget.TextFormatUtil;
import com.example.lwd.uniapp.faceDetector.DrawRectAndPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogAndHelpersTest extends AppTestSupport {
    @Test
    public void theUpdateDialogShowsTitleActionsAndProgressInThousands() {
        startApp(false);
        MyUpdateDialog update = new MyUpdateDialog(Robolectric.buildActivity(MainActivity.class).setup().get());
        AtomicBoolean confirmed = new AtomicBoolean();
        update.setTitle("发现新版本");
        update.setConfirm("更新", v -> confirmed.set(true));
        update.setCancel("取消", v -> { });
        // Max and progress are given in raw units, and the bar shows them divided by 1000:
        // 2,500,000 becomes 2500 and 1,000,000 becomes 1000, as asserted below.
        update.setpBarMax(2_500_000);
        update.setProgress(1_000_000);
        update.setpBarVisible(true);
        update.setShow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_updataDialog_title)).getText().toString());
        NumberProgressBar bar = dialog.findViewById(R.id.progressBar_upData);
        assertEquals(2500, bar.getMax());
        assertEquals(1000, bar.getProgress());
        dialog.findViewById(R.id.tv_updataDialog_confirm).performClick();
        assertTrue(confirmed.get());
        // Forcing the update hides the cancel action on the dialog that is already showing.
        update.setIsForceUpdate(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_updataDialog_cancel).getVisibility());
        update.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textFormatsComeFromTheAppsOwnStrings() {
        startApp(false);
        assertEquals("uniapp", TextFormatUtil.getTextFormat(app, R.string.app_name));
        // Lookup by name resolves the same app_name string; the third argument does not change the
        // result here.
        assertEquals("uniapp", TextFormatUtil.getTextFormat(app, "app_name", "ignored"));
    }

    @Test
    public void facesAndPointsAreMirroredAcrossThePreviewWidth() {
        startApp(false);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        // Mirroring flips x across the 480-wide canvas, so left 100 and right 200 become
        // 480-200=280 and 480-100=380, while top and bottom stay 50 and 150; the passed rectangle
        // is changed in place.
        Rect rect = new Rect(100, 50, 200, 150);
        DrawRectAndPoints.drawFaceRect(canvas, rect, 480, 640, true);
        assertEquals(new Rect(280, 50, 380, 150), rect);
        PointF[] points = {new PointF(30, 40)};
        DrawRectAndPoints.drawPoints(canvas, new Paint(), points, 480, 640, true);
        // The point is mirrored the same way, 480-30=450, with y kept at 40, and the array element
        // itself is updated.
        assertEquals(450f, points[0].x, 0f);
        assertEquals(40f, points[0].y, 0f);
    }
}

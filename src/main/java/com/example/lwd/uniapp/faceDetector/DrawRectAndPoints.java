/*
 * Static helpers that draw face rectangles and key points onto an overlay canvas, optionally
 * mirrored horizontally about the preview width. Both change the passed Rect or PointF objects in
 * place.
 */
package com.example.lwd.uniapp.faceDetector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

public class DrawRectAndPoints {

    public static void drawFaceRect(Canvas canvas, Rect rect, int previewWidth, int previewHeight, boolean mirror){
        if(canvas==null) return;
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 0, 127));
        // The stroke scales with preview width but never drops below 2 px: 480/240 gives 2, and
        // 1920/240 gives 8.
        paint.setStrokeWidth(Math.max(previewWidth / 240, 2));
        // Mirroring swaps the edges so left stays below right: with width 480, left 100 and right
        // 200 become 280 and 380.
        if (mirror) {
            int left = rect.left;
            rect.left = previewWidth - rect.right;
            rect.right = previewWidth - left;
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect,paint);
    }
    //绘制人脸关键点
    public static void drawPoints(Canvas canvas, Paint paint, PointF[] points, int previewWidth, int previewHeight, boolean mirror){
        if(canvas==null) return;
        int thickness = Math.max(previewWidth / 240, 2);
        for (int index = 0; index < points.length; index++) {
            PointF point = points[index];
            if (mirror) {
                point.x = previewWidth - point.x;
            }
            canvas.drawCircle(point.x,point.y,thickness,paint);
        }
    }
}

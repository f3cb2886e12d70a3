/* Stand-in for the NetEase live capture SDK (not served by any registry): the preview surface. */
package com.netease.vcloud.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NeteaseView extends SurfaceView {
    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

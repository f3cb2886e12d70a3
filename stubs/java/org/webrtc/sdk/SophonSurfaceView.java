/* Stand-in for the WebRTC video SDK (not served by any registry): a surface a user's video is drawn on. */
package org.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {
    public SophonSurfaceView(Context context) {
        super(context);
    }
}

/*
 * Stand-in for the DCloud uni-app SDK (not served by any registry). The mini program engine itself
 * is not rebuilt: an opened mini program is a UniMP that puts the host's splash in its window,
 * closes it once "loaded", and writes down everything the host does with it in its log.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IUniMP;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private DCSDKInitConfig config;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public boolean isInitialize() {
        return config != null;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.config = config;
        callback.onInitFinished(true);
    }

    public IUniMP openUniMP(Context context, String appid,
                            Class<? extends IDCUniMPAppSplashView> splashClass) throws Exception {
        if (config == null) {
            throw new IllegalStateException("DCUniMPSDK is not initialised");
        }
        UniMP uniMP = new UniMP(context, appid);
        uniMP.record("open " + appid);
        if (splashClass != null) {
            IDCUniMPAppSplashView splash = splashClass.newInstance();
            View view = splash.getSplashView(context, "portrait", appid, null);
            uniMP.window.addView(view);
            uniMP.record("splash " + splashClass.getSimpleName());
            new Handler(Looper.getMainLooper()).post(() -> {
                splash.onCloseSplash(uniMP.window);
                uniMP.record("loaded");
            });
        }
        return uniMP;
    }

    public static class UniMP implements IUniMP {
        public final String appid;
        /** The mini program's window: the splash stands in it until the mini program has loaded. */
        public final FrameLayout window;
        public final List<String> log = new CopyOnWriteArrayList<>();

        UniMP(Context context, String appid) {
            this.appid = appid;
            this.window = new FrameLayout(context);
        }

        void record(String line) {
            Log.i("DCUniMPSDK", line);
            log.add(line);
        }

        @Override
        public boolean showUniMP() {
            record("show");
            return true;
        }

        @Override
        public boolean sendUniMPEvent(String event, Object data) {
            record("event " + event + " " + data);
            return true;
        }
    }
}

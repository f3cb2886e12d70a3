/*
 * Sets up the application process at startup: a floating publisher service window, a crash
 * handler, the mini-program SDK with a custom menu, then identity verification, push registration
 * and location privacy consent. Control runs from onCreate to initializeUniSDK to checkPermission,
 * which opens the mini-program once runtime permissions are granted and keeps the handle in the
 * static unimp. The static fields are state shared across the whole process. config must be built
 * before initializeUniSDK is called, because the uninitialized branch passes it to the SDK.
 */
package com.example.lwd.uniapp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.alibaba.security.realidentity.RPVerify;
import com.amap.api.location.AMapLocationClient;
import com.example.lwd.uniapp.netEaseLive.CrashHandler;
import com.example.lwd.uniapp.netEaseLive.PublisherService;
import com.netease.LSMediaCapture.util.sys.ScreenUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.dcloud.common.util.RuningAcitvityUtil;
import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.MenuActionSheetItem;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    /**
     * Holds the Application itself. It is set in attachBaseContext, which runs before onCreate, so
     * static callers can reach a Context early without being passed one.
     */
    public static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
    }

    /**
     * Stays null until permissions are granted and openUniMP returns. If openUniMP throws, it
     * keeps its previous value.
     */
    public static IUniMP unimp;

    // 菜单
    DCSDKInitConfig config;
    /* 自己服务器地址 */
    public static final String SERVICEURL = "https://service.example/api";

    /* 直播类型 */
    public static String videoType = "";

    public static String pushPointId = "";

    public static String pushRedisKey = "";

    /**
     * The id passed to openUniMP. It is a mutable static, so a change made before the grant
     * callback runs changes which mini-program opens.
     */
    public static String UNI_APP_ID = "__UNI__APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        // The floating window is set up only on API 21 and above. Its size is 72 by 128 dp,
        // converted to pixels for the current screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //展示系统悬浮窗的位置 ，为持久化服务提供存在区域, 一般设为应用logo的位置即可
            PublisherService.getService().setup(this,
                    ScreenUtil.dip2px(72), ScreenUtil.dip2px(128));
        }
        CrashHandler.getInstance().init(getApplicationContext());
        // 放宽 StrictMode 的虚拟机策略，避免暴露 file:// Uri 时抛出 FileUriExposedException
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // 自定义关于
        MenuActionSheetItem aboutItem = new MenuActionSheetItem("关于", "gy");
        List<MenuActionSheetItem> sheetItemList = new ArrayList<>();
        sheetItemList.add(aboutItem);
        // The custom menu holds a single item, with the label "关于" and the key "gy". If the SDK
        // already reports itself initialized, this config is never handed to it.
        config = new DCSDKInitConfig.Builder()
                .setCapsule(false) // 隐藏胶囊按钮
                .setMenuDefFontSize("16px") // 菜单字体大小
                .setMenuDefFontColor("#ff00ff") // 菜单字体颜色
                .setMenuDefFontWeight("normal") // 菜单字体粗细
                .setUniMPFromRecents(false)
                .setMenuActionSheetItems(sheetItemList) // 自定义菜单
                .setEnableBackground(true)
                .build();

        // 判断是否初始化，未初始化执行初始化函数
        initializeUniSDK();

        String name = RuningAcitvityUtil.getAppName(getBaseContext());
        // onCreate runs once in every process of the app. When the returned name contains
        // "io.dcloud.unimp", it returns here and skips verification, push and location setup. The
        // publisher service, crash handler and SDK setup above still run in that case.
        if (name.contains("io.dcloud.unimp")) {
            // 确保子进程中不用初始化
            return;
        }
        RPVerify.init(this);
        initCloudChannel(this);
        // Both calls report the privacy notice as shown and agreed on every start, without asking
        // the user here.
        AMapLocationClient.updatePrivacyAgree(this.getApplicationContext(), true);
        AMapLocationClient.updatePrivacyShow(this.getApplicationContext(), true, true);
    }

    private static final int PERMISSION_REQUEST_CODE = 1001;

    private void checkPermission() {

        String[] permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE",
        };

        // Six permissions are requested. Only the granted callback opens the mini-program, using
        // the application context and MySplashView as the splash. The denied callback does
        // nothing, so denial leaves unimp untouched.
        AndPermission.with(this).runtime().permission(permissions).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                try {
                     unimp = DCUniMPSDK.getInstance().openUniMP(App.this.getApplicationContext(), UNI_APP_ID, MySplashView.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
            }
        }).start();

    }


    /**
     * 初始化UNISDK
     */
    public void initializeUniSDK() {
        // Both branches end in checkPermission: directly when already initialized, or else from
        // the init callback. That callback calls it whatever boolean it receives, so a failed init
        // still leads to the permission request.
        if (DCUniMPSDK.getInstance().isInitialize()) {
            checkPermission();
        } else {
            DCUniMPSDK.getInstance().initialize(this, config, new IDCUniMPPreInitCallback() {
                @Override
                public void onInitFinished(boolean b) {
                    Log.i("unimp", "onInitFinished----" + b);
                    checkPermission();
                }
            });
        }
    }


    /**
     * 初始化推送
     */

    private void initCloudChannel(Context applicationContext) {
        // The channel is created before the push service registers, so notifications arriving on
        // Android 8 and later have a channel to post to.
        createNotificationChannel();
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The outcome is only logged. On success, the device id is read from the same service
        // instance captured by the callback.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "init cloudchannel success" + " " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("TAG", "init cloudchannel failed" + " -- " + "errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // 小米推送
        MiPushRegister.register(applicationContext, "XIAOMI_ID", "XIAOMI_KEY");
        // 华为推送
        HuaWeiRegister.register(this);
        // Vivo推送
        VivoRegister.register(applicationContext);
        // OPPO推送
        OppoRegister.register(applicationContext, "OPPO_KEY", "OPPO_SECRET");
        // 魅族推送
        MeizuRegister.register(applicationContext, "MEIZU_ID", "MEIZU_KEY");

        // Beyond the main cloud service, device-vendor channels and a GCM channel are each
        // registered with fixed ids. None of their results are checked here.
        GcmRegister.register(applicationContext, "send_id", "application_id");

    }

    /* 配置 channel, Android 8推送必须做的 */
    private void createNotificationChannel() {
        // Below API 26 this method does nothing. The channel uses high importance, a red light and
        // vibration. In the pattern array, the first value is a delay in milliseconds, and the
        // values after it alternate between vibrating and pausing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "1";
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "notification channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("notification description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}

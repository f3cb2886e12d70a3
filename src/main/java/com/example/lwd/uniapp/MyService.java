/*
 * Shows a 200×200 floating window anchored at the top right over other apps and lets the user drag
 * it. On API 23 and later it first checks overlay permission, and without it opens the system
 * settings screen instead of adding the window. The window and WindowManager are held in static
 * fields, so the static stops() can remove the view from anywhere; onDestroy also calls it.
 * getHomes and isHome compare the top task's package with the installed launcher packages.
 */
package com.example.lwd.uniapp;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class MyService extends Service {
    /**
     * Static so stops() can reach them without a service instance; showWindow sets both when
     * onCreate runs.
     */
    private static WindowManager mWindowManager;
    private static MyWindow myWindow;
    private WindowManager.LayoutParams params;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Removes the view only while it exists and is attached, so a second call does nothing once it
     * is detached.
     */
    public static void stops(){
        if(myWindow != null && myWindow.isAttachedToWindow()){
            mWindowManager.removeView(myWindow);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stops();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 23) {
            // Without the permission no window is created; the settings screen is opened from the
            // application context, which needs FLAG_ACTIVITY_NEW_TASK.
            if (Settings.canDrawOverlays(getApplicationContext())) {
                showWindow();
                // The attached check matters because adding a view that is already added throws.
                if (!myWindow.isAttachedToWindow()) {
                    mWindowManager.addView(myWindow, params);
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }else{
            // Before API 23 there is no runtime overlay check, so the window is shown directly.
            showWindow();
            if (!myWindow.isAttachedToWindow()) {
                mWindowManager.addView(myWindow, params);
            }
        }
    }
    // 显示悬浮窗
    private void showWindow() {
        myWindow = new MyWindow(getApplicationContext());
        // 获取WindowManager
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        params = new WindowManager.LayoutParams();
        // 设置位置和window type
        params.x = 0;
        params.y = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        /*
         * LayoutParams.FLAG_NOT_FOCUSABLE 不可聚焦
         * LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH 接收窗口外的触摸事件
         * LayoutParams.FLAG_LAYOUT_NO_LIMITS 允许窗口超出屏幕
         * LayoutParams.FLAG_HARDWARE_ACCELERATED 硬件加速
         */
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.flags = params.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // With right gravity, params.x counts from the right edge, which the drag handler takes
        // into account; width and height are in pixels.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.width = 200;
        params.height = 200;

        myWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Centres the window on the finger. Under right gravity x counts from the right
                    // edge: on a 1080-wide screen, rawX 500 with width 200 gives x 480.
                    params.x = getResources().getDisplayMetrics().widthPixels - (int) event.getRawX() - myWindow.getWidth() / 2;
                    params.y = (int) event.getRawY() - myWindow.getHeight() / 2;
                    // 刷新
                    mWindowManager.updateViewLayout(myWindow, params);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after the move.
                return false;
            }
        });
    }
    /**
     * Collects the package of every activity that answers the home intent, that is, the installed
     * launchers.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        // 属性
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * True when the top task's activity belongs to a launcher package; on Android 5.0 and later
     * getRunningTasks returns only the caller's own tasks.
     */
    public boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        List<String> strList = getHomes();
        if ((strList != null) && (strList.size() > 0)) {
            return strList.contains(rti.get(0).topActivity.getPackageName());
        }
        return false;
    }
    public static void testCamera(){
    }
    /**
     * Any message posted here re-adds the window if it is detached, for example after stops().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 判断是否完全加载，如果没有完全加载，则添加，如果加载完了则不需要再添加
            if (!myWindow.isAttachedToWindow()) {
                mWindowManager.addView(myWindow, params);
            }
            super.handleMessage(msg);
        }
    };

}

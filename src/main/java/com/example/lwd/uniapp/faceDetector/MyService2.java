/*
 * Service that floats the face-detection overlay as a 200x200 system window in the top-right
 * corner and lets the user drag it. On API 23+ without overlay permission, creation only opens the
 * permission settings screen. Otherwise showWindow builds the view and layout params and onCreate
 * adds the view. The window manager and view are static so stops() can remove the view from
 * anywhere; onDestroy also calls it. getHomes and isHome test whether a home launcher owns the top
 * running task.
 */
package com.example.lwd.uniapp.faceDetector;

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

public class MyService2 extends Service {
    private static WindowManager mWindowManager;
    private WindowManager.LayoutParams params;
    private static FaceOverlapFragment myWindow;

    /**
     * This is static so it can be called without the service. It does nothing until showWindow has
     * created myWindow.
     */
    public static void stops(){
        if(myWindow != null && myWindow.isAttachedToWindow()){
            mWindowManager.removeView(myWindow);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stops();
    }
    /**
     * Re-adds the window on any message if it is not attached; myWindow and params must already
     * have been set by showWindow.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                if (!myWindow.isAttachedToWindow()) {
                    mWindowManager.addView(myWindow, params);
                }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this.getApplicationContext())) {
                // With the permission missing, this onCreate adds no window. NEW_TASK is required
                // to start an activity from a non-activity context such as the application
                // context.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getApplicationContext().startActivity(intent);
            } else {
                showWindow();
                if(!myWindow.isAttachedToWindow()){
                    mWindowManager.addView(myWindow, params);
                }
            }
        } else {
            showWindow();
            if(!myWindow.isAttachedToWindow()){
                mWindowManager.addView(myWindow, params);
            }
        }

    }

    private void showWindow() {
        myWindow = new FaceOverlapFragment(this.getApplicationContext());
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.x = 0;
        params.y = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable, so key input stays with the app behind; NO_LIMITS lets the window extend
        // past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Under TOP|RIGHT gravity, params.x is measured from the right screen edge.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.width = 200;
        params.height = 200;
        myWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    // Centres the window under the finger: on a 1080 px wide screen, rawX 600 and
                    // width 200 give x = 1080 - 600 - 100 = 380, and rawY 500 with height 200
                    // gives y = 400.
                    params.x = getResources().getDisplayMetrics().widthPixels - (int) event.getRawX() - myWindow.getWidth() / 2;
                    params.y = (int) event.getRawY() - myWindow.getHeight() / 2;
                    mWindowManager.updateViewLayout(myWindow,params);
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });

    }

    /**
     * Collects the package name of every activity that resolves as a home screen.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = this.getPackageManager();
        //属性
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    public boolean isHome(){
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and its package is checked against the launcher
        // packages; an empty launcher list yields false.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        List<String> homeList = getHomes();
        if(homeList != null && homeList.size() > 0) {
            return homeList.contains(rti.get(0).topActivity.getPackageName());
        }
        return false;
    }
    public static void testCamera(){
    }
}

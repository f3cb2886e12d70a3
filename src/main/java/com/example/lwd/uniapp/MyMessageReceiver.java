/*
 * Receives push notifications and routes each one by its isJump extra, after dropping any whose
 * userId differs from the id saved in the USERINFO preferences. Type 2 forwards the message to the
 * mini-program's message page. Type 4 takes a location fix and starts live streaming only near the
 * class site. Type 10 forwards a roll-call event straight away, and types 6 to 9 store an alert
 * map and start a two-second timer whose finish sends it. The fields jumpType and param_6 to
 * param_9 carry state from onNotification to that timer, and a notification tapped with no action
 * goes through the same location check or message-page path.
 */
package com.example.lwd.uniapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.example.lwd.uniapp.netEaseLive.LiveStreamingActivity;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.sdk.Interface.IUniMP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 推送消息接收器
 */
public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";
    /**
     * Mini-program handle taken from App when the receiver instance is created; every event and
     * showUniMP call in this class goes through it.
     */
    IUniMP iUniMP = App.unimp;
    /**
     * Context of the latest callback that uses it; both onNotification and
     * onNotificationClickedWithNoAction set it before anything reaches startLive, which launches
     * the activity from it.
     */
    Context mContext;
    /**
     * isJump of the latest notification, set before the user check; countDownTimerPush.onFinish
     * reads it at that moment to choose which param map to send.
     */
    private String jumpType;
    /**
     * Label that countDownTimer writes the remaining roll-call seconds into.
     */
    private TextView mRollText;
    /**
     * Alert payloads for notification types 6 to 9; each is rebuilt when its type arrives and read
     * only by countDownTimerPush.onFinish.
     */
    private Map param_6;
    private Map param_7;
    private Map param_8;
    private Map param_9;


    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("MyMessageReceiver", "Receive notification, " + "title: " + title + ", " + "summary: " + summary + ", " + "extraMap: " + extraMap);


        mContext = context;
        // Converting the map to a fastjson object lets values be read with getString, which gives
        // null for a missing key.
        JSONObject json = (JSONObject) JSONObject.toJSON(extraMap);
        String isJump = json.getString("isJump");
        jumpType = isJump;
        SharedPreferences userinfo = mContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // Id of the logged-in user from private preferences, or an empty string when none is
        // saved.
        String userId = userinfo.getString("userId", "");
        String toUserId = json.getString("userId");
        // A notification addressed to another user is dropped here, while one without a userId
        // extra goes on for everyone; saved id 42 with payload id 7 returns, saved id 42 with no
        // payload id continues.
        if(toUserId != null && !toUserId.equals(userId)){ // 验证userid
            return;
        }
        // The extras are re-serialised so dialog can parse them the same way as the raw string it
        // gets from a tapped notification.
        if("2".equals(isJump)){// 跳转到指定路由
            dialog(title,summary,json.toJSONString());
        }else if("4".equals(isJump)){//开启直播
            // 开启监听器监听位置信息
            checkIsInArea(json);
        }else if("10".equals(isJump)){ // 连堂点名
            // 发送一个通知给小程序，把推送的标题和内容放进 aps.alert 一并返回
            JSONObject aps = new JSONObject();
            // Title and summary are nested as aps.alert inside the original payload, so the event
            // carries every pushed extra plus this alert object.
            aps.put("title", title);
            aps.put("body", summary);
            JSONObject apsJson = new JSONObject();
            apsJson.put("alert", aps);

            // json is changed in place, so the logged and sent payload both include aps.
            json.put("aps", apsJson);
            Log.d("jjjjjj",json.toJSONString());
            try {
                // A failure to reach the mini-program is only printed; the event is not retried.
                iUniMP.sendUniMPEvent("toUniPushRollCallInfo", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("6".equals(isJump)){ //全屏视频通知
            // Type 6 closes any full-screen video, builds its alert map, records the roll-call ids
            // in App, then starts the push timer; the alert goes out from onFinish about two
            // seconds later.
            try {
                // 关闭可能播放的全屏视频
                iUniMP.sendUniMPEvent("toUnicolseAllScreenVideo", "");

                // timeLimit is copied as given and is null when the extra is absent.
                String timeLimit = json.getString("timeLimit");
                param_6 = new HashMap();
                param_6.put("title",title);//推送标题
                param_6.put("content",summary);//推送内容
                param_6.put("timeLimit",timeLimit);//限时
                param_6.put("type","6");//点名类型
                // These App statics are overwritten by each roll-call push; the timer's tick reads
                // videoType from here.
                App.pushPointId = json.getString("pointId");// pointID
                App.pushRedisKey = json.getString("redisKey");//点名任务编号
                App.videoType = json.getString("videoType");
                countDownTimerPush.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("7".equals(isJump)){ //全屏视频通知
            // Type 7 follows the same steps as type 6 and differs only in the type value stored in
            // param_7.
            try {
                // 关闭可能播放的全屏视频
                iUniMP.sendUniMPEvent("toUnicolseAllScreenVideo", "");

                String timeLimit = json.getString("timeLimit");
                param_7 = new HashMap();
                param_7.put("title",title);//推送标题
                param_7.put("content",summary);//推送内容
                param_7.put("timeLimit",timeLimit);//限时
                param_7.put("type","7");//点名类型
                App.pushPointId = json.getString("pointId");// pointID
                App.pushRedisKey = json.getString("redisKey");//点名任务编号
                App.videoType = json.getString("videoType");
                countDownTimerPush.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("8".equals(isJump)){ //全屏视频通知
            try {
                // Types 8 and 9 set the App fields before closing the video and always send a time
                // limit of "0" instead of reading timeLimit.
                App.pushPointId = json.getString("pointId");// pointID
                App.pushRedisKey = json.getString("redisKey");//点名任务编号
                App.videoType = json.getString("videoType");
                // 关闭可能播放的全屏视频
                iUniMP.sendUniMPEvent("toUnicolseAllScreenVideo", "");
                param_8 = new HashMap();
                param_8.put("title",title);//推送标题
                param_8.put("content",summary);//推送内容
                param_8.put("timeLimit","0");//限时
                param_8.put("type","8");//点名类型
                countDownTimerPush.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("9".equals(isJump)){ //全屏视频通知
            try {
                // Same steps as type 8, tagged 9 in param_9.
                App.pushPointId = json.getString("pointId");// pointID
                App.pushRedisKey = json.getString("redisKey");//点名任务编号
                App.videoType = json.getString("videoType");
                // 关闭可能播放的全屏视频
                iUniMP.sendUniMPEvent("toUnicolseAllScreenVideo", "");
                param_9 = new HashMap();
                param_9.put("title",title);//推送标题
                param_9.put("content",summary);//推送内容
                param_9.put("timeLimit","0");//限时
                param_9.put("type","9");//点名类型
                countDownTimerPush.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Data messages are only logged; nothing is routed for them.
        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {

        // Opened notifications are only logged; taps with no action are handled in
        // onNotificationClickedWithNoAction.
        Log.e("MyMessageReceiver123", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);


    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        mContext = context;
        // Here the extras arrive as a JSON string, not a map; when parsing yields null, isJump is
        // null and the tap goes to the message page.
        JSONObject json =(JSONObject) JSONObject.parse(extraMap);
        String isJump = json == null ? null : json.getString("isJump");
        if("4".equals(isJump)){ // 跳转到摄像页面
            // 开启监听器监听位置信息
            checkIsInArea(json);
        }else{// 通知消息页
            // The raw extras string is passed on unchanged.
            dialog(title,summary,extraMap);
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");

    }

    /**
     * Two-second timer with one-second ticks; when App.videoType is "1" a tick reading one second
     * left asks the mini-program to stop playback, and the finish sends the stored alert.
     */
    private CountDownTimer countDownTimerPush = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if ("1".equals(App.videoType)) {
                // Whole seconds left, truncated toward zero: 1,500 ms left gives "1", which sends
                // the stop event, while 999 ms gives "0".
                String line = String.valueOf(((int) millisUntilFinished / 1000));
                if ("1".equals(line)) {
                    try {
                        iUniMP.sendUniMPEvent("iosToUniStopPlayVideo", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            JSONObject jsonObject = null;
            try {
                // If jumpType matches none of 6 to 9, jsonObject stays null and that null is what
                // gets sent; any exception here is only printed.
                if(jumpType.equals("9")){
                    jsonObject = new JSONObject(param_9);
                }else if(jumpType.equals("8")){
                    jsonObject = new JSONObject(param_8);
                }else if(jumpType.equals("7")){
                    jsonObject = new JSONObject(param_7);
                }else if(jumpType.equals("6")){
                    jsonObject = new JSONObject(param_6);
                }
                iUniMP.sendUniMPEvent("toUniPresentAlert", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    // 点名倒计时，显示剩余秒数
    private CountDownTimer countDownTimer = new CountDownTimer(25000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Truncated seconds: 24,300 ms left shows 24.
            String second = String.valueOf((int) (millisUntilFinished / 1000));
            mRollText.setText(second);
        }

        @Override
        public void onFinish() {
            // After 25 seconds the label goes back to its resting text.
            mRollText.setText("点名");
        }
    };


    /**
     * Reads pushUrl, liveId and the naming fields from the payload, then passes both the publish
     * parameters and the full payload to LiveStreamingActivity.
     */
    private void startLive(JSONObject json){
        String pushUrl = json.getString("pushUrl");
        String liveId = json.getString("liveId");
        MainActivity.PublishParam publishParam = new MainActivity.PublishParam();
        publishParam.pushUrl = pushUrl;
        String className = json.getString("className");
        String courseName = json.getString("courseName");
        String tenantName = json.getString("tenantName");
        // The payload is changed in place, so the uniData extra also carries the live id under the
        // key id.
        json.put("id",liveId);
        // The path joins tenant, class and course names with a local yyyyMMddHHmmss stamp and the
        // live id; tenant T, class C, course K and id 5 give
        // /sdcard/111/TCK_录制时间_<stamp>liveId5.mp4, and a missing name is written as "null".
        publishParam.recordPath = "/sdcard/111/"+tenantName+className+courseName+"_录制时间_"+new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())+"liveId"+liveId+".mp4";

        Intent intent = new Intent(mContext, LiveStreamingActivity.class);
        // NEW_TASK is required because the receiver's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", publishParam);
        intent.putExtra("uniData",json);
        mContext.startActivity(intent);
    }



    /**
     * True only when the top activity of the most recent task has exactly this class name; a null
     * context or empty name gives false, and on Android 5.0 and later getRunningTasks lists only
     * the caller's own tasks.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }
        return false;
    }


    /**
     * Parses the class site's latitude and longitude from the payload, which throws if either is
     * missing or not numeric. It then requests one low-power location fix, and the callback either
     * starts the live stream or shows a toast.
     */
    private void checkIsInArea(JSONObject json){
        float latitude = Float.parseFloat(json.getString("latitude"));
        float longitude = Float.parseFloat(json.getString("longitude"));
        // 保存定位客户端，供回调中停止定位
        final AMapLocationClient[] clientHolder = new AMapLocationClient[1];
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // The client is read through the one-element array because a local captured by the
                // anonymous listener must be effectively final, while the client is created after
                // the listener.
                AMapLocationClient mLocationClient = clientHolder[0];
                if(null != location){
                    //解析定位结果
                    if(location.getErrorCode() == 0){
                        // The converter is used only for its distance helper; neither point is
                        // converted, so both are compared as given.
                        CoordinateConverter converter = new CoordinateConverter(ReflectUtils.getApplicationContext());
                        DPoint sourceGPSPoint = new DPoint() ;
                        sourceGPSPoint.setLatitude(latitude); //开课地点纬度
                        sourceGPSPoint.setLongitude(longitude); //开课地点经度
                        DPoint desGDPoint = new DPoint() ;

                        desGDPoint.setLatitude(location.getLatitude()); //当前定位纬度
                        desGDPoint.setLongitude(location.getLongitude()); //当前定位经度
                        // Straight-line distance in metres with 800 as the cutoff: 650 m starts
                        // the stream, while 900 m shows the out-of-area toast.
                        float distance = converter.calculateLineDistance(sourceGPSPoint, desGDPoint) ;
                        if(distance > 800){
                            Toast.makeText(ReflectUtils.getApplicationContext(),"当前位置不在开课地点，无法开启全程录像功能",Toast.LENGTH_SHORT).show();
                        }else{
                            startLive(json);
                        }
                    }else{
                        //定位失败
                        Log.e("AmapError","location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());

                        // A failed fix shows its error code and never starts the stream.
                        Toast.makeText(ReflectUtils.getApplicationContext(),"定位失败" + location.getErrorCode(),Toast.LENGTH_SHORT).show();
                    }
                    // The client is stopped and destroyed after any fix, a failed one included.
                    if(null != mLocationClient){
                        mLocationClient.stopLocation();
                        mLocationClient.onDestroy();
                    }
                }

            }
        };
        AMapLocationClient mLocationClient = null;
        try {
            mLocationClient = new AMapLocationClient(ReflectUtils.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The client has to be in clientHolder before startLocation so the callback can stop and
        // destroy it.
        clientHolder[0] = mLocationClient;

        mLocationClient.setLocationListener(locationListener);
        //高德地图定位参数设置
        AMapLocationClientOption option = new AMapLocationClientOption() ;
        // One-shot mode delivers a single fix, after which the callback destroys the client.
        option.setOnceLocation(true) ;
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving) ;//低功耗
        mLocationClient.setLocationOption(option) ;
        mLocationClient.startLocation() ; //启动定位
    }










    /**
     * Builds a plain "done" dialog on the application context; the system-alert window type lets
     * it appear without an activity window.
     */
    private void systemFunc(){
        AlertDialog.Builder builder = new AlertDialog.Builder(App.sContext);
        builder.setTitle("温馨提示:").setMessage("已经完成")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

    }

    /**
     * @param title       标题
     * @param summary     摘要
     * @param extraString 附加参数
     */
    protected void dialog(String title, String summary, String extraString) {

        // Builds a message object holding title, summary, isJump, path (empty when absent) and the
        // original extras string under map, opens the mini-program and sends the object as
        // goToMessagePageOfUni.
        JSONObject json = JSONObject.parseObject(extraString);
        // 获取页面
        String isJump = json == null ? null : json.getString("isJump");
        String path = json == null ? null : json.getString("path");
        if(path == null){
            path = "";
        }
        JSONObject msgJson = new JSONObject();
        msgJson.put("title", title);
        msgJson.put("summary", summary);
        msgJson.put("isJump", isJump);
        msgJson.put("path", path);
        // toJSON returns a String unchanged, so map holds the extras as one string rather than a
        // nested object.
        String extra = JSONObject.toJSON(extraString).toString();
        msgJson.put("map", extra);
        String ret = msgJson.toJSONString();
        Log.e("TTTTTTTTTTT", ret);
        // 使用uniapp的自定义事件，传值给小程序   传给消息页面文档 message
        try {
            // The mini-program is opened before the event is sent; a failure in either step is
            // logged with the title.
            iUniMP.showUniMP();
            iUniMP.sendUniMPEvent("goToMessagePageOfUni", ret);

        } catch (Exception e) {
            Log.e("TTTTTTTTTTT11111", "TTTTTTTTTTT11111, title: " + title);
            e.printStackTrace();

        }
    }


    private void winManagerFunc(){
    }
}

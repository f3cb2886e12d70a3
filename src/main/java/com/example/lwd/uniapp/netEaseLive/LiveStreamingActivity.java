/*
 * Runs one timed live-streaming session. It reads push settings and a data map from the launching
 * intent, sets up the capture SDK with a camera preview, then asks the backend how long the
 * session lasts. When the backend answers, it starts streaming and local recording on a worker
 * thread. A once-per-second TimerTask counts elapsed seconds, redraws a text watermark through
 * timeHandler, checks battery and free storage, and ends the session when the count reaches the
 * countdown. SDK events arrive in handleMessage and go to mHandler for UI work; a connectivity
 * change stops the stream, and the stop-finished event restarts it with a new record file.
 * Recording bookkeeping is a JSON string in shared preferences, kept by handleLocalFileInfo,
 * handleSuccessFile and handleEndSuccessFile.
 */
package com.example.lwd.uniapp.netEaseLive;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.lwd.uniapp.App;
import com.example.lwd.uniapp.MainActivity;
import com.example.lwd.uniapp.R;
import com.example.lwd.uniapp.alive.utils.PermissionUtils;
import com.example.lwd.uniapp.netEaseLive.widget.MixAudioDialog;
import com.example.lwd.uniapp.netEaseLive.widget.NetWorkInfoDialog;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsAudioCaptureCallback;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMediaCapture.StreamType;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.LSMediaCapture.video.VideoCallback;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;
import com.sensetime.stmobile.STEffect.Effect;
import com.sensetime.stmobile.STEffect.FileUtils;
import com.sensetime.stmobile.STEffect.FilterItem;
import com.sensetime.stmobile.STEffect.STLicenseUtils;
import com.sensetime.stmobile.STEffect.StickerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamingActivity extends Activity implements View.OnClickListener, lsMessageHandler {

    private static final String TAG = "LiveStreamingActivity";
    /**
     * Message code for the camera-statistics text: first posted 1000 ms after onCreate, then the
     * handler reposts it every 2000 ms while the capture object exists.
     */
    private final int MSG_FPS = 1000;

    //录制时间设置
    private int second = 0;
    /**
     * Session length in seconds, taken from countDown in the startSuccess response. The TimerTask
     * compares its tick count with it to end the session, and handleLocalFileInfo adds it to the
     * current time to compute endTime.
     */
    private int avTime = 0;
    /**
     * Expected attendee count from the start response; it appears in the watermark text built by
     * getPersonNum.
     */
    private int countStu = 0;
    /**
     * Signed-in count returned by getPersonNum, refreshed on the head-count interval and written
     * into the watermark text.
     */
    private int personNum = 0;
    private String lectureName = "";
    /**
     * Drives task at a one-second period once initTimerCode's response arrives; onDestroy cancels
     * it so no tick messages follow the activity.
     */
    private final Timer timer = new Timer();
    private int alarmInterval = 300;
    private int headCountInterval = 60;

    /**
     * Push address from the launch parameters, passed to initLiveStream on every startAV call,
     * including restarts after a network change.
     */
    private String mliveStreamingURL = null;
    /**
     * Set by handleMP3 to the path of the last asset it walked, then replaced by MsgReceiver with
     * the file the mix broadcast names.
     */
    private String mMixAudioFilePath = null;
    /**
     * Folder that mix-audio assets are copied into: the external app files dir, or internal files
     * when that is null. isInMixAudioDirectory also uses it as the base for its path check.
     */
    private File mMP3AppFileDirectory = null;
    /**
     * True once startAV succeeds and again on the start-finished event; cleared by the
     * stop-finished event. It selects the start or stop branch of the main button, the
     * onPause/onResume encoder calls, and the onDestroy teardown branch.
     */
    private boolean m_liveStreamingOn = false;
    /**
     * Result of the latest initLiveStream call; onDestroy's last branch reads it.
     */
    private boolean m_liveStreamingInitFinished = false;
    /**
     * Set by onBackPressed so the onPause that follows the finish skips moving the encoders into
     * background mode.
     */
    private boolean m_tryToStopLivestreaming = false;
    /**
     * Set in onCreate right after preview setup, whatever the stream type, so onDestroy takes a
     * teardown branch that stops and destroys the preview.
     */
    private boolean m_startVideoCamera = false;
    /**
     * One intent reused for the stop notification. Its extra is 2 when the activity is destroyed
     * mid-stream, and 1 on a normal stop or when only the preview was running.
     */
    private Intent mIntentLiveStreamingStopFinished = new Intent("LiveStreamingStopFinished");
    /**
     * Broadcast carrying the per-interval send statistics, filled in by mHandler from the SDK
     * statistics event.
     */
    private Intent mNetInfoIntent = new Intent("com.netease.netInfo");
    /**
     * Toggle state for changeRecord; it flips after each start or stop call.
     */
    private boolean mRecordOn;
    /**
     * Timestamps used to throttle the video and audio processing-error toasts to one per 10
     * seconds each.
     */
    private long mLastVideoProcessErrorAlertTime = 0;
    private long mLastAudioProcessErrorAlertTime = 0;
    /**
     * Folder and file name of the screenshot target. Each capture overwrites the same file.
     */
    private String mScreenShotFilePath = "/sdcard/";
    private String mScreenShotFileName = "test.jpg";

    /**
     * Pinch-zoom state. mLastDistance at -1 means no baseline yet, so the first two-finger move
     * only records a distance.
     */
    private float mCurrentDistance;
    private int mMaxZoomValue = 0;
    private int mCurrentZoomValue = 0;
    private float mLastDistance = -1;
    //view
    private View configLayout;
    private TextView mFpsView;
    private ImageView startPauseResumeBtn;
    private NetWorkInfoDialog netWorkInfoDialog;
    /**
     * Single Toast reused, so a new message replaces the text of the visible one instead of
     * queueing another toast.
     */
    private Toast mToast;
    /**
     * Creates the toast lazily on the first call, then sets the text and shows it directly when
     * called on the main looper's thread. Callers on SDK, timer or OkHttp threads are posted
     * through runOnUiThread.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mToast.setText(text);
            mToast.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mToast.setText(text);
                    mToast.show();
                }
            });
        }
    }

    /*gl thread*/
    private boolean mNeedWater = false;
    /**
     * From the launch parameter; when true, startAV starts the bitmap-cycling thread of
     * addGraffiti after streaming begins.
     */
    private boolean mNeedGraffiti = false;
    /**
     * Loop flag for the graffiti thread. stopAV clears it before joining, so the loop exits at its
     * next check.
     */
    private boolean mGraffitiOn;
    /**
     * Frames for the graffiti loop. They are filled by addDynamicWaterMark; while this is null,
     * the loop condition in addGraffiti fails at once and the thread ends.
     */
    Bitmap[] bitmaps;
    private Thread mGraffitiThread;

    /*audio*/
    private AudioManager mAudioManager;

    /*video*/
    private lsMediaCapture mLSMediaCapture = null;
    /**
     * While false, onCreate installs no raw-frame callback and no beauty effect, and mUseFilter
     * keeps the launch value of useFilter.
     */
    private boolean mVideoCallback = false;
    private Effect mSenseEffect;

    /**
     * While false, onCreate installs no raw-PCM callback.
     */
    private boolean mAudioCallback = false;

    /*test speed*/
    private final static int MSG_PING_SUCCESS = 44;
    /**
     * Ping-result codes. handleMessage forwards them to mHandler with the result text in msg.obj.
     */
    private final static int MSG_PING_FAIL = 45;
    /**
     * Cleared when a ping result arrives in handleMessage.
     */
    private boolean mSpeedCalcRunning = false;
    private TextView mSpeedResultTxt = null;


    /*sense beauty*/
    private boolean mUseFilter;
    /**
     * Built once in onCreate and shared by startAV, stopAV and handleLocalFileInfo; its record
     * path is replaced before each network-triggered restart.
     */
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    /**
     * Worker thread running startAV. It is non-null while a start is in progress, which lets the
     * button and startNetEasyLive refuse a second start; the thread clears the field when it ends.
     */
    private Thread mThread;

    private boolean isRegisterNet = false;
    /**
     * Acts on CONNECTIVITY_ACTION when the active network is present and available. If a session
     * has begun (netChange is no longer "netInit"), it marks "netRestart" and stops streaming and
     * recording. The stop-finished event in handleMessage then picks a new record file and calls
     * startAV again. Broadcasts that arrive before the first start are ignored because netChange
     * is still "netInit".
     */
    BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if(info!=null && info.isAvailable()){
                    if (!netChange.equals("netInit")){
                        netChange = "netRestart";
                        mLSMediaCapture.stopLiveStreaming();
                        mLSMediaCapture.stopRecord();
                    }
                }
            }
        }
    };
    /**
     * Session network state: "netInit" before the first start, "netStart" after startAV,
     * "netRestart" after a network change, "netError" after the push-URL error event. Only
     * "netRestart" triggers a restart on stop-finished.
     */
    private String netChange = "netInit";
    /**
     * Torch state toggled by the flash button; the button image follows it.
     */
    private boolean mFlashOn = false;
    /**
     * Time of the last accepted start/stop click, used for the 1000 ms debounce.
     */
    long clickTime = 0;

    /**
     * Order matters in this method: mLiveStreamingPara must exist before buttonInit reads its
     * stream type, statisticsHandle must create mHandler before the first MSG_FPS is posted, and
     * mData must be read before initTimerCode uses its id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "activity onCreate");
        setContentView(R.layout.activity_livestreaming);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fixes window brightness at 70 percent; together with FLAG_KEEP_SCREEN_ON this keeps the
        // screen visible during a long session.
        lp.screenBrightness = 0.7f;
        getWindow().setAttributes(lp);

        // The "NETEASYFILE" file stores the record-file JSON under a key of the same name. The
        // "User" file supplies the bearer token sent with every backend request.
        sp = getSharedPreferences("NETEASYFILE", Context.MODE_PRIVATE);
        SharedPreferences userSp = getSharedPreferences("User", Context.MODE_PRIVATE);
        token = userSp.getString("token", "");

        // The launching intent must carry a PublishParam under "data"; every field below comes
        // from it.
        MainActivity.PublishParam param = (MainActivity.PublishParam) getIntent().getSerializableExtra("data");
        mliveStreamingURL = param.pushUrl;
        // With booleans, & evaluates both sides: the SDK filter is used only when the launch asks
        // for it and the raw-frame callback is off.
        mUseFilter = param.useFilter & !mVideoCallback;
        mNeedWater = param.watermark;
        mNeedGraffiti = param.graffitiOn;
        m_liveStreamingOn = false;
        m_tryToStopLivestreaming = false;

        //初始化SDK
        lsMediaCapture.LsMediaCapturePara para = new lsMediaCapture.LsMediaCapturePara();
        para.setContext(getApplicationContext());
        para.setMessageHandler(this);
        para.setLogLevel(lsLogUtil.LogLevel.INFO);
        para.setUploadLog(param.uploadLog);
        // Passing this as message handler routes every SDK event into handleMessage below.
        mLSMediaCapture = new lsMediaCapture(para);

        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();
        mLiveStreamingPara.setStreamType(param.streamType);
        mLiveStreamingPara.setFormatType(param.formatType);
        mLiveStreamingPara.setRecordPath(param.recordPath);
        mLiveStreamingPara.setQosOn(param.qosEnable);
        // Auto-record is off; startAV starts recording explicitly to the path held in
        // mLiveStreamingPara.
        mLiveStreamingPara.setAutoRecord(false);

        NeteaseView videoview = findViewById(R.id.videoview);
        boolean frontCamera = param.frontCamera;
        boolean isHD = param.isScale_16x9;
        // Audio-only streams get no camera preview; the preview flag is still set below.
        if (param.streamType != lsMediaCapture.StreamType.AUDIO){
            lsMediaCapture.VideoQuality videoQuality = param.videoQuality;
            mLSMediaCapture.startVideoPreview(videoview, frontCamera, mUseFilter, videoQuality, isHD);
        }
        //开启涂鸦预览
        mLSMediaCapture.setGraffitiPreview(true);
        m_startVideoCamera = true;

        if (mUseFilter) {
            // Level 5 matches the top of the beauty seek bar, whose initial progress of 100 maps
            // to 100 / 20 = 5.
            mLSMediaCapture.setBeautyLevel(5);
            // 0.5 matches the filter seek bar's initial progress of 50, since the bar maps
            // progress / 100.
            mLSMediaCapture.setFilterStrength(0.5f);
            mLSMediaCapture.setFilterType(param.filterType);
        }
        if (mVideoCallback) {
            senseEffect();
            // With a beauty effect, each raw frame goes through it and its return value goes back
            // to the SDK. Without one, the first width*height/4 bytes are zeroed and 0 is
            // returned; for a 640x480 frame that is 76800 bytes.
            mLSMediaCapture.setCaptureRawDataCB(new VideoCallback() {
                @Override
                public int onVideoCapture(byte[] data, int pixelFormat, int width, int height, int swappedFlag) {
                    if ( null != mSenseEffect){
                        return mSenseEffect.effect(pixelFormat, data, width, height, swappedFlag);
                    }else{
                        for (int i = 0; i < width*height/4; i++) {
                            data[i] = 0;
                        }
                        return 0;
                    }
                }
            });

        }
        if (mAudioCallback){
            // Zeroes the first 1000 PCM bytes of frames 0, 10, 20 and so on, counted by
            // frameCount; the buffer must hold at least 1000 bytes.
            mLSMediaCapture.setAudioRawDataCB(new lsAudioCaptureCallback() {
                int frameCount = 0;
                @Override
                public void onAudioCapture(final byte[] pcmData, final int pcmLen) {
                    if (frameCount%10==0){
                        for (int i= 0;i < 1000;i++){
                            pcmData[i] = 0;
                        }
                    }
                    frameCount++;
                }
            });
        }
        // Must run before the sendEmptyMessageDelayed below, because it is what assigns mHandler.
        statisticsHandle();

        //打印相机fps,用于调试
        if (param.streamType != lsMediaCapture.StreamType.AUDIO){
            // Starts the camera-statistics refresh only for streams that have video.
            mHandler.sendEmptyMessageDelayed(MSG_FPS, 1000);
        }

        //初始化Buttons
        buttonInit();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Copies the mix-audio assets out before the receivers below can ask to play one.
        handleMP3();
        // Both receivers are unregistered in onDestroy.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AudioMix");
        registerReceiver(msgReceiver, intentFilter);


        audioMixVolumeMsgReceiver = new audioMixVolumeMsgReceiver();
        IntentFilter volumeIntentFilter = new IntentFilter();
        volumeIntentFilter.addAction("AudioMixVolume");
        registerReceiver(audioMixVolumeMsgReceiver, volumeIntentFilter);

        //用于接收uni传递过来的参数
        mData = (Map) getIntent().getSerializableExtra("uniData");
        // Sends the startSuccess request; streaming begins only from its response, through the 888
        // message to timeHandler.
        initTimerCode();
        initNetReceiver();
    }
    /**
     * Registers six network actions, but onReceive acts only on CONNECTIVITY_ACTION; the rest are
     * ignored.
     */
    private void initNetReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        filter.addAction("android.net.ethernet.STATE_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(netReceiver, filter);
    }
    //初始化推流，开始直播并录制
    private boolean startAV(){
        // Called from the mThread worker, from timeHandler on the main thread after a network
        // restart, and from onRequestPermissionsResult. Setting "netStart" arms netReceiver for
        // restarts.
        netChange = "netStart";
        // The init result is kept in the field so onDestroy can choose its branch later.
        m_liveStreamingInitFinished = mLSMediaCapture.initLiveStream(mLiveStreamingPara, mliveStreamingURL);
        if (mLSMediaCapture != null && m_liveStreamingInitFinished) {
            mLSMediaCapture.startLiveStreaming();
            //临时录制一个文件
            mLSMediaCapture.startRecord(mLiveStreamingPara.getRecordPath());
            Log.d("path------", mLiveStreamingPara.getRecordPath());
            // Also set by the start-finished event; it is set here so a stop press right after
            // startAV returns takes the stop branch.
            m_liveStreamingOn = true;
            if (mNeedGraffiti) {
                addGraffiti();
            }
            return true;
        }else{
            // On failure the toast is shown and false comes back, so the caller schedules closing
            // the page after 5 seconds.
            showToast("初始化失败");
            return m_liveStreamingInitFinished;
        }
    }

    //停止推流，录制文件为空时删除该文件并更新本地记录
    private void stopAV() {
        // Clearing the flag first lets the graffiti loop fall out; the join can then block for up
        // to the loop's one-second sleep. mGraffitiThread keeps its reference afterwards, so a
        // later addGraffiti call returns at its first check.
        mGraffitiOn = false;
        if (mGraffitiThread != null) {
            try {
                mGraffitiThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopLiveStreaming();
            mLSMediaCapture.stopRecord();
        }
        // mData must hold "id"; it identifies the preference entry to adjust.
        String id = (String) mData.get("id");
        String recordPath = mLiveStreamingPara.getRecordPath();
        // File.length returns 0 for a missing file too, so a record that was never written counts
        // as empty. It is deleted and its entry's count goes down by one, for example from 2 to 1.
        if (recordPath != null && recordPath !=""){
            File recordFile = new File(recordPath);
            if (recordFile.length() <= 0){
                recordFile.delete();
                handleSuccessFile(id);
            }
        }
    }

    /**
     * Parses the stored JSON, lowers "count" by one on every entry whose liveId equals id, and
     * writes the whole object back. The file path stays in the entry's filePath array. An empty
     * string fails to parse, and the exception is logged with nothing written.
     */
    private void handleSuccessFile(String id){
        String dataStr = sp.getString("NETEASYFILE","");
        try {
            JSONObject object = new JSONObject(dataStr);
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++){
                JSONObject jsonObject = (JSONObject) array.get(i);
                String liveId = jsonObject.getString("liveId");
                if (liveId.equals(id)){
                    int count = jsonObject.getInt("count");
                    jsonObject.put("count",count -1);
                }
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("NETEASYFILE",String.valueOf(object));
            edit.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * While streaming, switches the video (or audio-only) encoder to background mode when the
     * activity leaves the foreground. This is skipped once the back key has started finishing the
     * activity.
     */
    protected void onPause() {
        Log.i(TAG, "Activity onPause");
        if (null != mLSMediaCapture && !m_tryToStopLivestreaming
                && m_liveStreamingOn) {
            if(mLiveStreamingPara.getStreamType() != StreamType.AUDIO) {
                mLSMediaCapture.backgroundVideoEncode();
            }
            else {
                mLSMediaCapture.backgroundAudioEncode();
            }
        }
        super.onPause();
    }
    /**
     * Undoes the background switch of onPause when the activity returns during a stream.
     */
    protected void onResume() {
        Log.i(TAG, "Activity onResume");
        super.onResume();
        if (null != mLSMediaCapture && m_liveStreamingOn) {
            if(mLiveStreamingPara.getStreamType() != StreamType.AUDIO) {
                mLSMediaCapture.resumeVideoEncode();
            }
            else {
                mLSMediaCapture.resumeAudioEncode();
            }
        }
    }

    /**
     * Passes the configuration change, such as rotation, on to the SDK so the preview can adapt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLSMediaCapture != null) {
            mLSMediaCapture.onConfigurationChanged();
        }
    }

    /**
     * Handler messages are removed first, so a pending fps update or network restart cannot touch
     * the capture object after it is released.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "activity onDestroy");
        dismissNetworkInfoDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // timeHandler is cleared as well, so a queued watermark redraw, the 888 start or a delayed
        // restart runnable cannot run after teardown.
        timeHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(msgReceiver);
        unregisterReceiver(audioMixVolumeMsgReceiver);
        unregisterReceiver(netReceiver);
        // Three branches. Streaming: stop, tear down the preview, uninit with false, and broadcast
        // 2. Preview only: tear down, uninit with true, and broadcast 1. Init failed: broadcast 1
        // and uninit with true.
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            //停止推流
            stopAV();
            if (m_startVideoCamera) {
                //停止视频预览
                mLSMediaCapture.stopVideoPreview();
                releaseSenseEffect();
                //摧毁视频预览
                mLSMediaCapture.destroyVideoPreview();
                //停止录制
                mLSMediaCapture.stopRecord();
            }
            //释放SDK
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
            // Extra 2 tells receivers that the stream was torn down by the activity closing rather
            // than by a normal stop.
            mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished",2);
            sendBroadcast(mIntentLiveStreamingStopFinished);
        }else if (mLSMediaCapture != null && m_startVideoCamera) {
            mLSMediaCapture.stopVideoPreview();
            releaseSenseEffect();
            mLSMediaCapture.destroyVideoPreview();
            mLSMediaCapture.uninitLsMediaCapture(true);
            mLSMediaCapture = null;
            mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished",1);
            sendBroadcast(mIntentLiveStreamingStopFinished);
        }else if (!m_liveStreamingInitFinished) {
            mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished",1);
            sendBroadcast(mIntentLiveStreamingStopFinished);
            mLSMediaCapture.uninitLsMediaCapture(true);
        }
        if (m_liveStreamingOn) {
            m_liveStreamingOn = false;
        }

        // Stops the one-second ticks so no more handler messages or backend calls are queued from
        // the timer thread.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Copies every file under the "mixAudio" assets folder into mMP3AppFileDirectory. Files that
     * already exist there are skipped, so a copy is made once per install unless the file is
     * removed.
     */
    public void handleMP3() {
        String[] assetList = null;
        AssetManager am = getAssets();
        try {
            assetList = am.list("mixAudio");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        mMP3AppFileDirectory = getExternalFilesDir(null);
        if (mMP3AppFileDirectory == null) {
            // Internal storage
            mMP3AppFileDirectory = getFilesDir();
        }

        for (String src : assetList) {
            try {
                InputStream asset = am.open("mixAudio/" + src);
                File outFile = new File(mMP3AppFileDirectory, src);

                // Assigned before the exists check, so after the loop it holds the path of the
                // last listed asset even when that file was skipped.
                mMixAudioFilePath = outFile.toString();
                if (outFile.exists()) {
                    asset.close();
                    continue;
                }

                FileOutputStream out = new FileOutputStream(outFile);
                copyFile(asset, out);
                asset.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy MP3 file", e);
            }
        }
    }
    private MsgReceiver msgReceiver;
    private audioMixVolumeMsgReceiver audioMixVolumeMsgReceiver;

    //在主线程处理统计信息、测速结果和相机fps的显示
    //MSG_PING_SUCCESS，MSG_PING_FAIL是测速的消息
    public void statisticsHandle(){
        // The no-argument Handler binds to the looper of the calling thread; onCreate calls this
        // on the main thread, so the cases below may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_PING_FAIL:
                        showToast("测速失败");
                        break;

                    case MSG_PING_SUCCESS:
                        showToast("测速成功");
                        String str = (String)msg.obj;
                        if (str != null && mSpeedResultTxt != null) {
                            mSpeedResultTxt.setText(str);
                        }
                        break;

                    // Statistics event forwarded from handleMessage as a Bundle, then rebroadcast
                    // with one extra per field; an IllegalStateException from the broadcast is
                    // ignored.
                    case 35:
                        Bundle bundle = msg.getData();
                        int videoFrameRate = bundle.getInt("FR");
                        int videoBitRate = bundle.getInt("VBR");
                        int audioBitRate = bundle.getInt("ABR");
                        int totalBitRate = bundle.getInt("TBR");
                        int networkLevel = bundle.getInt("networkLevel");
                        String resolution  = bundle.getString("resolution");
                        try {
                            if (mNetInfoIntent != null) {
                                mNetInfoIntent.putExtra("videoFrameRate", videoFrameRate);
                                mNetInfoIntent.putExtra("videoBitRate", videoBitRate);
                                mNetInfoIntent.putExtra("audioBitRate", audioBitRate);
                                mNetInfoIntent.putExtra("totalRealBitrate", totalBitRate);
                                mNetInfoIntent.putExtra("networkLevel", networkLevel);
                                mNetInfoIntent.putExtra("resolution", resolution);
                                sendBroadcast(mNetInfoIntent);
                            }
                        }catch (IllegalStateException e){}

                        break;

                    // Stops reposting once the capture object has been released; otherwise it
                    // refreshes the text and schedules itself again in 2000 ms.
                    case MSG_FPS:
                        if(mLSMediaCapture == null){
                            break;
                        }
                        mFpsView.setText(
                                "camera size: " + mLSMediaCapture.getCameraWidth() + "x"
                                        + mLSMediaCapture.getCameraHeight() + "\n" + "camera fps: "
                                        + mLSMediaCapture.getCameraFps() + "\n" + "target fps: "
                                        + mLSMediaCapture.getDecimatedFps()
                                        + "\n" + "render fps: "
                                        + mLSMediaCapture.getRenderFps());
                        sendEmptyMessageDelayed(MSG_FPS, 2000);
                        break;
                }
            }
        };
    }

    //拷贝文件
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the caller opens and closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Wires every control in the layout. It relies on mLiveStreamingPara and mUseFilter having
     * been set earlier in onCreate.
     */
    public void buttonInit() {
        findViewById(R.id.live_net_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNetworkInfoDialog(v);
            }
        });

        /*
         * 闪光灯开关
         */
        final ImageView flashBtn = findViewById(R.id.live_flash);
        // Does nothing before the capture object exists; otherwise it flips the torch and swaps
        // the icon to match.
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLSMediaCapture != null) {
                    mFlashOn = !mFlashOn;
                    mLSMediaCapture.setCameraFlashPara(mFlashOn);
                    if(mFlashOn) {
                        flashBtn.setImageResource(R.drawable.flashstop);
                    } else {
                        flashBtn.setImageResource(R.drawable.flashstart);
                    }
                }
            }
        });

    /*
    * 结束直播确认
    */
        mSpeedResultTxt = findViewById(R.id.speedResult);
        // The view with id live_speed_test opens the end-of-live confirmation through
        // confirmBackDialog when the capture object exists.
        findViewById(R.id.live_speed_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLSMediaCapture != null) {
                    confirmBackDialog();

                }
            }
        });


        /*
        开始
        */
        startPauseResumeBtn = findViewById(R.id.live_start_btn);
        startPauseResumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks within 1000 ms of the last accepted one: clicks at 0 ms and 1200
                // ms are accepted, one at 600 ms is dropped.
                long now = System.currentTimeMillis();
                if(now - clickTime < 1000){
                    return;
                }
                clickTime = now;
                // The button stays disabled until the SDK start-finished or stop-finished event in
                // handleMessage enables it again.
                startPauseResumeBtn.setClickable(false);

                if (!m_liveStreamingOn) {
                    // A start already running on mThread blocks a second one; the thread clears
                    // mThread when startAV returns.
                    if(mThread != null) {
                        showToast("正在开启直播，请稍后。。。");
                        return;
                    }
                    showToast("初始化中。。。");
                    // startAV runs off the main thread; on failure the page closes after 5 seconds
                    // through mHandler on the main thread.
                    mThread = new Thread(){
                        @Override
                        public void run(){
                            if (!startAV()){
                                showToast("直播开启失败，请仔细检查推流地址, 正在退出当前界面。。。");
                                //关闭当前页面
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        //切换回主页
                                        App.unimp.showUniMP();
                                    }
                                }, 5000L);

                            }
                            mThread = null;
                        }
                    };
                    mThread.start();
                    startPauseResumeBtn.setImageResource(R.drawable.stop);
                }else {
                    showToast("停止直播中，请稍等。。。");
                    // The stop runs on the main thread, so the graffiti join inside stopAV blocks
                    // it briefly.
                    stopAV();
                    startPauseResumeBtn.setImageResource(R.drawable.restart);
                }
            }
        });
        findViewById(R.id.live_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        //截图按钮
        findViewById(R.id.live_capture_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        //音乐按钮
        findViewById(R.id.live_music_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMixAudioDialog();
            }
        });
        //滤镜按钮和分辨率切换按钮
        View filterBtn = findViewById(R.id.live_filter_btn);
        // Hidden by default and shown only when the filter is on and the stream carries video.
        filterBtn.setVisibility(View.GONE);
        // The resolution-switch listener is attached only for streams with video.
        if(mLiveStreamingPara.getStreamType() != StreamType.AUDIO) {
            findViewById(R.id.live_camera_change).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFormat();
                }
            });
        }
        if (mUseFilter && (mLiveStreamingPara.getStreamType() == StreamType.AV
                || mLiveStreamingPara.getStreamType() == StreamType.VIDEO)) {
            filterBtn.setVisibility(View.VISIBLE);
            filterLayout = findViewById(R.id.filter_layout);
            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterLayout.setVisibility(View.VISIBLE);
                }
            });
            findViewById(R.id.brooklyn).setOnClickListener(this);
            findViewById(R.id.clean).setOnClickListener(this);
            findViewById(R.id.nature).setOnClickListener(this);
            findViewById(R.id.healthy).setOnClickListener(this);
            findViewById(R.id.pixar).setOnClickListener(this);
            findViewById(R.id.tender).setOnClickListener(this);
            findViewById(R.id.whiten).setOnClickListener(this);
            SeekBar filterSeekBar = findViewById(R.id.live_filter_seekbar);
            filterSeekBar.setVisibility(View.VISIBLE);
            // Starting at 50 matches the 0.5 strength set in onCreate.
            filterSeekBar.setProgress(50);
            filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mLSMediaCapture != null) {
                        mLSMediaCapture.setFilterStrength(progress / 100.0f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            /*
            美颜级别调整
             */
            SeekBar beautySeekBar = findViewById(R.id.live_beauty_seekbar);
            beautySeekBar.setVisibility(View.VISIBLE);
            beautySeekBar.setProgress(100);
            beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mLSMediaCapture != null) {
                        // Integer division by 20 maps progress to levels 0–5: progress 0–19 gives
                        // 0, 20–39 gives 1, and 100 gives 5.
                        int beautyLevel = progress / (100 / 5);
                        mLSMediaCapture.setBeautyLevel(beautyLevel);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            /*
            面部曝光调整
            */
            SeekBar exposureSeekBar = findViewById(R.id.live_Exposure_seekbar);
            exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mLSMediaCapture != null) {
                        int maxEC = mLSMediaCapture.getMaxExposureCompensation();
                        // Centers the bar on zero compensation: progress 50 gives 0, 100 gives
                        // maxEC and 0 gives -maxEC. With maxEC 12, progress 75 gives 25*12/50 = 6,
                        // using integer division.
                        mLSMediaCapture.setExposureCompensation((progress - 50) * maxEC / 50);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // The panel opened here is hidden again by ACTION_UP in onTouchEvent.
        configLayout = findViewById(R.id.live_config_layout);
        findViewById(R.id.live_config_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configLayout.setVisibility(View.VISIBLE);
            }
        });

        /*
        前置摄像头预览镜像
         */
        RadioGroup cameraRadioGroup = findViewById(R.id.live_config_preview_mirror);
        // Preview mirror affects only the local preview; the push-mirror group below changes the
        // pushed video.
        cameraRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setPreviewMirror(checkedId == R.id.live_config_preview_mirror_on);
                }
            }
        });

        /*
        前置摄像头直播RTMP镜像
        */
        RadioGroup livemirror = findViewById(R.id.live_config_push_mirror);
        livemirror.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setVideoMirror(checkedId == R.id.live_config_push_mirror_on);
                }
            }
        });

        /*
        水印开关
        */
        RadioGroup waterRadioGroup = findViewById(R.id.live_config_water);
        waterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setWaterPreview(checkedId == R.id.live_config_water_on);
                }
            }
        });

        /*
        涂鸦开关
        */
        RadioGroup graffitiGroup = findViewById(R.id.live_config_graffiti);
        graffitiGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setGraffitiPreview(checkedId == R.id.live_config_graffiti_on);
                }
            }
        });

        /*
        动态logo开关
        */
        RadioGroup dynamicWaterGroup = findViewById(R.id.live_config_dynamicWater);
        dynamicWaterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setDynamicWaterPreview(checkedId == R.id.live_config_dynamicWater_on);
                }
            }
        });

        // Set in onCreate on the main thread before the first MSG_FPS can be handled, so the
        // handler finds it assigned.
        mFpsView = findViewById(R.id.text_fps);
    }

    /**
     * Receives clicks from the seven filter buttons, which are registered only when the filter UI
     * is enabled, and sets the matching filter type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brooklyn:
                mLSMediaCapture.setFilterType(VideoEffect.FilterType.brooklyn);
                break;
            case R.id.clean:
                mLSMediaCapture.setFilterType(VideoEffect.FilterType.clean);
                break;
            case R.id.nature:
                mLSMediaCapture.setFilterType(VideoEffect.FilterType.nature);
                break;
            case R.id.healthy:
                mLSMediaCapture.setFilterType(VideoEffect.FilterType.healthy);
                break;
            case R.id.pixar:
                mLSMediaCapture.setFilterType(VideoEffect.FilterType.pixar);
                break;
            case R.id.tender:
                mLSMediaCapture.setFilterType(VideoEffect.FilterType.tender);
                break;
            case R.id.whiten:
                mLSMediaCapture.setFilterType(VideoEffect.FilterType.whiten);
                break;
        }
    }

    /**
     * Dismisses an open dialog first so at most one stays attached to the anchor.
     */
    private void showNetworkInfoDialog(View v){
        dismissNetworkInfoDialog();
        netWorkInfoDialog = new NetWorkInfoDialog(this);
        netWorkInfoDialog.showAsDropDown(v);
    }
    private void dismissNetworkInfoDialog(){
        if(netWorkInfoDialog != null && netWorkInfoDialog.isShowing()){
            netWorkInfoDialog.dismiss();
        }
        netWorkInfoDialog = null;
    }
    private void showMixAudioDialog() {
        MixAudioDialog mixAudioDialog = new MixAudioDialog(this);
        mixAudioDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void switchCamera() {
        if (mLSMediaCapture != null) {
            mLSMediaCapture.switchCamera();
        }
    }
    private void capture() {
        if (mLSMediaCapture != null) {
            mLSMediaCapture.enableScreenShot();
        }
    }
    /**
     * Click counter that cycles the capture format through HD1080P, SUPER_HIGH, SUPER and HIGH.
     * The fifth click gives 4 % 4 = 0, which is HD1080P again.
     */
    int formatCount = 0;
    //可以切换分辨率
    private void changeFormat() {
        int type = formatCount % 4;
        formatCount++;
        switch (type) {
            case 0:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.HD1080P, true);
                break;
            case 1:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.SUPER_HIGH, true);
                break;
            case 2:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.SUPER, true);
                break;
            case 3:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.HIGH, true);
                break;
        }

    }

    /**
     * Alternates between starting and stopping a separate timestamped recording, flipping
     * mRecordOn after each call.
     */
    private void changeRecord() {
        if (mLSMediaCapture == null){
            return;
        }
        if (mRecordOn) {
            stopRecord();
        } else {
            startRecord();
        }
        mRecordOn = !mRecordOn;
    }

    private void startRecord() {
        if (mLSMediaCapture != null) {
            showToast("开始录制");
            mLSMediaCapture.startRecord("/sdcard/111/"+System.currentTimeMillis()+".mp4");
        }
    }

    private void stopRecord() {
        if (mLSMediaCapture != null) {
            showToast("结束录制");
            mLSMediaCapture.stopRecord();
        }
    }

    /**
     * Watermark text. getPersonNum replaces it with comma-separated fields, and generateBitmap
     * draws each comma-separated part on its own line.
     */
    private String waterStr = "123";
    //添加水印
    private void addWaterMark() {
        // Renders waterStr as 20 px white text and places it at (20, 60). It is redrawn on every
        // timer tick, so the timestamp line advances each second.
        if (mLSMediaCapture != null) {
            Bitmap bitmap = generateBitmap(waterStr, 20, Color.WHITE);
            mLSMediaCapture.setGraffitiPara(bitmap, 20, 60);
        }

    }
    /**
     * Draws the current time as the first line and each comma-separated part below it, on a 600 px
     * wide bitmap. The height is lineHeight times the number of parts, with lineHeight the ceiling
     * of |bottom| + |top| from the font metrics. Baselines are multiples of |ascent|: if |ascent|
     * were 19, the time sits at 19, part 0 at 38 and part 1 at 57.
     */
    public static Bitmap generateBitmap(String content, int textSize, int color) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setColor(color);
        String[] textArr = content.split(",");
        Paint.FontMetrics fm = paint.getFontMetrics();
        final int lineHeight = (int) Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top));
        int width = 600;
        int height = lineHeight*textArr.length;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),0,Math.abs(fm.ascent),paint);
        for (int i = 0; i <textArr.length ; i++) {
            int padding =  (i+2);
            canvas.drawText(textArr[i], 0,Math.abs(fm.ascent) * padding, paint);
        }
        return bitmap;
    }

    /**
     * Decodes each image under the "dynamicWaterMark" assets folder, in list order, into the
     * bitmaps array and hands the set to the SDK, centered. The same array also feeds the graffiti
     * loop.
     */
    private void addDynamicWaterMark() {
        if (mLSMediaCapture != null) {
            try {
                //解析assets里面dynamicWaterMark里的图片并将其转为bitmap
                String[] assetList = getAssets().list("dynamicWaterMark");
                bitmaps = new Bitmap[assetList.length];
                int i = 0;
                for (String src : assetList) {
                    src = "dynamicWaterMark/" + src;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(src));
                    bitmaps[i] = bitmap;
                    i++;
                }
                mLSMediaCapture.setDynamicWaterMarkPara(bitmaps, VideoEffect.Rect.center, 0, 0, 1, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //创建线程，循环往gl线程中添加水印效果
    private void addGraffiti() {
        // Guards against a second cycling thread while the first reference is held.
        if (mGraffitiThread != null) {
            return;
        }
        mGraffitiOn = true;
        mGraffitiThread = new Thread() {
            @Override
            public void run() {
                // Cycles through the bitmaps, setting one about every second at (180, 180), until
                // mGraffitiOn is cleared or the capture object is gone; the inner check lets a
                // stop take effect mid-cycle.
                while (mGraffitiOn&&bitmaps != null && mLSMediaCapture != null){
                    for (Bitmap bitmap : bitmaps) {
                        if (!mGraffitiOn) {
                            break;
                        }
                        //适当调整播放帧率
                        SystemClock.sleep(1000);
                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.setGraffitiPara(bitmap, 180, 180);
                        }
                    }
                }
            }
        };
        mGraffitiThread.start();
    }



    //美颜功能
    private void senseEffect() {
        // Needs a valid license for the beauty library; without one it shows a toast on the UI
        // thread and leaves mSenseEffect null. It selects the second filter and the second 2D
        // sticker (index 1), so each list must hold at least two items.
        boolean authorized = STLicenseUtils.checkLicense(LiveStreamingActivity.this);
        if (authorized) {
            mSenseEffect = new Effect(getApplicationContext());
            mSenseEffect.enableBeautify(true);
            mSenseEffect.enableFaceAttribute(true);
            mSenseEffect.enableFilter(true);
            ArrayList<FilterItem> filterItems = FileUtils.getFilterFiles(this,"filter_portrait");
            mSenseEffect.setFilterStyle(filterItems.get(1).model);
            mSenseEffect.setFilterStrength(0.5f);
            FileUtils.copyStickerFiles(this, "2D");
            ArrayList<StickerItem> stickerItems = FileUtils.getStickerFiles(this, "2D");
            mSenseEffect.setSticker(stickerItems.get(1).path);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"You should be authorized first!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    //关闭美颜
    private void releaseSenseEffect(){
        // Release is posted to the SDK's GL thread, so it runs where the effect does its
        // rendering; onDestroy calls it before destroying the preview.
        if (mSenseEffect != null) {
            mLSMediaCapture.postOnGLThread(new Runnable(){

                @Override
                public void run() {
                    mSenseEffect.release();
                    mSenseEffect = null;
                }});

        }
    }

    /**
     * lsMessageHandler
     */
    private Handler mHandler = null;
    /**
     * Called by the SDK for every event. UI work goes through showToast, which posts to the UI
     * thread when needed, or through mHandler.
     */
    @Override
    public void handleMessage(final int msgid, final Object param) {
        //根据回调信息处理相关逻辑
        switch (msgid) {
            /*
             * 测速
             */
            case MSG_PING_FAIL:
            case MSG_PING_SUCCESS:
                // Passes the ping result text to the main thread in msg.obj and marks the speed
                // test as finished.
                Message msg = Message.obtain(mHandler, msgid);
                msg.obj = param;
                mHandler.sendMessage(msg);

                mSpeedCalcRunning = false;
                break;

            case 14:
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_PARAMETER_NOT_SUPPORT_BY_HARDWARE_ERROR");
                break;
            case 13:
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_SAMPLE_RATE_NOT_SUPPORT_ERROR");
                break;
            case 15:
                Log.i(TAG, "test: in handleMessage, MSG_NEW_AUDIORECORD_INSTANCE_ERROR");
                break;
            case 16:
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_START_RECORDING_ERROR");
                break;
            // Event logged as the audio record error: shows a toast, then closes the page and
            // returns to the uni page after 3 seconds.
            case 12:
                showToast("无法开启；录音，可能没有相关的权限");
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_RECORD_ERROR");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //关闭当前页面
                        finish();
                        //切换回主页
                        App.unimp.showUniMP();
                    }
                }, 3000);
                break;
            // Event logged as the preview start error: if a permission is missing, requests the
            // set with code 1003, and onRequestPermissionsResult then calls startAV.
            case 7:
                Log.i(TAG, "test: in handleMessage, MSG_START_PREVIEW_ERROR");
                showToast("无法打开相机，可能没有相关的权限或者自定义分辨率不支持");
                String[] permissionsArrays =  {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (!PermissionUtils.checkPermissionsGroup(LiveStreamingActivity.this, permissionsArrays)) {
                    PermissionUtils.requestPermissions(LiveStreamingActivity.this, permissionsArrays, 1003);
                    return;
                }
                break;
            case 23:
                Log.i(TAG, "test: MSG_START_PREVIEW_FINISHED");
                break;

            //在startLiveStreaming成功后执行
            case 24:
                // Start-finished event: marks streaming on and enables the start/stop button
                // again.
                Log.i(TAG, "test: MSG_START_LIVESTREAMING_FINISHED");
                showToast("直播开始");
                m_liveStreamingOn = true;
                startPauseResumeBtn.setClickable(true);
                break;

            case 28:
                Log.i(TAG, "test: in handleMessage: MSG_STOP_AUDIO_CAPTURE_FINISHED");
                break;

            case 26:
                Log.i(TAG, "test: in handleMessage: MSG_STOP_VIDEO_CAPTURE_FINISHED");
                break;

            //stopLiveStreaming执行后
            case 25:
                // Stop-finished event. It marks streaming off, enables the button and broadcasts
                // extra 1. After a network change it builds a new record path: tenant + class +
                // course + "_录制时间_" + a yyyyMMddHHmmss stamp + "liveId" + id + ".mp4".
                Log.i(TAG, "test: MSG_STOP_LIVESTREAMING_FINISHED");
                showToast("停止直播已完成");
                m_liveStreamingOn = false;
                startPauseResumeBtn.setClickable(true);
                mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished",1);
                sendBroadcast(mIntentLiveStreamingStopFinished);
                if (netChange.equals("netRestart")){
                    String id = (String) mData.get("id");
                    String className = (String) mData.get("className");
                    String courseName = (String) mData.get("courseName");
                    String tenantName = (String) mData.get("tenantName");
                    String recordPath = "/sdcard/111/"+tenantName+className+courseName+"_录制时间_"+new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + "liveId"+id+".mp4";
                    mLiveStreamingPara.setRecordPath(recordPath);
                    // On a worker thread it adds the new path to preferences, then asks
                    // timeHandler to run startAV on the main thread after 1000*2+500 = 2500 ms.
                    new Thread(){
                        @Override
                        public void run() {
                            handleLocalFileInfo();
                            timeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAV();
                                }
                            }, 1000*2+500);
                        }
                    }.start();

                }
                break;

            case 17:
                Log.i(TAG, "test: in handleMessage, MSG_QOS_TO_STOP_LIVESTREAMING");
                showToast("MSG_QOS_TO_STOP_LIVESTREAMING");
                break;

            //推流地址出错
            case 8:
                // Push-URL error event; after "netError" a later stop-finished does not restart,
                // though a network change still sets "netRestart".
                Log.i(TAG, "test: in handleMessage, MSG_RTMP_URL_ERROR");
                netChange = "netError";
                break;
            case 41:
                showToast("MSG_URL_FORMAT_NOT_RIGHT");
                break;


            case 9:
                showToast("MSG_URL_NOT_AUTH  直播地址不合法");
                break;

            //stopLiveStreaming如果出现异常就会回调
            case 4:
                if(m_liveStreamingOn){
                    showToast("MSG_STOP_LIVESTREAMING_ERROR  停止直播出错");
                }
                break;

            case 6:
                // Shows at most one toast per 10 s: errors at 0 s, 4 s and 11 s give toasts at 0 s
                // and 11 s. The audio case below works the same way with its own timestamp.
                if(m_liveStreamingOn && System.currentTimeMillis() - mLastVideoProcessErrorAlertTime >= 10000){
                    showToast("视频处理出错");
                    mLastVideoProcessErrorAlertTime = System.currentTimeMillis();
                }
                break;

            case 5:
                if(m_liveStreamingOn && System.currentTimeMillis() - mLastAudioProcessErrorAlertTime >= 10000) {
                    showToast("音频处理出错");
                    mLastAudioProcessErrorAlertTime = System.currentTimeMillis();
                }
                break;

            case 3:
                showToast("开始直播出错："+param);
                break;

            //网络状态统计消息
            case 35:
                // Copies the statistics into Bundle keys FR, VBR, ABR, TBR, networkLevel and
                // resolution, which the main-thread handler reads back. Resolution is a text like
                // "1280 x 720".
                Message statisticsMsg = Message.obtain(mHandler, 35);
                Statistics statistics = (Statistics)param;
                Bundle bundle = new Bundle();
                bundle.putInt("FR", statistics.videoEncodeFrameRate);

                bundle.putInt("VBR", statistics.videoRealSendBitRate);
                bundle.putInt("ABR", statistics.audioRealSendBitRate);
                bundle.putInt("TBR", statistics.totalRealSendBitRate);

                bundle.putInt("networkLevel", statistics.networkLevel);
                bundle.putString("resolution",statistics.videoEncodeWidth+" x "+statistics.videoEncodeHeight);
                statisticsMsg.setData(bundle);
                if (mHandler != null) {
                    mHandler.sendMessage(statisticsMsg);
                }
                break;
            //网络状态差时回调
            case 36:
                showToast("MSG_BAD_NETWORK_DETECT");
                break;

            //开启闪光灯时，如果机型不支持会回调
            case 34:
                showToast("不支持闪光灯");
                break;

            //相机切换成功
            case 30:
                showToast("相机切换成功");
                break;
            //截屏完成，保存截图
            case 37:
                // Screenshot event after enableScreenShot; param carries the captured Bitmap.
                getScreenShotByteBuffer((Bitmap) param);
                break;

            default:
                break;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the fixed screenshot path, replacing the previous
     * file; the stream is closed in finally even when the write fails.
     */
    public void getScreenShotByteBuffer(Bitmap picBitmap) {
        FileOutputStream out = null;
        try {
            String filepath = mScreenShotFilePath + mScreenShotFileName;
            out = new FileOutputStream(filepath);
            picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            showToast("截图已保存到SD下的test.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //手机端放大缩小
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down asks the camera to focus, a touch up hides the filter and config panels,
        // and a two-finger move zooms. Returning true consumes every touch event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setCameraFocus();
                }
                break;

            case MotionEvent.ACTION_UP:
                // 手指离开屏幕时隐藏滤镜和配置面板
                if (filterLayout != null){
                    filterLayout.setVisibility(View.GONE);
                }
                if (configLayout != null){
                    configLayout.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // 当有两个手指按在屏幕上时，计算两指之间的距离
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    mCurrentDistance = (float) Math.sqrt(x * x + y * y);

                    // The first two-finger move only stores the baseline. The baseline is not
                    // reset when the fingers lift, so the next pinch is measured against the last
                    // stored distance.
                    if (mLastDistance < 0) {
                        mLastDistance = mCurrentDistance;
                        break;
                    }
                    if (null != mLSMediaCapture) {
                        mMaxZoomValue = mLSMediaCapture.getCameraMaxZoomValue();
                        mCurrentZoomValue = mLSMediaCapture.getCameraZoomValue();
                    }

                    // Distance changes of 5 px or less are ignored. Beyond that, zoom moves in
                    // steps of 2 within the camera limit: with max 30 and current 29, spreading
                    // gives min(31, 30) = 30.
                    if (mCurrentDistance - mLastDistance > 5) {
                        // 如果两指距离增大超过5, 说明在放大
                        // 放大的时候要注意不要超过最大支持的缩放值
                        mCurrentZoomValue = mCurrentZoomValue + 2 > mMaxZoomValue ? mMaxZoomValue : mCurrentZoomValue + 2;

                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.setCameraZoomPara(mCurrentZoomValue);
                        }
                        mLastDistance = mCurrentDistance;
                    } else if (mLastDistance - mCurrentDistance > 5) {
                        // 如果两指距离减小超过5, 说明在缩小
                        // 缩小的时候要注意不要小于0
                        mCurrentZoomValue = mCurrentZoomValue - 2 < 0 ? 0 : mCurrentZoomValue - 2;

                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.setCameraZoomPara(mCurrentZoomValue);
                        }
                        mLastDistance = mCurrentDistance;
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the flag set just after is still in place
        // when the later onPause runs.
        super.onBackPressed();
        //切换回主页
        App.unimp.showUniMP();
        m_tryToStopLivestreaming = true;
    }
    //控制显示哪一个filter
    private View filterLayout;

    /**
     * Reached through message 888 once the startSuccess response arrives. Missing permissions are
     * requested with code 1003, and onRequestPermissionsResult then calls startAV. Otherwise it
     * starts startAV on mThread, as the start button does.
     */
    private void startNetEasyLive(){
        String[] permissionsArrays =  {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionUtils.checkPermissionsGroup(LiveStreamingActivity.this, permissionsArrays)) {
            PermissionUtils.requestPermissions(LiveStreamingActivity.this, permissionsArrays, 1003);
            return;
        }else {
            if(mThread != null) {
                showToast("正在开启直播，请稍后。。。");
                return;
            }
            showToast("初始化中...");
            mThread = new Thread(){
                @Override
                public void run(){
                    if (!startAV()){
                        showToast("直播开启失败，请仔细检查推流地址, 正在退出当前界面。。。");
                        //关闭当前页面
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                //切换回主页
                                App.unimp.showUniMP();
                            }
                        }, 5000L);

                    }
                    mThread = null;
                }
            };
            mThread.start();
        }
    }
    /**
     * Bearer token read from the "User" preferences and sent in the blade-auth header of every
     * request.
     */
    private String token;
    private SharedPreferences sp;
    /**
     * Map from the uni side. The code reads id, className, courseName, tenantName, addressName,
     * latitude and longitude as Strings.
     */
    private Map mData;

    private void stopNetEasyLive(){
        //关闭当前页面
        finish();
        //切换回主页
        App.unimp.showUniMP();
    }

    /**
     * One client is shared by the four backend calls; their callbacks run on its background
     * threads.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Asks the startSuccess endpoint about this live id. On code "200" and success it stores
     * countDown and countStu and closes the page if countDown is 0 or less. Otherwise it fetches
     * the head count, builds courseTime, records the file entry, starts the one-second timer and
     * posts 888 so the stream starts on the main thread. A failed request is ignored, and the page
     * stays in preview.
     */
    private void initTimerCode(){
        String id = (String) mData.get("id");
        Request request = new Request.Builder()
                .url("https://live-service.example/api/blade-app/videotape/startSuccess?liveId="+id)
                .addHeader("blade-auth","bearer "+token)
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                Log.i("onResponse","onResponse"+"    event="+res);
                com.alibaba.fastjson.JSONObject resObj = com.alibaba.fastjson.JSONObject.parseObject(res);
                try {
                    // The code is compared as text, so a numeric 200 and a string "200" both
                    // match.
                    String code = resObj.get("code").toString();
                    if("200".equals(code)){
                        com.alibaba.fastjson.JSONObject jsonObj = (com.alibaba.fastjson.JSONObject) resObj.get("data");
                        boolean success = (boolean) resObj.get("success");
                        if(success){
                            avTime = jsonObj.getIntValue("countDown");
                            countStu = jsonObj.getIntValue("countStu");
                            if (avTime <= 0){
                                finish();
                                App.unimp.showUniMP();
                                return;
                            }
                            if (jsonObj.getString("lecturerName") != null){
                                lectureName = jsonObj.getString("lecturerName");
                            }
                            getPersonNum();
                            // Joins day, type, start and end as day+type+":"+start+"-"+end; for
                            // example "Mon", "AM", "08:00" and "09:30" give "MonAM:08:00-09:30".
                            courseTime = jsonObj.getString("courseDay")+jsonObj.getString("courseType")+":"+jsonObj.getString("courseStartTime")+"-"+jsonObj.getString("courseEndTime");
                            handleLocalFileInfo();

                            // The first tick comes 1000 ms after scheduling, then one every 1000
                            // ms, so second counts elapsed seconds.
                            timer.schedule(task,1000,1000);
                            Message startLive = new Message();
                            startLive.what = 888;
                            timeHandler.sendMessage(startLive);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Parsed preference object, kept in a field so handleEndSuccessFile's asynchronous callback
     * can write the modified object back.
     */
    private JSONObject fileInfo;

    /**
     * The stored form is {"data":[{"liveId","count","netError":0,"filePath":[...],"endTime"}]}.
     * With nothing stored it creates that structure with one entry; otherwise it adds one to count
     * and appends the current record path on matching entries, or appends a new entry. endTime is
     * the current time plus avTime seconds, for example one hour ahead for 3600, and is set only
     * when an entry is created.
     */
    private void handleLocalFileInfo(){
        String dataStr = sp.getString("NETEASYFILE","");
        String filePath = mLiveStreamingPara.getRecordPath();
        String id = (String) mData.get("id");
        boolean findData = false;
        Calendar nowTime= Calendar.getInstance();
        nowTime.add(Calendar.SECOND,avTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime=simpleDateFormat.format(nowTime.getTime());
        // getString was given "" as default, so an empty value means nothing has been stored yet.
        if (dataStr == null || dataStr.equals("")){
            JSONArray filePathArray = new JSONArray();
            filePathArray.put(filePath);
            JSONObject object = new JSONObject();
            try {
                object.put("liveId",id);
                object.put("count",1);
                object.put("netError",0);
                object.put("filePath",filePathArray);
                object.put("endTime",endTime);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            JSONArray array = new JSONArray();
            array.put(object);
            JSONObject store = new JSONObject();
            try {
                store.put("data",array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("NETEASYFILE",String.valueOf(store));
            edit.apply();
            Log.d("fileInfo",String.valueOf(store));
        }else {
            try {
                fileInfo = new JSONObject(dataStr);
                JSONArray array = fileInfo.getJSONArray("data");
                for (int i = 0; i < array.length(); i++){
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    String liveId = jsonObject.getString("liveId");
                    if (liveId.equals(id)){
                        int count = jsonObject.getInt("count");
                        jsonObject.put("count",count +1);
                        JSONArray filePathArray = jsonObject.getJSONArray("filePath");
                        filePathArray.put(filePath);
                        findData = true;
                    }
                }
                if (!findData){
                    JSONArray filePathArray = new JSONArray();
                    filePathArray.put(filePath);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("liveId",id);
                        object.put("count",1);
                        object.put("netError",0);
                        object.put("filePath",filePathArray);
                        object.put("endTime",endTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("NETEASYFILE",String.valueOf(fileInfo));
                edit.apply();
                Log.d("fileInfo",String.valueOf(fileInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs on the Timer thread. Each tick raises second and posts 1 when it equals avTime, else 4.
     * With avTime 3600, ticks 1–3599 redraw the watermark and tick 3600 ends the session. Battery
     * under 20 percent sends alarm type "1" and low storage sends type "2".
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            second++;
            Message msg = new Message();
            if (second == avTime){
                msg.what = 1;
            }else {
                msg.what = 4;
            }
            timeHandler.sendMessage(msg);
            // alarmInterval and headCountInterval count timer ticks, i.e. seconds. Battery and storage
            // are checked every 300 s, and the head count is refreshed every 60 s.
            if (second % alarmInterval == 0){
                int batteryLevel = getBatteryLevel();
                boolean freeSpace = checkSize(getFreeSpace());
                if (batteryLevel < 20){
                    pushAlarmMsg("1");
                }
                if (!freeSpace){
                    pushAlarmMsg("2");
                }
            }
            if (second % headCountInterval == 0){
                getPersonNum();
            }

        }

    };
    /**
     * Course schedule text set from the start response and written into the watermark by
     * getPersonNum.
     */
    private String courseTime = "";
    /**
     * Created during field initialization on the main thread, so its messages run there. 1 ends
     * the session, 2 and 4 redraw the watermark, 888 starts streaming.
     */
    Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (msg.what == 1){
                Log.d("timerStop", String.valueOf(second));
                handleEndSuccessFile();
            }
            if (msg.what == 2){
                addWaterMark();
            }
            if (msg.what == 4){
                addWaterMark();
            }
            if (msg.what == 888){
                startNetEasyLive();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Finds this live id's entry, keeping the last match's count and index, and reports the count
     * to the endSuccess endpoint. On success the callback removes that entry and saves fileInfo.
     * The page closes right away without waiting for the response. With nothing stored, parsing
     * fails and the request is still sent with count=0.
     */
    private void handleEndSuccessFile(){
        String id = (String) mData.get("id");
        String dataStr = sp.getString("NETEASYFILE","");
        JSONArray array = null;
        int count = 0;
        int index = 0;
        try {
            fileInfo = new JSONObject(dataStr);
            array = fileInfo.getJSONArray("data");
            for (int i = 0; i < array.length(); i++){
                JSONObject jsonObject = (JSONObject) array.get(i);
                String liveId = jsonObject.getString("liveId");
                if (liveId.equals(id)){
                    count = jsonObject.getInt("count");
                    index = i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied into final locals because the anonymous callback below can capture only
        // effectively final variables.
        int finalIndex = index;
        JSONArray finalArray = array;
        Request request = new Request.Builder()
                .url("https://live-service.example/api/blade-app/videotape/endSuccess?liveId="+id+"&count="+count)
                .addHeader("blade-auth","bearer "+token)
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                Log.i("onResponse","onResponse"+"    event="+res);
                com.alibaba.fastjson.JSONObject resObj = com.alibaba.fastjson.JSONObject.parseObject(res);
                try {
                    String code = resObj.get("code").toString();
                    if("200".equals(code)){
                        com.alibaba.fastjson.JSONObject jsonObj = (com.alibaba.fastjson.JSONObject) resObj.get("data");
                        boolean success = (boolean) resObj.get("success");
                        if(success){
                            // JSONArray.remove(int) requires API level 19 or later.
                            finalArray.remove(finalIndex);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("NETEASYFILE",String.valueOf(fileInfo));
                            Log.d("fileInfo",String.valueOf(fileInfo));
                            edit.apply();

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        stopNetEasyLive();
    }
    /**
     * Fetches the sign-in count for the live id. On success it rebuilds waterStr and posts 2 so
     * the watermark is redrawn on the main thread. The expected and actual counts share one line,
     * as do latitude and longitude, because no comma separates them.
     */
    private void getPersonNum(){
        String id = (String) mData.get("id");
        Request request = new Request.Builder()
                .url("https://live-service.example/api/blade-app/videotape/getSignCount?liveId="+id)
                .addHeader("blade-auth","bearer "+token)
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                Log.i("onResponse","onResponse"+"    event="+res);
                com.alibaba.fastjson.JSONObject resObj = com.alibaba.fastjson.JSONObject.parseObject(res);
                try {
                    String code = resObj.get("code").toString();
                    if("200".equals(code)){
                        boolean success = (boolean) resObj.get("success");
                        if(success){
                            // The cast requires data to be parsed as an Integer; any other type
                            // throws inside the try and the watermark keeps its old text.
                            personNum = (int) resObj.get("data");

                            String className = (String)mData.get("className");
                            String courseName = (String)mData.get("courseName");
                            String tenantName = (String)mData.get("tenantName");
                            String addressName = (String)mData.get("addressName");
                            String latitude = (String)mData.get("latitude");
                            String longitude = (String)mData.get("longitude");
                            waterStr = "机构："+tenantName+",班级："+className+",课程名字："+courseName+",开课时间："+courseTime+",讲师："+lectureName+",应到："+countStu
                                    +"实到："+personNum+",上课地点："+addressName+",纬度："+latitude+"经度："+longitude;
                            Message msg = new Message();
                            msg.what = 2;
                            timeHandler.sendMessage(msg);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reports an alarm for the live id; the TimerTask uses type "1" for low battery and "2" for
     * low storage. Apart from parsing, the response is not acted on.
     */
    private void pushAlarmMsg(String alarmType){
        String id = (String) mData.get("id");
        Request request = new Request.Builder()
                .url("https://live-service.example/api/blade-app/videotape/pushAlarmMsg?liveId="+id+"&type="+alarmType)
                .addHeader("blade-auth","bearer "+token)
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                Log.i("onResponse","onResponse"+"    event="+res);
                com.alibaba.fastjson.JSONObject resObj = com.alibaba.fastjson.JSONObject.parseObject(res);
                try {
                    String code = resObj.get("code").toString();
                    if("200".equals(code)){
                        boolean success = (boolean) resObj.get("success");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirming finishes the activity and shows the uni page, so streaming and preview teardown
     * happen in onDestroy; cancelling only closes the dialog.
     */
    private void confirmBackDialog(){
        String[] dialogs = {"确定","取消"};
        AlertDialog.Builder stopConfirm = new AlertDialog.Builder(this);
        stopConfirm.setTitle("确定结束直播吗？");
        stopConfirm.setPositiveButton(dialogs[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                //切换回主页
                App.unimp.showUniMP();
            }
        });
        stopConfirm.setNegativeButton(dialogs[1],new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        stopConfirm.create().show();

    }
    /**
     * Reads the formatted free-space text: GB counts as enough and KB as too little. An MB value
     * is enough when it is at least 500, so "420 MB" splits to "420 " and returns false. Other
     * text, including "sdcard unable!", returns true.
     */
    private boolean checkSize(String currentSize){
        if (currentSize.contains("GB")){
            return true;
        }else if (currentSize.contains("KB")){
            return false;
        }else if (currentSize.contains("MB")){
            String[] split = currentSize.split("MB");
            if (split.length>0){
                float i = Float.parseFloat(split[0].trim());
                if (i < 500){
                    return false;
                }
            }
            return true;
        }
        return true;
    }
    /**
     * Returns the capacity percentage on API 21 and up; below that it returns 100, so no battery
     * alarm is sent.
     */
    private int getBatteryLevel() {
        BatteryManager mBatteryManager = (BatteryManager)getSystemService(Context.BATTERY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int currentLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Log.d("currentLevel", String.valueOf(currentLevel));
            return currentLevel;
        }
        return 100;
    }
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * Multiplies block size by available blocks on the primary external storage and formats the
     * bytes into a unit string for checkSize. When storage isn't mounted, it returns a text that
     * checkSize treats as enough.
     */
    public String getFreeSpace(){
        String freeSize;
        if (!isSDCardEnable()) {
            return "sdcard unable!";
        }
        //取得sdcard文件路径
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
          freeSize =Formatter.formatFileSize(this, blockSize* availableBlocks);
        Log.d("freeSize", freeSize);
        return freeSize;
    }

    /**
     * Handles "AudioMix" broadcasts: AudioMixMSG 1 starts the named file, 2 resumes, 3 pauses and
     * 4 stops; other values do nothing.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int msg = intent.getIntExtra("AudioMixMSG", 0);
            // The path is always built under mMP3AppFileDirectory from the AudioMixFilePathMSG
            // extra, before the switch, so it changes even for the resume, pause and stop
            // messages.
            mMixAudioFilePath = mMP3AppFileDirectory.toString() + "/" + intent.getStringExtra("AudioMixFilePathMSG");
            switch (msg) {
                case 1:
                    if (mMixAudioFilePath.isEmpty()) {
                        return;
                    }
                    // Rejects a name whose canonical path resolves outside the copied-audio
                    // folder, such as one containing "../".
                    if (!isInMixAudioDirectory(mMixAudioFilePath)) {
                        return;
                    }
                    if (mLSMediaCapture != null) {
                        mLSMediaCapture.startPlayMusic(mMixAudioFilePath,false);
                    }

                    break;

                case 2:
                    if (mLSMediaCapture != null) {
                        mLSMediaCapture.resumePlayMusic();
                    }
                    break;

                case 3:
                    if (mLSMediaCapture != null) {
                        mLSMediaCapture.pausePlayMusic();
                    }
                    break;

                case 4:
                    if (mLSMediaCapture != null) {
                        mLSMediaCapture.stopPlayMusic();
                    }
                    break;
            }
        }

    }

    /**
     * Compares canonical paths and appends the separator to the base, so a sibling like
     * "/a/filesX/s.mp3" does not match base "/a/files". An IOException while resolving counts as
     * outside.
     */
    private boolean isInMixAudioDirectory(String path) {
        try {
            String base = mMP3AppFileDirectory.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scales an AudioMixVolumeMSG of 0–10 to the music stream's range using integer division: with
     * max 15, level 7 gives 15*7/10 = 10. A missing extra gives 0, which mutes the stream.
     */
    public class audioMixVolumeMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int volume = intent.getIntExtra("AudioMixVolumeMSG", 0);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = maxVolume * volume / 10;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        }

    }

    //针对android 6.0之后申请权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request 1003 comes from startNetEasyLive or the preview-error event; startAV runs on the
        // main thread whatever grantResults holds.
        switch (requestCode) {
            case 1003:
                //权限申请后，重新开启推流
                startAV();
                break;
            default:
                break;
        }
    }
}

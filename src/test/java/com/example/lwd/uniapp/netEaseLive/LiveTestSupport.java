/*
 * Before each test this starts the app, writes a data file of three classes whose times are
 * relative to now, and serves it with LiveServiceStandIn. After each test it closes every page
 * opened through startLive and stops the server. startLive builds LiveStreamingActivity from
 * goLiveIntent and adds the controller to pages, which is how teardown finds it. streamingPage
 * adds the permissions and a wait until class 7003 streams. The remaining helpers read the
 * activity's private fields and the NETEASYFILE shared preferences that hold the live bookkeeping.
 */
package com.example.lwd.uniapp.netEaseLive;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.example.lwd.uniapp.AppTestSupport;
import com.example.lwd.uniapp.MainActivity;
import com.netease.LSMediaCapture.lsMediaCapture;

import example.liveservice.LiveServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/** The mini program opened, the live class server stand-in running, and a "go live" intent. */
public abstract class LiveTestSupport extends AppTestSupport {
    /**
     * The five permissions that grantLivePermissions grants together.
     */
    protected static final String[] LIVE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * A fresh folder per test holds the data file and the recording, so neither carries over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected DCUniMPSDK.UniMP uniMP;
    protected LiveServiceStandIn server;
    protected File recordFile;
    /**
     * Controllers opened by startLive, in start order, for teardown.
     */
    private final List<ActivityController<LiveStreamingActivity>> pages = new ArrayList<>();

    @Before
    public void startAppAndServer() throws Exception {
        // The mini program returned here is the one whose log the tests check for "show".
        uniMP = startApp(true);
        // class 7001 ends in 3 s, class 7002 has ended, class 7003 runs for an hour
        LocalDateTime now = LocalDateTime.now();
        File data = folder.newFile("live-classes.tsv");
        // The times are fixed at setup; ending 3 s from now lets 7001 end within the session
        // test's 10 s waits.
        Files.write(data.toPath(), (liveClass("7001\t45\t38\t王老师", now.minusHours(1), now.plusSeconds(3))
                + liveClass("7002\t30\t0\t李老师", now.minusHours(2), now.minusHours(1))
                + liveClass("7003\t30\t12\t张老师", now, now.plusHours(1))).getBytes(StandardCharsets.UTF_8));
        server = new LiveServiceStandIn(data.toPath());
        // The port and the keystore path come from system properties.
        server.start(Integer.getInteger("live.service.port"), System.getProperty("live.service.keystore"), "changeit");
        // The file is not created here; goLiveIntent passes its path as recordPath.
        recordFile = new File(folder.getRoot(), "class.mp4");
    }

    /** A row of the server's data file; the class's day is the day it ends. */
    private static String liveClass(String row, LocalDateTime start, LocalDateTime end) {
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        // Tab-separated: the given columns, the end date, "上午", the start and the end time. At
        // 00:20, 7001 runs from 23:20:00 the day before to 00:20:03 with today's date.
        return row + "\t" + end.toLocalDate() + "\t上午\t" + start.format(time) + "\t" + end.format(time) + "\n";
    }

    /** Closes the pages once their server calls are answered, so nothing of theirs runs into the next test. */
    @After
    public void closeLivePagesAndStopServer() throws Exception {
        // Waits until each page's OkHttp calls have finished, then runs pending looper tasks
        // before destroying the page.
        for (ActivityController<LiveStreamingActivity> page : pages) {
            OkHttpClient client = field(page.get(), "client");
            waitFor(() -> client.dispatcher().runningCallsCount() == 0, 10000);
            idle(Duration.ZERO);
            // Skips pages a test has already destroyed itself.
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
        server.stop();
    }

    /** The intent MyMessageReceiver builds for a "go live" push. */
    protected Intent goLiveIntent(String liveId) {
        MainActivity.PublishParam param = new MainActivity.PublishParam();
        // The push URL ends with the live id, and the recording goes to the temp recordFile.
        param.pushUrl = "rtmp://push.live-service.example/live/" + liveId;
        param.recordPath = recordFile.getPath();
        JSONObject uniData = new JSONObject();
        uniData.put("id", liveId);
        uniData.put("liveId", liveId);
        // The tenant, class and course names are what the new recording's name is built from in
        // LiveEventsTest.
        uniData.put("className", "三年二班");
        uniData.put("courseName", "数学");
        uniData.put("tenantName", "实验小学");
        uniData.put("addressName", "教学楼101");
        uniData.put("latitude", "39.9");
        uniData.put("longitude", "116.4");
        return new Intent(app, LiveStreamingActivity.class).putExtra("data", param).putExtra("uniData", uniData);
    }

    protected ActivityController<LiveStreamingActivity> startLive(String liveId) {
        // setup() takes the activity through create, start, resume and visible before returning.
        ActivityController<LiveStreamingActivity> page = Robolectric.buildActivity(LiveStreamingActivity.class, goLiveIntent(liveId)).setup();
        pages.add(page);
        return page;
    }

    /** Class 7003 streaming, with every permission the live page asks for. */
    protected ActivityController<LiveStreamingActivity> streamingPage() {
        grantLivePermissions();
        ActivityController<LiveStreamingActivity> page = startLive("7003");
        // The capture field stays null until the activity creates it, hence the null check inside
        // the wait.
        waitFor(() -> capture(page.get()) != null && capture(page.get()).streaming, 10000);
        return page;
    }

    protected LiveStreamingActivity streamingActivity() {
        return streamingPage().get();
    }

    protected static lsMediaCapture capture(LiveStreamingActivity activity) {
        return field(activity, "mLSMediaCapture");
    }

    protected String bookkeeping() {
        // Mode 0 is MODE_PRIVATE; with nothing stored the result is "", which several tests
        // assert.
        return app.getSharedPreferences("NETEASYFILE", 0).getString("NETEASYFILE", "");
    }

    protected void grantLivePermissions() {
        shadowOf(app).grantPermissions(LIVE_PERMISSIONS);
    }
}

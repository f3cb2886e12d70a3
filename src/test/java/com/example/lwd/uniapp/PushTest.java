/*
 * Each test opens the mini program with permissions granted, then delivers a push intent straight
 * to the single manifest receiver that matches its action. It then reads what the app forwarded
 * from the mini program's call log. The isJump field in extraMap picks the outcome: a message-page
 * event, a roll-call event, a full-screen alert after video is closed, or a live start gated on
 * the distance from the class site.
 */
package com.example.lwd.uniapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.example.lwd.uniapp.netEaseLive.LiveStreamingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {
    private DCUniMPSDK.UniMP uniMP;

    @Before
    public void openMiniProgram() {
        uniMP = startApp(true);
        // Clears the calls made during start-up, so each test's log holds only what its own pushes
        // caused.
        uniMP.log.clear();
        // Drains the activities started during start-up, so getNextStartedActivity later returns
        // only what a push starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start-up asked for
        }
    }

    /** Delivers the push service's broadcast as Android does to a manifest receiver: a new instance each time. */
    private void push(String action, String title, String summary, String extraMap) throws Exception {
        // setPackage limits the query to this app, and the assertion requires exactly one receiver
        // for the action.
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", extraMap);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        // A fresh instance per delivery means no receiver state survives between pushes; the main
        // looper is then idled so work posted with no delay runs before the checks.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, intent);
        idle(Duration.ZERO);
    }

    /**
     * Parses the JSON tail of the first logged line "event <name> <json>", and fails with the
     * whole log if that event was never sent.
     */
    private JSONObject event(String name) {
        for (String line : uniMP.log) {
            if (line.startsWith("event " + name + " ")) {
                return JSONObject.parseObject(line.substring(("event " + name + " ").length()));
            }
        }
        throw new AssertionError(name + " not sent: " + uniMP.log);
    }

    @Test
    public void messagePushesAndTappedNotificationsOpenTheMessagePage() throws Exception {
        // A received isJump 2 push first shows the mini program, then sends the message page the
        // title, summary, isJump, an empty path and the raw extraMap as map.
        String extra = "{\"isJump\":\"2\",\"noticeId\":\"n1\"}";
        push(MessageReceiver.ACTION_RECEIVE, "通知", "明天放假", extra);
        assertEquals("show", uniMP.log.get(0));
        JSONObject message = event("goToMessagePageOfUni");
        assertEquals("通知", message.getString("title"));
        assertEquals("明天放假", message.getString("summary"));
        assertEquals("2", message.getString("isJump"));
        assertEquals("", message.getString("path"));
        assertEquals(extra, message.getString("map"));

        uniMP.log.clear();
        // A tapped notification takes its path from extraMap.
        push(MessageReceiver.ACTION_OPENED, "点名", "请签到", "{\"isJump\":\"6\",\"path\":\"pages/roll\"}");
        assertEquals("pages/roll", event("goToMessagePageOfUni").getString("path"));

        uniMP.log.clear();
        push(MessageReceiver.ACTION_OPENED, "通知", "无附加内容", "");
        assertEquals("", event("goToMessagePageOfUni").getString("map"));
        uniMP.log.clear();
        push(MessageReceiver.ACTION_RECEIVE, "通知", "没有类型", "{\"noticeId\":\"n2\"}");
        assertTrue("a push with no isJump does nothing", uniMP.log.isEmpty());
    }

    @Test
    public void rollCallPushCarriesItsAlert() throws Exception {
        push(MessageReceiver.ACTION_RECEIVE, "连堂点名", "第二节", "{\"isJump\":\"10\",\"rollId\":\"r9\"}");
        JSONObject rollCall = event("toUniPushRollCallInfo");
        assertEquals("r9", rollCall.getString("rollId"));
        assertEquals("连堂点名", rollCall.getJSONObject("aps").getJSONObject("alert").getString("title"));
        assertEquals("第二节", rollCall.getJSONObject("aps").getJSONObject("alert").getString("body"));
    }

    @Test
    public void fullScreenAlertsCloseTheVideoThenPresentAfterTwoSeconds() throws Exception {
        // isJump 6 closes full-screen video at once and stores pointId, redisKey and videoType in
        // static fields of App. It stops playback at one second and presents the alert at two
        // seconds, using the push's isJump as the type.
        push(MessageReceiver.ACTION_RECEIVE, "视频点名", "请看视频", "{\"isJump\":\"6\",\"timeLimit\":\"30\",\"pointId\":\"p6\",\"redisKey\":\"k6\",\"videoType\":\"1\"}");
        assertEquals("event toUnicolseAllScreenVideo ", uniMP.log.get(0));
        assertEquals("p6", App.pushPointId);
        assertEquals("k6", App.pushRedisKey);
        assertEquals("1", App.videoType);
        idle(Duration.ofSeconds(1));
        assertEquals("event iosToUniStopPlayVideo ", uniMP.log.get(1));
        idle(Duration.ofSeconds(1));
        JSONObject alert = event("toUniPresentAlert");
        assertEquals("视频点名", alert.getString("title"));
        assertEquals("请看视频", alert.getString("content"));
        assertEquals("30", alert.getString("timeLimit"));
        assertEquals("6", alert.getString("type"));

        uniMP.log.clear();
        // isJump 8 presents its alert with timeLimit 0 whatever the push says, and logs only two
        // calls within two seconds, one fewer than isJump 6.
        push(MessageReceiver.ACTION_RECEIVE, "人脸点名", "请刷脸", "{\"isJump\":\"8\",\"timeLimit\":\"30\",\"pointId\":\"p8\",\"redisKey\":\"k8\",\"videoType\":\"2\"}");
        idle(Duration.ofSeconds(2));
        assertEquals(2, uniMP.log.size());
        assertEquals("0", event("toUniPresentAlert").getString("timeLimit"));
        assertEquals("8", event("toUniPresentAlert").getString("type"));
    }

    @Test
    public void pushesForAnotherUserAreDropped() throws Exception {
        // The stored user is u1 and the push names u2, so the push is dropped before anything is
        // logged.
        app.getSharedPreferences("USERINFO", 0).edit().putString("userId", "u1").commit();
        push(MessageReceiver.ACTION_RECEIVE, "通知", "给别人的", "{\"isJump\":\"2\",\"userId\":\"u2\"}");
        assertTrue(uniMP.log.isEmpty());
    }

    /**
     * A live-start push: isJump 4 with the stream address, the live id, the names that make up the
     * recording's file name, and the site's coordinates.
     */
    private static final String GO_LIVE = "{\"isJump\":\"4\",\"pushUrl\":\"rtmp://push.live-service.example/live/7003\",\"liveId\":\"7003\","
            + "\"className\":\"三年二班\",\"courseName\":\"数学\",\"tenantName\":\"实验小学\",\"latitude\":\"39.9087\",\"longitude\":\"116.3975\"}";

    /**
     * Feeds one network-provider location to the location manager and idles the main looper, so
     * the app's listener handles it.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle(Duration.ZERO);
    }

    @Test
    public void goLiveStartsTheLivePageOnlyAtTheClassSite() throws Exception {
        // The live page starts once a fix near the site arrives: about 200 m away is accepted,
        // about 2.4 km is refused.
        push(MessageReceiver.ACTION_RECEIVE, "开始上课", "数学", GO_LIVE);
        fix(39.9100, 116.3990); // about 200 m away
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveStreamingActivity.class.getName(), live.getComponent().getClassName());
        MainActivity.PublishParam param = (MainActivity.PublishParam) live.getSerializableExtra("data");
        assertEquals("rtmp://push.live-service.example/live/7003", param.pushUrl);
        // The recording path joins the tenant, class and course names, a 14-digit time and the
        // live id under /sdcard/111; uniData carries the live id as id.
        assertTrue(param.recordPath, param.recordPath.matches("/sdcard/111/实验小学三年二班数学_录制时间_\\d{14}liveId7003\\.mp4"));
        assertEquals("7003", ((java.util.Map<?, ?>) live.getSerializableExtra("uniData")).get("id"));

        // A tapped notification passes the same location check, and the far fix starts nothing and
        // shows a toast.
        push(MessageReceiver.ACTION_OPENED, "开始上课", "数学", GO_LIVE);
        fix(39.9300, 116.3975); // about 2.4 km away
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("当前位置不在开课地点，无法开启全程录像功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFixIsToldInAToast() throws Exception {
        // With both location permissions denied, no fix arrives, a failure toast appears and the
        // live page is not started.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        push(MessageReceiver.ACTION_RECEIVE, "开始上课", "数学", GO_LIVE);
        assertEquals("定位失败12", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}

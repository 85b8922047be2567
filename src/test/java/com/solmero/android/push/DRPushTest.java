package com.solmero.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.huawei.android.pushagent.PushReceiver;
import com.solmero.android.push.utils.RomUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.MineApi;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * Push as the app sets it up in DRApplication: the phone's ROM picks the push service, and a
 * message handed to the app's receivers and handlers as each push SDK would reaches the app's
 * IPushMessageHandler, with delivery and click counted on the statistics server.
 */
@RunWith(RobolectricTestRunner.class)
public class DRPushTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** Waits for the statistics server to get the report: action "1" received, "2" clicked. */
    private static void reported(String msgId, String action, String channel) {
        Waits.until(() -> MineApi.pushReports().stream().anyMatch(report -> msgId.equals(report.path("msgId").asText())
                && action.equals(report.path("action").asText()) && channel.equals(report.path("channel").asText())));
    }

    @After
    public void plainRom() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", new File("/system"));
        ReflectionHelpers.setStaticField(RomUtils.class, "romType", -1);
    }

    /** The phone's /system/build.prop, then push set up again with the app's own config. */
    private void startPushOn(String buildProp) throws Exception {
        File system = tmp.newFolder();
        Files.write(new File(system, "build.prop").toPath(), buildProp.getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", system);
        ReflectionHelpers.setStaticField(RomUtils.class, "romType", -1);
        DRPush.getInstance().init(DRPush.getInstance().getConfig());
    }

    /** The JSON the app's handler logged last (DRApplication logs every message it gets). */
    private JSONObject handledMessage() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("drpush");
        assertTrue("the app's handler got no message", !logs.isEmpty());
        return new JSONObject(logs.get(logs.size() - 1).msg.substring("message =".length()));
    }

    @Test
    public void theRomPicksThePushService() throws Exception {
        startPushOn("ro.miui.ui.version.name=V12\n");
        assertEquals("XIAOMI", DRPush.getInstance().getChannel());
        startPushOn("ro.build.version.emui=EmotionUI_10.0\n");
        assertEquals("HUAWEI", DRPush.getInstance().getChannel());
        startPushOn("ro.product.model=Pixel\n");
        assertEquals("UMENG", DRPush.getInstance().getChannel());
        // the app's Umeng keys reached the SDK through UMConfigure
        assertEquals("YOUR_UMENG_MESSAGE_SECRET", PushAgent.getInstance(app).getMessageSecret());
    }

    @Test
    public void xiaomiNotificationClickReachesTheAppAndIsCounted() throws Exception {
        startPushOn("ro.miui.ui.version.name=V12\n");
        MiPushMessage message = new MiPushMessage();
        Map<String, String> extra = new HashMap<>();
        extra.put("msgId", "mi-1");
        extra.put("page", "loans");
        extra.put("empty", "");
        message.setExtra(extra);
        message.setContent("hello");
        message.setNotified(true);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName()).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        Waits.until(() -> !ShadowLog.getLogsForTag("drpush").isEmpty());

        JSONObject json = handledMessage();
        assertEquals("mi-1", json.getString("msgId"));
        assertEquals("loans", json.getString("page"));
        assertEquals("hello", json.getString("custom"));
        assertTrue(!json.has("empty"));
        reported("mi-1", "2", "XIAOMI");
    }

    @Test
    public void huaweiTokenMessageAndClickReachTheApp() throws Exception {
        startPushOn("ro.build.version.emui=EmotionUI_10.0\n");
        app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName())
                .putExtra("device_token", "hw-token"));
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("msg_data", "{\"extra\":{\"msgId\":\"hw-1\",\"page\":\"repay\"}}".getBytes(StandardCharsets.UTF_8)));
        Waits.until(() -> !ShadowLog.getLogsForTag("drpush").isEmpty());
        assertEquals("hw-token", DRPush.getInstance().getRegistrationId(app));
        JSONObject json = handledMessage();
        assertEquals("hw-1", json.getString("msgId"));
        assertEquals("repay", json.getString("page"));
        reported("hw-1", "1", "HUAWEI");
        assertTrue(MineApi.pushReports().stream().anyMatch(report -> "hw-1".equals(report.path("msgId").asText())
                && "hw-token".equals(report.path("deviceToken").asText())));

        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).setPackage(app.getPackageName())
                .putExtra("event_type", PushReceiver.Event.NOTIFICATION_OPENED.name())
                .putExtra("pushMsg", "[{\"msgId\":\"hw-2\"},{\"page\":\"home\"}]"));
        Waits.until(() -> ShadowLog.getLogsForTag("drpush").size() == 2);
        json = handledMessage();
        assertEquals("hw-2", json.getString("msgId"));
        assertEquals("home", json.getString("page"));
        reported("hw-2", "2", "HUAWEI");
    }

    @Test
    public void umengNotificationClickReachesTheAppThenOpensIt() throws Exception {
        UMessage message = new UMessage(new JSONObject(
                "{\"display_type\":\"notification\",\"body\":{\"custom\":\"hello\"},\"extra\":{\"msgId\":\"um-1\",\"page\":\"loans\"}}"));
        message.clickOrDismiss = true;
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);

        JSONObject json = handledMessage();
        assertEquals("um-1", json.getString("msgId"));
        assertEquals("hello", json.getString("custom"));
        // the app's handler declines, so the SDK's default opens the app
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
        reported("um-1", "2", "UMENG");
    }

    @Test
    public void umengBigPictureMessageIsShownAndItsClickReachesTheApp() throws Exception {
        UMessage message = new UMessage(new JSONObject("{\"display_type\":\"custom\",\"body\":{\"custom\":\"offer\"},"
                + "\"extra\":{\"msgId\":\"um-2\",\"title\":\"New offer\",\"text\":\"Lower rates today\","
                + "\"imgUrl\":\"https://static.example/static/image/touzichenggongyebanner-690X260px.jpg\"}}"));
        ((UmengMessageHandler) PushAgent.getInstance(app).getMessageHandler()).dealWithCustomMessage(app, message);
        reported("um-2", "1", "UMENG");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Waits.until(() -> shadowOf(manager).getNotification("com.solmero.android.notify.bigpicture", 1000000001) != null);
        Notification notification = shadowOf(manager).getNotification("com.solmero.android.notify.bigpicture", 1000000001);
        assertEquals("New offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        notification.contentIntent.send();
        Waits.until(() -> !ShadowLog.getLogsForTag("drpush").isEmpty());
        JSONObject json = handledMessage();
        assertEquals("um-2", json.getString("msgId"));
        assertEquals("offer", json.getString("custom"));
        reported("um-2", "2", "UMENG");
    }
}

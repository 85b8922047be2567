package zendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import zendaria.modules.RCAttackMonitor;
import zendaria.modules.RCDeviceFingerprint;
import zendaria.modules.RCEnvMonitor;

import java.util.ArrayList;
import java.util.List;

import stubserver.RiskApi;
import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/** The risk SDK: its licence check in the app's start, then, behind it, what it does once started. */
@RunWith(RobolectricTestRunner.class)
public class RiskSdkTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    @Test
    public void theAppsStartRunsTheLicenceCheckToItsRefusal() {
        // DRApplication.onCreate has started the check; with no licence it downloads one, which the
        // server refuses, and the SDK does not run.
        int registrations = server.count("POST", "/valid/finger");
        Waits.until(() -> ShadowLog.getLogsForTag("zendaria").stream().anyMatch(log -> log.msg.contains("授权失败")));
        assertEquals(registrations, server.count("POST", "/valid/finger"));
    }

    @Test
    public void startedBehindTheLicenceItRegistersUploadsScansAndDispatchesTheRules() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> matched = new ArrayList<>();
        RCAPI.instance.callback = (id, description, conditions, results, details) -> {
            matched.add(id + " " + description);
            return 0;
        };
        RCConfig.getInstance().remaining = 1;
        int reports = RiskApi.reports().size();

        RiskManager.getInstance().init(context);

        // Under Robolectric the emulator check finds a risk; the server's rule for it asks for the exit dialog.
        Waits.until(() -> matched.contains("3 Emulator") && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(false, matched.contains("1 Rooted device"));
        JsonNode deviceInfo = RiskApi.reports().get(reports);
        assertTrue(deviceInfo.path("zendaria").path("header").path("userid").asText().length() > 0);
        assertEquals("model,os,network,operator,screen".split(",").length, deviceInfo.path("zendaria").path("content").size());
        assertEquals("1", RiskApi.reports().get(reports + 1).path("zendaria").path("content").path("m2").path("3").path("emulator").asText());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Emulator", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.until(() -> !exit.isShowing());
    }

    @Test
    public void aCallerQueriesTheModulesDirectly() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("no risk", new RCAttackMonitor(context).query("attack", "{}").optString("attack"));
        assertEquals("0", new RCEnvMonitor(context).query("root", "{}").optString("root"));
        assertTrue(new RCDeviceFingerprint(context).query("data", null).optString("data").length() > 0);
    }
}

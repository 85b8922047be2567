package com.solmero.android.fastlogin;

import static com.solmero.android.account.AccountScreens.open;
import static com.solmero.android.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.solmero.android.account.AccountScreens;
import com.solmero.android.account.login.LoginActivity;
import com.solmero.android.geetest.GtDialog;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.R;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.WelcomeActivity;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.ui.mine.SettingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * FL-1..3, USR-1: login with an SMS code (route drm-sdk://fastlogin.drm/login), the session kept
 * over a restart, and logout from the settings (route drm-sdk://fastlogin.drm/logout).
 */
@RunWith(RobolectricTestRunner.class)
public class FastLoginActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void setUp() {
        AccountScreens.loggedOut();
    }

    @Test
    public void smsLoginIsKeptOverARestartAndLogoutClearsIt() {
        String phone = "13855550001";
        server.registerUser(phone, "Passw0rd1");
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(com.solmero.android.account.R.id.tvSmsLogin).performClick();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("drm-sdk://fastlogin.drm/login", route.getDataString());
        FastLoginActivity fastLogin = open(route, FastLoginActivity.class);

        type(fastLogin.etCellphone, phone);
        fastLogin.btnSendCode.performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof GtDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog geetest = ShadowDialog.getLatestDialog();
        geetest.findViewById(android.R.id.button1).performClick();
        Waits.until(() -> server.lastSmsCode(phone) != null);
        type(fastLogin.etSmsCode, server.lastSmsCode(phone));
        fastLogin.btnFastLogin.performClick();
        Waits.until(fastLogin::isFinishing);

        String jwt = UserStatus.getToken();
        assertTrue(UserStatus.isReady());
        assertEquals(jwt, UserStorageUtils.getDefaultPreferences().getString("key_last_jwt_token", null));
        assertEquals(jwt, JWTPrefs.getToken());

        // A restart with the saved token: the welcome screen restores the session.
        UserStatus.setReady(false);
        UserStatus.setToken(null);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(UserStatus.isReady());
        assertEquals(jwt, UserStatus.getToken());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvLogout).performClick();
        Waits.until(() -> JWTPrefs.getToken() == null);
        assertFalse(UserStatus.isReady());
        assertNull(UserStatus.getToken());
        assertNull(UserStatus.getUser());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.solmero.android.account.login;

import static com.solmero.android.account.AccountScreens.latestToast;
import static com.solmero.android.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.solmero.android.account.AccountScreens;
import com.solmero.android.account.R;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * ACC-2: the server lets a login through only after the user proves it is them: a Geetest check,
 * an SMS code to the phone, then the same login again with both.
 */
@RunWith(RobolectricTestRunner.class)
public class ZzSrvTmpLoginSecurityTest {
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
    public void aLoginTheServerWantsVerifiedPassesGeetestAndTheSmsCode() {
        String phone = "13877770001";
        server.registerUser(phone, "Passw0rd1").verifyLogin = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.etAccount, phone);
        type(login.etPassword, "Passw0rd1");
        login.btnLogin.performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog security = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) security.findViewById(R.id.tvSecuritySummary)).getText().toString()
                .contains(phone.substring(0, 3) + "****" + phone.substring(7)));

        security.findViewById(R.id.btnSecurityCode).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != security && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Waits.until(() -> server.lastSmsCode(phone) != null);
        ((EditText) security.findViewById(R.id.etSecurityCode)).setText("000000");
        security.findViewById(R.id.btnSecurityConfirm).performClick();
        Waits.until(() -> latestToast() != null);
        assertTrue(security.isShowing());

        ((EditText) security.findViewById(R.id.etSecurityCode)).setText(server.lastSmsCode(phone));
        security.findViewById(R.id.btnSecurityConfirm).performClick();
        Waits.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserStatus.isReady());
    }
}

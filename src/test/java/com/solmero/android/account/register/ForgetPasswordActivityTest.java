package com.solmero.android.account.register;

import static com.solmero.android.account.AccountScreens.open;
import static com.solmero.android.account.AccountScreens.passResult;
import static com.solmero.android.account.AccountScreens.started;
import static com.solmero.android.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solmero.android.account.AccountScreens;
import com.solmero.android.account.R;
import com.solmero.android.account.login.LoginActivity;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * ACC-8, ACC-9: forgotten password from the login screen: phone and picture code, the SMS code,
 * a new password; the user is then logged in with it, and a later login takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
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
    public void resetPasswordThenLogInWithTheNewOne() {
        String phone = "13833330001";
        server.registerUser(phone, "OldPassw0rd");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgetPassword).performClick();
        Intent toForget = started(login);
        ForgetPasswordActivity forget = open(toForget, ForgetPasswordActivity.class);
        MyEditText etCaptcha = (MyEditText) forget.findViewById(R.id.etCaptcha);
        Waits.until(() -> etCaptcha.getVisibility() == View.VISIBLE);

        type((MyEditText) forget.findViewById(R.id.etAccount), phone);
        type(etCaptcha, server.lastImageCaptcha());
        forget.findViewById(R.id.btnNextStep).performClick();
        Intent toCaptcha = waitForStart(forget);
        CaptchaActivity captcha = open(toCaptcha, CaptchaActivity.class);
        type((MyEditText) captcha.findViewById(R.id.etCaptcha), server.lastSmsCode(phone));
        captcha.findViewById(R.id.btnNextStep).performClick();
        Intent toReset = waitForStart(captcha);
        ResetPasswordActivity reset = open(toReset, ResetPasswordActivity.class);
        type(reset.etPassword, "NewPassw0rd");
        reset.findViewById(R.id.btnSummit).performClick();
        Waits.until(reset::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(UserStatus.isReady());
        assertNotNull(UserStatus.getToken());
        passResult(reset, captcha, toReset);
        passResult(captcha, forget, toCaptcha);
        passResult(forget, login, toForget);
        assertTrue(login.isFinishing());

        // A later login takes the new password.
        AccountScreens.loggedOut();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type((MyEditText) again.findViewById(R.id.etAccount), phone);
        type((MyEditText) again.findViewById(R.id.etPassword), "NewPassw0rd");
        again.findViewById(R.id.btnLogin).performClick();
        Waits.until(again::isFinishing);
        assertTrue(UserStatus.isReady());
    }

    private static Intent waitForStart(Activity from) {
        Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from);
    }
}

package com.solmero.android.account.register;

import static com.solmero.android.account.AccountScreens.open;
import static com.solmero.android.account.AccountScreens.passResult;
import static com.solmero.android.account.AccountScreens.started;
import static com.solmero.android.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * ACC-5..7, ACC-10: sign-up from the login screen: phone on the secure keyboard and the picture
 * code, the SMS code, a password, then the new user is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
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
    public void signUpWithSmsCodeLogsTheNewUserIn() {
        String phone = "13822220001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        Intent toRegister = started(login);
        RegisterActivity register = open(toRegister, RegisterActivity.class);
        Waits.until(() -> findView(register, R.id.etCaptcha).getVisibility() == View.VISIBLE);

        // The phone field has the focus and pops the secure number keyboard; the user taps the digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(keyboard.getContentView().findViewById(R.id.btn1));
        for (char digit : phone.toCharArray()) {
            keyboard.getContentView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        MyEditText etAccount = findView(register, R.id.etAccount);
        assertEquals(phone, etAccount.getText().toString());
        // Delete takes back a wrong digit; Enter ends the field's input and closes the keyboard
        keyboard.getContentView().findViewWithTag("9").performClick();
        keyboard.getContentView().findViewById(R.id.btnDelete).performClick();
        assertEquals(phone, etAccount.getText().toString());
        keyboard.getContentView().findViewById(R.id.btnEnter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(keyboard.isShowing());
        // The register screen's banners came from the server.
        Waits.until(() -> ((ViewPager) register.findViewById(R.id.vpBanner)).getAdapter().getCount() > 0);

        type(findView(register, R.id.etCaptcha), server.lastImageCaptcha());
        register.findViewById(R.id.btnRegister).performClick();
        Intent toCaptcha = waitForStart(register);
        CaptchaActivity captcha = open(toCaptcha, CaptchaActivity.class);
        type(findView(captcha, R.id.etCaptcha), server.lastSmsCode(phone));
        captcha.findViewById(R.id.btnNextStep).performClick();
        Intent toPassword = waitForStart(captcha);
        CreatePasswordActivity createPassword = open(toPassword, CreatePasswordActivity.class);
        type(createPassword.etPassword, "Passw0rd1");
        createPassword.findViewById(R.id.btnSummit).performClick();
        Waits.until(createPassword::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(createPassword).getResultCode());
        assertTrue(UserStatus.isReady());
        assertNotNull(UserStatus.getToken());
        assertNotNull(UserStatus.getUser().getAid());
        // Each screen of the chain closes with RESULT_OK, down to the login screen.
        passResult(createPassword, captcha, toPassword);
        passResult(captcha, register, toCaptcha);
        passResult(register, login, toRegister);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void anAlreadyRegisteredPhoneIsOfferedTheLoginWithIt() {
        server.registerUser("13822220002", "Passw0rd1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Waits.until(() -> findView(register, R.id.etCaptcha).getVisibility() == View.VISIBLE);
        View btnRegister = register.findViewById(R.id.btnRegister);

        type(findView(register, R.id.etAccount), "2382222000");
        assertFalse(btnRegister.isEnabled());
        type(findView(register, R.id.etAccount), "13822220002");
        assertTrue(btnRegister.isEnabled());
        type(findView(register, R.id.etCaptcha), server.lastImageCaptcha());
        btnRegister.performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPositive).performClick();

        Intent toLogin = started(register);
        assertEquals("com.solmero.android.account.ACTION_LOGIN", toLogin.getAction());
        LoginActivity login = open(toLogin, LoginActivity.class);
        assertEquals("13822220002", ((MyEditText) login.findViewById(R.id.etAccount)).getText().toString());
        assertTrue(register.isFinishing());
    }

    private static Intent waitForStart(Activity from) {
        Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V findView(Activity activity, int id) {
        return (V) activity.findViewById(id);
    }
}

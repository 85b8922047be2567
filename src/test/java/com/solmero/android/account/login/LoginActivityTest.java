package com.solmero.android.account.login;

import static com.solmero.android.account.AccountScreens.follow;
import static com.solmero.android.account.AccountScreens.latestToast;
import static com.solmero.android.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solmero.android.account.AccountScreens;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.R;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.main.MainActivity;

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
 * ACC-1: a logged-out user taps a tab that needs login and logs in with phone and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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
    public void userCenterTabOpensLoginAndTheLoginReachesTheMainScreen() {
        server.registerUser("13811110001", "Passw0rd1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.radioBtnUserCenter).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        type(login.etAccount, "13811110001");
        type(login.etPassword, "Passw0rd1");
        login.btnLogin.performClick();
        Waits.until(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserStatus.isReady());
        assertNotNull(UserStatus.getToken());
        // MainActivity.onLogin got the event: it keeps the token and the phone.
        assertEquals(UserStatus.getToken(), JWTPrefs.getToken());
        assertEquals("13811110001", UserStatus.getUser().getPhone());
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersError() {
        server.registerUser("13811110002", "Passw0rd1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int logins = server.count("POST", "/api/v2/users/login");

        login.btnLogin.performClick();
        assertEquals(login.getString(com.solmero.android.account.R.string.drlogin_toast_empty_account), latestToast());
        type(login.etAccount, "13811110002");
        login.btnLogin.performClick();
        assertEquals(login.getString(com.solmero.android.account.R.string.drlogin_toast_empty_password), latestToast());
        assertEquals(logins, server.count("POST", "/api/v2/users/login"));

        type(login.etPassword, "wrong-password");
        login.btnLogin.performClick();
        Waits.until(() -> "The phone number or the password is wrong".equals(latestToast()));

        assertEquals(logins + 1, server.count("POST", "/api/v2/users/login"));
        assertFalse(login.isFinishing());
        assertFalse(UserStatus.isReady());
    }
}

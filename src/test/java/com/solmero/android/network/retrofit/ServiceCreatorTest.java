package com.solmero.android.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmero.android.account.Account;
import com.solmero.android.account.AccountScreens;
import com.solmero.android.account.R;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.main.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;
import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * NET-1, NET-2: how the app's requests report the server's errors, and what a session the server
 * no longer knows leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCreatorTest {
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
    public void anErrorEnvelopeBecomesAnApiErrorWithTheServersCodeAndText() {
        server.registerUser("13866660001", "Passw0rd1");
        AtomicReference<Throwable> error = new AtomicReference<>();

        Account.Register.getRequestHelper()
                .requestSmsCaptcha(RuntimeEnvironment.getApplication(), "13866660001", null, null, null, "any")
                .subscribe(entity -> { }, error::set);
        Waits.until(() -> error.get() != null);

        ApiError apiError = (ApiError) error.get();
        assertEquals(ApiError.ErrorType.NORMAL, apiError.getErrorType());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.drregister_config_error_code_already_register),
                apiError.getErrorCode());
        assertEquals(apiError.getContentWrapper().getErrors()[0], apiError.getMessage());
    }

    @Test
    public void aFailureBodyWithOnlyAMessageShowsTheServersMessage() {
        Response<Object> response = Response.error(403, ResponseBody.create(MediaType.parse("application/json"),
                "{\"errorMessage\":\"This card is frozen\"}"));
        ApiError apiError = new ApiError("pay", Result.response(response), null);
        assertEquals("This card is frozen (403)", apiError.getMessage());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsForcesANewLogin() {
        UserStatus.setReady(true);
        UserStatus.setToken("a-token-the-server-never-issued");
        JWTPrefs.saveToken("a-token-the-server-never-issued");
        NetworkFactory.addHeader("Authorization", "a-token-the-server-never-issued");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> !UserStatus.isReady());

        assertNull(UserStatus.getToken());
        assertNull(JWTPrefs.getToken());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.solmero.android.account.ACTION_LOGIN", login.getAction());
    }
}

package com.solmero.android.account.login;

import static com.solmero.android.account.AccountScreens.follow;
import static com.solmero.android.account.AccountScreens.latestToast;
import static com.solmero.android.account.AccountScreens.open;
import static com.solmero.android.account.AccountScreens.started;
import static com.solmero.android.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.solmero.android.account.AccountScreens;
import com.solmero.android.account.R;
import com.solmero.android.account.register.CaptchaActivity;
import com.solmero.android.account.register.CreatePasswordActivity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.welronix.bpo.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * ACC-3, ACC-4: sign-in with QQ, Weibo or WeChat. The sign-in services answer with an identity
 * (stand-ins for QQ and Weibo, WeChat's own SDK channel for WeChat); an identity no account has
 * yet is linked to an existing account or signs up a new one, and signs in directly afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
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
    public void qqIdentityIsLinkedToAnExistingAccountAndThenSignsInDirectly() {
        server.registerUser("13844440001", "Passw0rd1");
        Tencent.SIGNED_IN_OPEN_ID = "qq-open-id-44440001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.btnQQ.performClick();
        Waits.until(login::isFinishing);
        ThirdPartyBindActivity bind = follow(login, ThirdPartyBindActivity.class);
        bind.findViewById(R.id.btnBindAccount).performClick();
        LoginActivity bindLogin = follow(bind, LoginActivity.class);
        assertEquals(View.GONE, bindLogin.llThirdParty.getVisibility());
        type(bindLogin.etAccount, "13844440001");
        type(bindLogin.etPassword, "Passw0rd1");
        bindLogin.btnLogin.performClick();
        Waits.until(bindLogin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bindLogin).getResultCode());
        assertTrue(UserStatus.isReady());

        AccountScreens.loggedOut();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.btnQQ.performClick();
        Waits.until(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(UserStatus.isReady());
    }

    @Test
    public void weiboIdentitySignsUpANewAccountThenSignsInDirectly() {
        CreatePasswordActivity createPassword = weiboSignUpUpToThePassword("13844440002", "weibo-uid-44440002");
        type((MyEditText) createPassword.findViewById(R.id.etPassword), "Passw0rd1");
        createPassword.findViewById(R.id.btnSummit).performClick();
        Waits.until(createPassword::isFinishing);
        assertTrue(UserStatus.isReady());

        AccountScreens.loggedOut();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.btnWeibo.performClick();
        Waits.until(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void weiboIdentityIsStillBoundWhenTheFirstSignUpRequestFails() {
        CreatePasswordActivity createPassword = weiboSignUpUpToThePassword("13844440004", "weibo-uid-44440004");
        View btnSummit = createPassword.findViewById(R.id.btnSummit);
        type((MyEditText) createPassword.findViewById(R.id.etPassword), "Passw0rd1");
        // The first request meets a network error (nothing answers); the user taps again.
        System.setProperty(NetworkFactory.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            btnSummit.performClick();
            Waits.until(btnSummit::isEnabled);
            assertFalse(createPassword.isFinishing());
        } finally {
            TestServer.start();
        }
        btnSummit.performClick();
        Waits.until(createPassword::isFinishing);

        AccountScreens.loggedOut();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.btnWeibo.performClick();
        Waits.until(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void weChatAnswersThroughItsEntryActivity() {
        server.registerUser("13844440003", "Passw0rd1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No WeChat app on this device: WeChat's SDK says so.
        login.btnWeixin.performClick();
        assertEquals(login.getString(R.string.drlogin_thirdPartLoginWeixinNotInstall), latestToast());

        // WeChat answers an approved sign-in the way its SDK channel delivers it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-44440003";
        resp.state = "weixinLogin";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertTrue(entry.isFinishing());

        Waits.until(login::isFinishing);
        assertEquals(ThirdPartyBindActivity.class.getName(), started(login).getComponent().getClassName());
    }

    /** Weibo sign-in with a new identity, then sign-up through the bind screen up to the password. */
    private static CreatePasswordActivity weiboSignUpUpToThePassword(String phone, String weiboUid) {
        SsoHandler.SIGNED_IN_UID = weiboUid;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.btnWeibo.performClick();
        Waits.until(login::isFinishing);
        ThirdPartyBindActivity bind = follow(login, ThirdPartyBindActivity.class);
        MyEditText etCaptcha = (MyEditText) bind.findViewById(R.id.etCaptcha);
        Waits.until(() -> etCaptcha.getVisibility() == View.VISIBLE);
        type((MyEditText) bind.findViewById(R.id.etAccount), phone);
        type(etCaptcha, server.lastImageCaptcha());
        bind.findViewById(R.id.btnRegister).performClick();
        CaptchaActivity captcha = open(waitForStart(bind), CaptchaActivity.class);
        type((MyEditText) captcha.findViewById(R.id.etCaptcha), server.lastSmsCode(phone));
        captcha.findViewById(R.id.btnNextStep).performClick();
        return open(waitForStart(captcha), CreatePasswordActivity.class);
    }

    private static Intent waitForStart(Activity from) {
        Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from);
    }
}

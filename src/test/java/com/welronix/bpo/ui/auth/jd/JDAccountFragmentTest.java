package com.welronix.bpo.ui.auth.jd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmero.android.widgets.MyEditText;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.auth.AuthScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * JD account: account + password, the server asks for an SMS code, the SMS step verifies.
 */
@RunWith(RobolectricTestRunner.class)
public class JDAccountFragmentTest {

    @Before
    public void signIn() {
        AuthScreens.signIn();
    }

    @Test
    public void accountThenSmsCodeVerifiesJd() {
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_jd_account, "JD"));
        screen.findViewById(R.id.btnCommit).performClick();
        assertEquals(AuthScreens.string(R.string.authJD_accountHint), AuthScreens.toast());
        ((MyEditText) screen.findViewById(R.id.editPhone)).setText("jd-user");
        ((MyEditText) screen.findViewById(R.id.editPassword)).setText("secret");
        screen.findViewById(R.id.btnCommit).performClick();
        Waits.until(screen::isFinishing);

        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("jingdong", sms.getStringExtra("website"));
        BlankActivity smsScreen = AuthScreens.open(sms);
        // the server sent the code when it asked for it
        StubServer server = TestServer.start();
        assertNotNull(server.lastSmsCode("jd-user"));
        ((MyEditText) smsScreen.findViewById(R.id.editSMS)).setText(server.lastSmsCode("jd-user"));
        smsScreen.findViewById(R.id.btnConfirm).performClick();
        Waits.until(smsScreen::isFinishing);
        assertEquals(AuthScreens.string(R.string.authJD_authSuccess), AuthScreens.toast());
    }
}

package com.welronix.bpo.ui.auth.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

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
 * Mobile carrier: phone + service password, the server asks for an SMS code, the SMS step gets
 * the token and website of that reply and verifies; the help page shows each carrier's method.
 */
@RunWith(RobolectricTestRunner.class)
public class MobilePhoneVerifyFragmentTest {

    @Before
    public void signIn() {
        AuthScreens.signIn();
    }

    @Test
    public void passwordThenSmsCodeVerifiesTheCarrier() {
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_mobile_phone, "Mobile carrier"));
        ((MyEditText) screen.findViewById(R.id.editPhone)).setText("13812345678");
        ((MyEditText) screen.findViewById(R.id.editPassword)).setText("123456");
        screen.findViewById(R.id.btnCommit).performClick();
        Waits.until(screen::isFinishing);

        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(R.layout.activity_mobile_phone_sms, sms.getIntExtra("layoutId", 0));
        assertEquals("13812345678", sms.getStringExtra("phone_number"));
        assertTrue(sms.getStringExtra("token") != null && sms.getStringExtra("website") != null);

        BlankActivity smsScreen = AuthScreens.open(sms);
        // the server sent the code when it asked for it
        StubServer server = TestServer.start();
        assertNotNull(server.lastSmsCode("13812345678"));
        ((MyEditText) smsScreen.findViewById(R.id.editSMS)).setText(server.lastSmsCode("13812345678"));
        smsScreen.findViewById(R.id.btnConfirm).performClick();
        Waits.until(smsScreen::isFinishing);
        assertEquals(AuthScreens.string(R.string.mobilePhone_authSuccess), AuthScreens.toast());
    }

    @Test
    public void helpPageShowsTheMethodOfTheChosenCarrier() {
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_mobile_phone, "Mobile carrier"));
        screen.findViewById(R.id.tvForget).performClick();
        BlankActivity help = AuthScreens.open(shadowOf(screen).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((TextView) help.findViewById(R.id.tvMethod2)).getText().toString().contains("10086"));
        ((RadioGroup) help.findViewById(R.id.rgMobileAuth)).check(R.id.cbChinaTelecom);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView shown = null;
        for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) help)
                .getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                shown = page.getView().findViewById(R.id.tvMethod2);
            }
        }
        assertTrue(shown.getText().toString().contains("189.cn"));
    }
}

package com.welronix.bpo.ui.auth.weibo;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.auth.AuthScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Waits;

/**
 * Weibo screen: signs in with Weibo as soon as it opens and goes back once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboFragmentTest {

    @Test
    public void signsInAndGoesBack() {
        AuthScreens.signIn();
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_weibo, "Weibo"));
        Waits.until(screen::isFinishing);
    }
}

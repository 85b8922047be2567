package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solmero.android.common.OttoBus;
import com.welronix.bpo.R;
import com.welronix.bpo.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The credit-card tab: the H5 card page with the session cookie, reloaded after a login. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardFragmentTest {

    @Test
    public void theTabLoadsTheCardPageAndReloadsItAfterALogin() {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        MainScreens.waitUntil(() -> Constants.userName != null);
        main.findViewById(R.id.radioBtnCreditCard).performClick();
        MainScreens.idle();

        WebView webView = main.findViewById(R.id.creditCardWebview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(Constants.userName + "?" + Constants.deviceId + "#/credit-card", web.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://api.loans.example")
                .contains("auth-jwt=" + MainScreens.server().token()));
        assertNotNull(web.getJavascriptInterface("loanriver"));
        MainScreens.assertBridgeAnswersOnlyTheH5Page(main, webView,
                ((CreditCardFragment.H5Native) web.getJavascriptInterface("loanriver"))::sendAppEvent);

        int reloads = web.getReloadInvocations();
        OttoBus.post(new Intent("com.solmero.android.common.ACTION_LOGGED_IN"));
        MainScreens.idle();
        assertEquals(reloads + 1, web.getReloadInvocations());
    }
}

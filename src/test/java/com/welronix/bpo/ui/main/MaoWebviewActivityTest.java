package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.ui.auth.AuthScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The in-app page every H5 and ad link opens: URL, user agent, the "loanriver" bridge, back. */
@RunWith(RobolectricTestRunner.class)
public class MaoWebviewActivityTest {

    private static MaoWebviewActivity open(String url) {
        MainScreens.server();
        DRWebControllerActivity.openLink(RuntimeEnvironment.getApplication(), url, "Page");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MaoWebviewActivity.class.getName(), intent.getComponent().getClassName());
        MaoWebviewActivity page = Robolectric.buildActivity(MaoWebviewActivity.class, intent).setup().get();
        while (MainScreens.nextStarted(page) != null) {
            // what the app's start and the location helper asked for (permissions)
        }
        return page;
    }

    /** A page of the app's own H5 site, as the home screen's links open it. */
    private static MaoWebviewActivity openH5Page() {
        MainScreens.startApp();
        MaoWebviewActivity page = open(Constants.userName + "#/products");
        shadowOf(page.maoWebview).getWebViewClient().onPageStarted(page.maoWebview, Constants.userName + "#/products", null);
        return page;
    }

    @Test
    public void anH5PageOpensWithTheAppUserAgentAndBridgeAndGetsTheLocation() {
        AuthScreens.locateAt(31.2304, 121.4737);

        MaoWebviewActivity page = openH5Page();
        ShadowWebView web = shadowOf(page.maoWebview);
        assertEquals(Constants.userName + "#/products", web.getLastLoadedUrl());
        assertTrue(page.maoWebview.getSettings().getUserAgentString().contains(" ClientType/"));
        assertTrue(page.maoWebview.getSettings().getUserAgentString().contains(" IMEI/"));
        assertTrue(page.maoWebview.getSettings().getJavaScriptEnabled());

        MaoWebviewActivity.H5Native bridge = (MaoWebviewActivity.H5Native) web.getJavascriptInterface("loanriver");
        bridge.sendAppEvent("{\"name\":\"push\",\"url\":\"https://h5.example/next\"}");
        Intent next = MainScreens.nextStarted(page);
        assertEquals("https://h5.example/next", next.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));

        MainScreens.idle();
        bridge.sendAppEvent("{\"name\":\"nativeInfo\"}");
        MainScreens.idle();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:loanriver.onAppEvent({name:'nativeInfo',longitude:121.4737,latitude:31.2304"));
    }

    @Test
    public void anOutsidePageGetsNeitherTheBridgeNorTheDeviceId() {
        MainScreens.startApp();
        MaoWebviewActivity page = open("https://ads.example/offer");
        ShadowWebView web = shadowOf(page.maoWebview);
        assertTrue(page.maoWebview.getSettings().getUserAgentString().contains(" ClientType/"));
        assertFalse(page.maoWebview.getSettings().getUserAgentString().contains(" IMEI/"));

        web.getWebViewClient().onPageStarted(page.maoWebview, "https://ads.example/offer", null);
        MaoWebviewActivity.H5Native bridge = (MaoWebviewActivity.H5Native) web.getJavascriptInterface("loanriver");
        bridge.sendAppEvent("{\"name\":\"push\",\"url\":\"https://ads.example/next\"}");
        bridge.sendAppEvent("{\"name\":\"login\"}");
        bridge.sendAppEvent("{\"name\":\"nativeInfo\"}");
        MainScreens.idle();
        assertNull(MainScreens.nextStarted(page));
        assertEquals("https://ads.example/offer", web.getLastLoadedUrl());
    }

    @Test
    public void loginFromThePageIsAskedForResultAndBackLeavesThePage() {
        MaoWebviewActivity page = openH5Page();
        ((MaoWebviewActivity.H5Native) shadowOf(page.maoWebview).getJavascriptInterface("loanriver"))
                .sendAppEvent("{\"name\":\"login\"}");
        assertEquals(11, shadowOf(page).getNextStartedActivityForResult().requestCode);

        shadowOf(page.maoWebview).setCanGoBack(true);
        page.goBack.performClick();
        assertEquals(1, shadowOf(page.maoWebview).getGoBackInvocations());
        shadowOf(page.maoWebview).setCanGoBack(false);
        page.goBack.performClick();
        assertTrue(page.isFinishing());
    }
}

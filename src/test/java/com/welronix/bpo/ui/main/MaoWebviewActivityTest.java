package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welronix.bpo.common.DRWebControllerActivity;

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
        return Robolectric.buildActivity(MaoWebviewActivity.class, intent).setup().get();
    }

    @Test
    public void aLinkOpensInThePageWithTheAppUserAgentAndBridge() {
        MaoWebviewActivity page = open("https://h5.example/page");
        ShadowWebView web = shadowOf(page.maoWebview);
        assertEquals("https://h5.example/page", web.getLastLoadedUrl());
        assertTrue(page.maoWebview.getSettings().getUserAgentString().contains(" ClientType/"));
        assertTrue(page.maoWebview.getSettings().getJavaScriptEnabled());

        MaoWebviewActivity.H5Native bridge = (MaoWebviewActivity.H5Native) web.getJavascriptInterface("loanriver");
        bridge.sendAppEvent("{\"name\":\"push\",\"url\":\"https://h5.example/next\"}");
        Intent next = MainScreens.nextStarted(page);
        assertEquals("https://h5.example/next", next.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));

        bridge.sendAppEvent("{\"name\":\"nativeInfo\"}");
        MainScreens.idle();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:loanriver.onAppEvent({name:'nativeInfo'"));
    }

    @Test
    public void loginFromThePageIsAskedForResultAndBackLeavesThePage() {
        MainScreens.startApp();
        MaoWebviewActivity page = open("https://h5.example/page");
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

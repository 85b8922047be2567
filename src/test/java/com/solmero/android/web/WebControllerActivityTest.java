package com.solmero.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.welronix.bpo.common.DRWebControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

/** The library's browser: page, user agent, JS bridge handlers, special schemes, file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebControllerActivityTest {

    private static WebControllerActivity open(String url) {
        WebControllerActivity.launch(RuntimeEnvironment.getApplication(), url, "Title");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebControllerActivity.class, intent).setup().get();
    }

    /** A bridge message as the page's script sends it. */
    private static void pageCalls(WebControllerActivity page, String handler, String data) throws Exception {
        String queue = "[{\"handlerName\":\"" + handler + "\",\"data\":" + org.json.JSONObject.quote(data) + ",\"callbackId\":\"cb_1\"}]";
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "yy://return/_fetchQueue/" + Uri.encode(queue));
    }

    @Test
    public void thePageLoadsWithTheAppUserAgentAndItsTitle() {
        WebControllerActivity page = open("https://h5.example/help");
        assertEquals("https://h5.example/help", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getUserAgentString().contains("ClientType/"));
        assertEquals("Title", page.getTitle().toString());
        assertNotNull(shadowOf(page.webView).getJavascriptInterface("DR_Share"));
    }

    @Test
    public void theBridgeEnablesSharingAndOpensRoutes() throws Exception {
        WebControllerActivity page = open("https://h5.example/help");
        pageCalls(page, "DR_ShareMenu", "{\"enable\":true,\"title\":\"T\",\"link\":\"https://h5.example/s\"}");
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.actionbar_menu_share));

        String uri = URLEncoder.encode("drm-sdk://pay.drm/lb/pay?amount=10&loanId=7", "utf-8");
        pageCalls(page, "DR_OpenUri", "{\"uri\":\"" + uri + "\"}");
        Intent routed = shadowOf(page).getNextStartedActivity();
        assertEquals("10", routed.getStringExtra("amount"));
        assertEquals("android.intent.action.drrouter", routed.getAction());
    }

    @Test
    public void specialSchemesAreHandledAndTheFileChooserGetsItsFile() {
        WebControllerActivity page = open("https://h5.example/help");
        WebView web = page.webView;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@lender.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());

        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }

    @Test
    public void theAppsSubclassOpensDownloadsOutside() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DRWebControllerActivity.class)
                .putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", "https://h5.example/app");
        DRWebControllerActivity page = Robolectric.buildActivity(DRWebControllerActivity.class, intent).setup().get();
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        shadow.getDownloadListener().onDownloadStart("https://dl.example/app.apk", "", "", "", 1);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://dl.example/app.apk", view.getDataString());
    }
}

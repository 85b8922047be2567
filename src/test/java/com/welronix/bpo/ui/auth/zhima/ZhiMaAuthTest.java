package com.welronix.bpo.ui.auth.zhima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.auth.AuthScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testsupport.Waits;

/**
 * Zhima credit: through the data-collection SDK (its result handed back, the task id posted), and
 * through the web page (the callback URL's params posted).
 */
@RunWith(RobolectricTestRunner.class)
public class ZhiMaAuthTest {

    private StubServer.User user;

    @Before
    public void signIn() {
        user = AuthScreens.signIn();
    }

    @Test
    public void collectedTaskIsPostedAndTheScreenCloses() {
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_zhima_credit, "Zhima"));
        Waits.until(screen::isFinishing);
        assertTrue(user.materials.get("CREDIT_ZHIMA_AGENCY").path("taskId").asText().length() > 0);
    }

    @Test
    public void webCallbackIsPostedAndThePageCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiMaAuthActivity.class)
                .putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", "https://zhima.example/auth")
                .putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", "Zhima");
        ZhiMaAuthActivity page = Robolectric.buildActivity(ZhiMaAuthActivity.class, intent).setup().get();
        WebView webView = page.findViewById(com.solmero.android.web.R.id.webView);
        assertTrue(page.shouldOverrideUrl(webView, "https://m.example/zhima-callback-h5?params=abc&sign=xyz"));
        Waits.until(page::isFinishing);
        assertEquals("VALID", user.items.get("CREDIT_ZHIMA_AGENCY").path("status").asText());
    }
}

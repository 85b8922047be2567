package com.welronix.bpo.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import com.welronix.bpo.R;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.ui.main.MainScreens;
import com.welronix.bpo.ui.main.MaoWebviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The loan-products tab: the small-loan list from the ads and the big-loan H5 page with its bridge. */
@RunWith(RobolectricTestRunner.class)
public class MaoLoanProductFragmentTest {

    private static MaoLoanProductFragment openBigLoanTab(MainActivity main) {
        MainScreens.waitUntil(() -> Constants.userName != null);
        main.findViewById(R.id.radioBtnBigLoan).performClick();
        MainScreens.idle();
        return (MaoLoanProductFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.radioBtnBigLoan));
    }

    @Test
    public void theTabListsTheSmallLoansAndLoadsTheBigLoanPageWithItsBridge() throws Exception {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        MaoLoanProductFragment tab = openBigLoanTab(main);
        int ads = new JSONObject(MainScreens.get("/app/v1/ads?type=lr-app-smallads")).getJSONArray("list").length();
        MainScreens.waitUntil(() -> tab.allLoanLayout.getChildCount() == ads);

        ShadowWebView web = shadowOf(tab.maoBigLoanWebview);
        assertEquals(Constants.userName + "?" + Constants.phoneNumber + "#/large/products", web.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://api.lender.example")
                .contains("auth-jwt=" + MainScreens.server().token()));
        assertNotNull(web.getJavascriptInterface("loanriver"));

        tab.small_bigLoanTextview.performClick();
        assertEquals(View.VISIBLE, tab.maoBigLoanLayout.getVisibility());
        assertEquals(View.GONE, tab.maoSmallLoanLayout.getVisibility());

        // The page calls the bridge once it is loaded from the H5 host.
        web.getWebViewClient().onPageStarted(tab.maoBigLoanWebview, web.getLastLoadedUrl(), null);
        while (MainScreens.nextStarted(main) != null) {
            // the permission requests of the location helper
        }
        MaoLoanProductFragment.H5Native bridge = (MaoLoanProductFragment.H5Native) web.getJavascriptInterface("loanriver");
        bridge.sendAppEvent("{\"name\":\"push\",\"url\":\"https://h5.example/detail\"}");
        Intent page = MainScreens.nextStarted(main);
        assertEquals(MaoWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.example/detail", page.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));

        bridge.sendAppEvent("{\"name\":\"nativeInfo\"}");
        MainScreens.idle();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:loanriver.onAppEvent({name:'nativeInfo'"));

        tab.maoAskLoan.performClick();
        MainScreens.idle();
        assertEquals(View.GONE, main.findViewById(R.id.radioGroupHome).getVisibility());
    }

    @Test
    public void theBackButtonShowsOnceThePageHasHistory() {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        MaoLoanProductFragment tab = openBigLoanTab(main);
        ShadowWebView web = shadowOf(tab.maoBigLoanWebview);
        web.getWebViewClient().onPageFinished(tab.maoBigLoanWebview, web.getLastLoadedUrl());
        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(tab.maoBigLoanWebview, "https://h5.example/detail");
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.goBack).getVisibility());
    }
}

package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.draccount.DRAccountUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab: loan entries, hot loans and credit cards from the server, and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class MaoIndexFragmentTest {

    private static final String LINK = "com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK";

    static MaoIndexFragment home(MainActivity main) {
        MaoIndexFragment home = (MaoIndexFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.radioBtnHome));
        String layoutText = main.getString(R.string.main_smallLoans);
        MainScreens.waitUntil(() -> home.hotLoanLayout.getChildCount() > 0 && home.creditcardListView.getChildCount() > 0
                && !layoutText.equals(home.mianzxText.getText().toString()) && Constants.userName != null);
        MainScreens.idle();
        return home;
    }

    @Test
    public void theHomeTabIsFilledFromTheServerAndARefreshDoesNotStackIt() throws Exception {
        MaoIndexFragment home = home(MainScreens.startApp());
        JSONObject cms = new JSONObject(MainScreens.get("/static/js/mao_index_json.json"));
        JSONArray ads = new JSONObject(MainScreens.get("/app/v1/ads?type=lr-app-smallads")).getJSONArray("list");
        assertEquals(cms.getJSONArray("smallLoan").getJSONObject(0).getString("name"), home.mianzxText.getText().toString());
        assertEquals(cms.getJSONArray("bigLoan").getJSONObject(0).getString("name"), home.bigLoansbText.getText().toString());
        assertEquals(Math.min(2, ads.length()), home.hotLoanLayout.getChildCount());
        assertEquals(ads.getJSONObject(0).getString("name"),
                ((TextView) home.hotLoanLayout.getChildAt(0).findViewById(R.id.tvLoanName)).getText().toString());
        int cards = home.creditcardListView.getChildCount();
        assertTrue(cards > 0 && cards <= 3);

        home.onRefresh();
        MainScreens.waitUntil(() -> home.creditcardListView.getChildCount() == cards
                && home.hotLoanLayout.getChildCount() == Math.min(2, ads.length()));
        MainScreens.idle();
        assertEquals(cards, home.creditcardListView.getChildCount());
        assertEquals(Math.min(2, ads.length()), home.hotLoanLayout.getChildCount());
    }

    @Test
    public void entriesOpenTheirH5PagesAndLoggedOutAppliesAskForLogin() throws Exception {
        MainActivity main = MainScreens.startApp();
        MaoIndexFragment home = home(main);
        String tag = new JSONObject(MainScreens.get("/static/js/mao_index_json.json"))
                .getJSONArray("smallLoan").getJSONObject(0).getString("tag");

        home.mianzx.performClick();
        Intent page = MainScreens.nextStarted(main);
        assertEquals(MaoWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constants.userName + "#/products?tag=" + tag, page.getStringExtra(LINK));

        home.smallLoanLayout.performClick();
        assertEquals(MaoConsultActivity.class.getName(), MainScreens.nextStarted(main).getComponent().getClassName());

        ((ViewGroup) home.hotLoanLayout.getChildAt(0)).findViewById(R.id.btnLoanApply).performClick();
        assertEquals(DRAccountUtils.ACTION_LOGIN, MainScreens.nextStarted(main).getAction());
    }

    @Test
    public void loggedInTheBigLoanEntryAndAHotLoanOpenTheirPages() throws Exception {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        MaoIndexFragment home = home(main);

        home.bigLoanyx.performClick();
        Intent page = MainScreens.nextStarted(main);
        assertEquals(Constants.userName + "#/large?step=1&" + Constants.phoneNumber, page.getStringExtra(LINK));
        assertTrue(CookieManager.getInstance().getCookie("https://api.solmero.com")
                .contains("auth-jwt=" + MainScreens.server().token()));

        JSONObject ad = new JSONObject(MainScreens.get("/app/v1/ads?type=lr-app-smallads")).getJSONArray("list").getJSONObject(0);
        int clicks = MainScreens.server().count("POST", "/app/v1/click");
        home.hotLoanLayout.getChildAt(0).findViewById(R.id.btnLoanApply).performClick();
        page = MainScreens.nextStarted(main);
        assertEquals(ad.getString("url"), page.getStringExtra(LINK));
        MainScreens.waitUntil(() -> MainScreens.server().count("POST", "/app/v1/click") == clicks + 1);
    }
}

package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.common.utils.ContextUtils;
import com.welronix.bpo.R;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.util.JacksonHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The newcomer home and the home cards, filled from the overview and leading on. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    private static MainActivity openAt(Class<? extends Fragment> card) {
        MainScreens.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("main_fragment_switch_action")
                .putExtra("fragment_class_name", card.getName())).setup().get();
        MainScreens.idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject overview() throws Exception {
        return new JSONObject(MainScreens.getAuthed("/gw/loanriver-api/v3/borrow-accounts/self"));
    }

    @Test
    public void iWantToLoanAsksForLoginThenFollowsTheEntrySwitch() throws Exception {
        MainActivity main = openAt(HomeNewComerFragment.class);
        assertEquals("10,000", text(main, R.id.tvLoanLine));
        main.findViewById(R.id.bigLoanLayout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bigLoanContent).getVisibility());
        main.findViewById(R.id.tvIWant2Loan).performClick();
        assertEquals(DRAccountUtils.ACTION_LOGIN, MainScreens.nextStarted(main).getAction());

        MainScreens.logIn();
        main = openAt(HomeNewComerFragment.class);
        JSONObject entry = new JSONObject(MainScreens.getAuthed("/gw/loanriver-api/v3/switch/app-switch-values?switchName=entryPage"));
        JSONArray ids = entry.getJSONArray("androidId");
        boolean whitelisted = false;
        for (int i = 0; i < ids.length(); i++) {
            whitelisted |= "0.0.0".equals(ids.getString(i)) || ContextUtils.getAndroidId(main).equals(ids.getString(i));
        }
        Class<?> expected = !"true".equalsIgnoreCase(entry.optString("entryPage")) && whitelisted
                ? LoanPlatformActivity.class : CalculationActivity.class;
        View button = main.findViewById(R.id.tvIWant2Loan);
        assertEquals(expected.getName(), MainScreens.startedAfter(main, button::performClick).getComponent().getClassName());
    }

    @Test
    public void theFillingInfoCardShowsTheProgressAndContinues() throws Exception {
        MainScreens.logIn();
        MainActivity main = openAt(HomeFillingInfoFragment.class);
        int percent = (int) (overview().getDouble("checkingProgress") * 100);
        String expected = main.getString(R.string.homeFillingInfo_completePercentFormat, percent);
        MainScreens.waitUntil(() -> expected.equals(text(main, R.id.tvCompletePercent)));
        main.findViewById(R.id.tvContinueFill).performClick();
        assertEquals(CalculationActivity.class.getName(), MainScreens.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theSpeedLineCardShowsTheQuotasAndLoanNowOpensThePlatform() throws Exception {
        MainScreens.logIn();
        MainActivity main = openAt(HomeSpeedLinePartWithdrawFragment.class);
        JSONObject overview = overview();
        String left = Formatter.formatMoney(overview.getDouble("loanRiverLeftQuota"));
        MainScreens.waitUntil(() -> left.equals(text(main, R.id.tvUsableLine)));
        assertEquals(Formatter.formatMoney(overview.getDouble("loanRiverQuota")), text(main, R.id.tvWithdrawAmount));
        assertEquals(Formatter.formatGrouped(overview.getDouble("alternativeQuota")), text(main, R.id.tvThirdPartyLineAmount));
        main.findViewById(R.id.tvLoanNow).performClick();
        assertEquals(LoanPlatformActivity.class.getName(), MainScreens.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theCalculatingCardCountsDown() {
        MainScreens.logIn();
        MainActivity main = openAt(HomeCalLoanLineFragment.class);
        assertEquals(main.getString(R.string.homeCalLoanLine_estimateTimeFormat, 15), text(main, R.id.tvHomeCalLoanLineTip));
        assertEquals(View.VISIBLE, main.findViewById(R.id.circleCountDownProgressView).getVisibility());
    }

    @Test
    public void theRecommendationCardPagesThePartnerProducts() throws Exception {
        MainScreens.logIn();
        MainActivity main = openAt(HomeThirdRecommendProductFragment.class);
        int ads = new JSONObject(MainScreens.get("/app/v1/ads?type=lr-app-smallads")).getJSONArray("list").length();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        MainScreens.waitUntil(() -> pager.getAdapter() != null);
        assertEquals((ads + 3) / 4, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.homeThirdRecommendProduct_countFormat, ads), text(main, R.id.tvRecommendProduct));
    }

    @Test
    public void inNewcomerModeALoginResultRoutesToTheOverviewsCard() throws Exception {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        main.showNewComerHome();
        String card = main.getFragmentClassForOverview(JacksonHelper.parseJson(overview().toString(), OverviewEntity.class));
        assertNotNull(card);
        Intent next = MainScreens.startedAfter(main, () -> main.onActivityResult(11, Activity.RESULT_OK, null));
        assertEquals("main_fragment_switch_action", next.getAction());
        assertEquals(card, next.getStringExtra("fragment_class_name"));
    }
}

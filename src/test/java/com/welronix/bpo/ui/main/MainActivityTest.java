package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solmero.android.common.OttoBus;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.R;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.ui.loan.MaoLoanProductFragment;
import com.welronix.bpo.ui.mine.MineFragment;
import com.welronix.bpo.util.JacksonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Flowable;
import stubserver.ContentApi;
import testsupport.TestApplication;

/** The main screen: its tabs, background loads, login events, back key and home-card choice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.frameLayoutHomeContent) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchFragmentsAndLoggedOutTabsAskForLogin() {
        MainActivity main = MainScreens.startApp();
        assertTrue(shown(main) instanceof MaoIndexFragment);

        main.findViewById(R.id.radioBtnCreditCard).performClick();
        MainScreens.idle();
        assertTrue(shown(main) instanceof CreditCardFragment);

        main.findViewById(R.id.radioBtnBigLoan).performClick();
        MainScreens.idle();
        assertEquals(DRAccountUtils.ACTION_LOGIN, MainScreens.nextStarted(main).getAction());
        assertTrue(main.radioBtnHome.isChecked());
        assertTrue(shown(main) instanceof MaoIndexFragment);

        main.findViewById(R.id.radioBtnUserCenter).performClick();
        MainScreens.idle();
        assertEquals(DRAccountUtils.ACTION_LOGIN, MainScreens.nextStarted(main).getAction());
        assertTrue(main.radioBtnHome.isChecked());
    }

    @Test
    public void loggedInStartLoadsTheH5UrlsAndFeaturesAndOpensTheLoginOnlyTabs() throws Exception {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        JSONObject h5 = new JSONObject(MainScreens.get("/static/json/shuojie_h5_url.json"));
        MainScreens.waitUntil(() -> Constants.userName != null);
        assertEquals(h5.getJSONArray("shuojieUrl").getJSONObject(0).getString("prodUrl"), Constants.userName);
        assertEquals(h5.getJSONObject("androidParams").getString("largeLoanParams"), Constants.phoneNumber);
        assertEquals(h5.getJSONObject("androidParams").getString("creditCardParams"), Constants.deviceId);

        boolean bigLoan = new JSONObject(MainScreens.get("/app/v1/feature/home")).getJSONObject("data").getBoolean("bigLoan");
        assertEquals(bigLoan, Constants.debugEnabled);
        assertEquals(bigLoan ? View.VISIBLE : View.GONE, main.radioBtnBigLoan.getVisibility());

        main.findViewById(R.id.radioBtnBigLoan).performClick();
        MainScreens.idle();
        assertTrue(shown(main) instanceof MaoLoanProductFragment);
        main.findViewById(R.id.radioBtnUserCenter).performClick();
        MainScreens.idle();
        assertTrue(shown(main) instanceof MineFragment);
    }

    @Test
    public void loginEventSavesTheSessionAndThePhoneForLaterStarts() {
        MainActivity main = MainScreens.startApp();
        // What the login screen leaves behind before it posts its event.
        UserStatus.setToken(MainScreens.server().token());
        UserStatus.setReady(true);
        NetworkFactory.addHeader("Authorization", MainScreens.server().token());
        User user = new User();
        user.setAid("1");
        UserStatus.setUser(user);
        OttoBus.post(new Intent("com.solmero.android.common.ACTION_LOGGED_IN").putExtra("extra_login_id", "13800000000"));
        MainScreens.idle();
        assertEquals(MainScreens.server().token(), JWTPrefs.getToken());
        assertEquals("13800000000", UserStatus.getUser().getPhone());

        // after a restart the home's partner click report names the logged-in phone
        TestApplication.newProcess();
        MaoIndexFragment home = MaoIndexFragmentTest.home(MainScreens.startApp());
        int reports = ContentApi.clickReports().size();
        home.hotLoanLayout.getChildAt(0).findViewById(R.id.btnLoanApply).performClick();
        MainScreens.waitUntil(() -> ContentApi.clickReports().size() > reports);
        assertEquals("13800000000", ContentApi.clickReports().get(reports).path("phone").asText());
    }

    @Test
    public void newcomerHomeHidesTheTabsAndItsBackOpensTheLoanProducts() {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        main.showNewComerHome();
        MainScreens.idle();
        assertTrue(shown(main) instanceof HomeNewComerFragment);
        assertEquals(View.GONE, main.radioGroupHome.getVisibility());

        main.findViewById(R.id.goBack).performClick();
        MainScreens.idle();
        assertEquals(View.VISIBLE, main.radioGroupHome.getVisibility());
        assertTrue(main.radioBtnBigLoan.isChecked());
        assertTrue(shown(main) instanceof MaoLoanProductFragment);
    }

    @Test
    public void aCardShownInPlaceOfTheHomeTabGoesBackToTheLoanProducts() {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        main.onNewIntent(new Intent("main_fragment_switch_action")
                .putExtra("fragment_class_name", HomeFillingInfoFragment.class.getName()));
        MainScreens.idle();
        assertTrue(shown(main) instanceof HomeFillingInfoFragment);

        main.onBackPressed();
        MainScreens.idle();
        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof MaoLoanProductFragment);
    }

    @Test
    public void aFreshMainScreenShowsTheCardItIsStartedFor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("main_fragment_switch_action")
                .putExtra("fragment_class_name", HomeTabFragment.class.getName())).setup().get();
        MainScreens.idle();
        assertTrue(shown(main) instanceof HomeTabFragment);
    }

    @Test
    public void sessionExpiryClearsTheSessionAndAsksForLogin() {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        Throwable error = Flowable.fromPublisher(main.sessionExpiredPublisher()).ignoreElements().blockingGet();
        assertEquals("SessionExpired", error.getMessage());
        assertNull(JWTPrefs.getToken());
        assertFalse(UserStatus.isReady());
        assertEquals(DRAccountUtils.ACTION_LOGIN, MainScreens.nextStarted(main).getAction());
    }

    private static OverviewEntity overview(String json) {
        return JacksonHelper.parseJson(json, OverviewEntity.class);
    }

    @Test
    public void theOverviewChoosesTheHomeCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals(HomeSpeedLineReviewingFragment.class.getName(), main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"EVALUATING\",\"loanRiverLeftQuota\":500}")));
        assertEquals(HomeCalLoanLineFragment.class.getName(), main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"EVALUATING\",\"loanRiverLeftQuota\":0}")));
        assertEquals(HomeNewComerFragment.class.getName(), main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"COMPLETED\",\"borrowerLoanStatus\":\"SETTLED\",\"loanRiverQuota\":800,\"loanRiverLeftQuota\":0}")));
        assertEquals(HomeThirdRecommendProductFragment.class.getName(), main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"COMPLETED\",\"borrowerLoanStatus\":\"NORMAL\",\"loanRiverQuota\":0}")));
        assertEquals(HomeSpeedLineReviewingFragment.class.getName(), main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"COMPLETED\",\"borrowerLoanStatus\":\"NEW\",\"loanRiverQuota\":800}")));
        assertNull(main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"COMPLETED\",\"borrowerLoanStatus\":\"UNKNOWN\"}")));
        assertEquals(HomeFillingInfoFragment.class.getName(), main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"NONE\",\"checkingProgress\":0.4}")));
        assertEquals(HomeNewComerFragment.class.getName(), main.getFragmentClassForOverview(
                overview("{\"creditEvaluationStatus\":\"NONE\",\"checkingProgress\":0}")));
        assertNull(main.getFragmentClassForOverview(null));
    }

    @Test
    public void startedForTheMineTabShowsOneMineScreen() {
        MainScreens.logIn();
        MainActivity start = MainScreens.startApp();
        MainActivity.startActivityAtFragment(start, MineFragment.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreens.nextStarted(start)).setup().get();
        MainScreens.idle();
        main.findViewById(R.id.radioBtnHome).performClick();
        MainScreens.idle();
        assertTrue(shown(main) instanceof MaoIndexFragment);
    }
}

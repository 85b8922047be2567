package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The older home screens and dialogs, each opened as the main screen opens a card. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeScreensTest {

    private static MainActivity openAt(Class<? extends Fragment> card) {
        MainScreens.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("main_fragment_switch_action")
                .putExtra("fragment_class_name", card.getName())).setup().get();
        MainScreens.idle();
        return main;
    }

    private static <F extends Fragment> F card(MainActivity main, Class<F> type) {
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.radioBtnHome)));
    }

    @Test
    public void theOlderHomeListsCreditCardsAndOpensTheProductsPage() {
        MainActivity main = openAt(HomeIndexFragment.class);
        MainScreens.waitUntil(() -> ((android.view.ViewGroup) main.findViewById(R.id.creditcardListView)).getChildCount() > 0
                && Constants.userName != null);
        main.findViewById(R.id.smallLoanTitle).performClick();
        assertEquals(Constants.userName + "#/products", MainScreens.nextStarted(main)
                .getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
    }

    @Test
    public void theQuickRequestCardOpensTheLoanProducts() {
        MainScreens.logIn();
        MainActivity main = openAt(HomeTabFragment.class);
        main.findViewById(R.id.quickRequest).performClick();
        MainScreens.idle();
        assertTrue(main.radioBtnBigLoan.isChecked());
    }

    @Test
    public void theRepaymentCardShowsTheRecentRepayments() throws Exception {
        MainScreens.logIn();
        MainActivity main = openAt(HomeRepaymentFragment.class);
        JSONObject recent = new JSONObject(MainScreens.getAuthed("/gw/loanriver-api/v3/borrow-accounts/self/recent-payment?recentDays=7"));
        String title = main.getString(R.string.homeRepayment_title,
                recent.getInt("recentLoanCount") > 0 ? String.valueOf(recent.getInt("recentRepayCount")) : "0");
        MainScreens.waitUntil(() -> title.equals(((TextView) main.findViewById(R.id.tvRepaymentTitle)).getText().toString()));
    }

    @Test
    public void theBigLoanCardLoadsTheBigLoanPage() {
        MainScreens.logIn();
        MainActivity main = openAt(HomeTabFragment.class);
        MainScreens.waitUntil(() -> Constants.userName != null);
        main.onNewIntent(new Intent("main_fragment_switch_action").putExtra("fragment_class_name", BigLoanFragment.class.getName()));
        MainScreens.idle();
        WebView web = (WebView) card(main, BigLoanFragment.class).getView().findViewById(R.id.bigloanWebview);
        assertEquals(Constants.userName + "?" + Constants.phoneNumber + "#/large/products", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("loanriver"));
        MainScreens.assertBridgeAnswersOnlyTheH5Page(main, web,
                ((BigLoanFragment.H5Native) shadowOf(web).getJavascriptInterface("loanriver"))::sendAppEvent);
    }

    @Test
    public void theTwoDialogsShowTheirAmountsAndClose() {
        MainActivity main = openAt(HomeTabFragment.class);
        HomeReviewPassDialogFragment pass = new HomeReviewPassDialogFragment();
        pass.show(main.getSupportFragmentManager(), "pass");
        MainScreens.idle();
        assertEquals(main.getString(R.string.homeReviewPassDialog_amountFormat, "1,000"), pass.tvAmountFormat.getText().toString());
        pass.tvGetNow.performClick();
        MainScreens.idle();
        assertTrue(!pass.isAdded());

        HomeGetLoanLineDialogFragment line = new HomeGetLoanLineDialogFragment();
        Bundle args = new Bundle();
        args.putDouble("LoanRiverQuota", 8000.5);
        line.setArguments(args);
        line.show(main.getSupportFragmentManager(), "line");
        MainScreens.idle();
        assertEquals("8000.5", line.tvHomeGetLoanLineAmount.getText().toString());
        line.tvISee.performClick();
        MainScreens.idle();
        assertTrue(!line.isAdded());
    }

    @Test
    public void theTestPageRefreshesOnAPullAndSettlesAfterwards() {
        MainScreens.server();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        MainScreens.idle();
        long t = SystemClock.uptimeMillis();
        test.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        test.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        test.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
        assertNotNull("the claw drops", test.maoClaw.getAnimation());
        test.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 600, 0));
        Animation refreshing = test.mPage.getAnimation();
        assertNotNull("the page holds at the refresh position", refreshing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotSame("the page slides back", refreshing, test.mPage.getAnimation());
    }
}

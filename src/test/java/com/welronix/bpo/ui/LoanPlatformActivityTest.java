package com.welronix.bpo.ui;

import static com.welronix.bpo.ui.withdraw.WithdrawScreens.borrowerWithCreditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.creditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.bindCard;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.get;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.idle;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.post;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.withdraw;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.nextStarted;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.pageAnswers;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.rulesPage;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.ui.main.HomeSpeedLineReviewingFragment;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.ui.withdraw.WithDrawDetailActivity;
import com.welronix.bpo.util.Formatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;
import testsupport.Waits;

/** The loan platform: the borrower's credit lines joined with the products, and partner loans. */
@RunWith(RobolectricTestRunner.class)
public class LoanPlatformActivityTest {

    private static LoanPlatformActivity openFromTheHomeCard() {
        WelcomeActivity welcome = signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(welcome)).setup().get();
        idle();
        // the card the overview of a borrower with a credit line leads to
        MainActivity.startActivityAtFragment(main, HomeSpeedLineReviewingFragment.class.getName());
        Intent card = nextStarted(main);
        while (card != null && !"main_fragment_switch_action".equals(card.getAction())) {
            card = nextStarted(main);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class, card).setup().get();
        idle();
        while (nextStarted(home) != null) {
            // the card may also move on to the review-done card, whose "loan now" does the same
        }
        home.findViewById(R.id.tvLoanNow).performClick();
        Intent platform = nextStarted(home);
        assertEquals(LoanPlatformActivity.class.getName(), platform.getComponent().getClassName());
        LoanPlatformActivity activity = Robolectric.buildActivity(LoanPlatformActivity.class, platform).setup().get();
        ViewGroup rows = activity.findViewById(R.id.layoutFastLoanAvailable);
        Waits.until(() -> rows.getChildCount() > 0 && rulesPage(activity.findViewById(R.id.jsWebview)) != null);
        return activity;
    }

    @Test
    public void loanNowShowsTheCreditLineWithItsTermsAndWithdrawOpensTheDetail() throws Exception {
        StubServer server = borrowerWithCreditLine();
        JSONObject line = creditLine();
        LoanPlatformActivity platform = openFromTheHomeCard();
        WebView rules = platform.findViewById(R.id.jsWebview);
        JSONObject maturity = new JSONObject(get(
                "/gw/loanriver-api/v3/products/LOAN_RIVER/loan-maturity"));
        JSONArray ruleList = maturity.getJSONObject("constraintRule").getJSONArray("rules");
        JSONObject lastRule = ruleList.getJSONObject(ruleList.length() - 1);

        pageAnswers(rules, false);
        String page = rulesPage(rules);
        assertTrue(page, page.contains("var loan_appAmount = " + line.getDouble("leftQuota") + ";"));
        assertTrue(page, page.contains("if(" + lastRule.getString("condition") + ")"));
        pageAnswers(rules, true);

        JSONArray terms = lastRule.getJSONArray("value");
        assertEquals(terms.getJSONObject(0).getString("name") + "-" + terms.getJSONObject(terms.length() - 1).getString("name"),
                ((TextView) platform.findViewById(R.id.tvFastLoanTerm)).getText().toString());
        assertEquals(Formatter.formatMoney(line.getDouble("leftQuota")),
                ((TextView) platform.findViewById(R.id.tvFastLoanRange)).getText().toString());
        assertEquals("Loan River", ((TextView) platform.findViewById(R.id.tvFastLoanName)).getText().toString());

        ViewGroup partners = platform.findViewById(R.id.layoutLoanAvailable);
        Waits.until(() -> partners.getChildCount() > 0);
        partners.getChildAt(0).performClick();
        Waits.until(() -> server.count("POST", "/app/v1/click") > 0);
        Intent ad = nextStarted(platform);
        assertEquals("https://m.lender.example/p/P001", ad.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));

        platform.findViewById(R.id.btnWithdraw).performClick();
        Intent detail = nextStarted(platform);
        assertEquals(WithDrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(line.getDouble("leftQuota"), detail.getDoubleExtra("LEFTQUOTA", 0), 0);
        assertEquals(line.getString("appId"), detail.getStringExtra("APPID"));
        assertEquals("LOAN_RIVER", detail.getStringExtra("PRODUCTCODE"));
        assertArrayEquals(new String[] {"BULLET", "AMORTIZATION"}, detail.getStringArrayExtra("METHODARRARY"));
    }

    private static LoanPlatformActivity open() {
        signIn();
        LoanPlatformActivity activity = Robolectric.buildActivity(LoanPlatformActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.layoutFastLoanAvailable);
        Waits.until(() -> rows.getChildCount() > 0 || ((TextView) activity.findViewById(R.id.tvRecommend)).length() > 0);
        return activity;
    }

    private static String text(LoanPlatformActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(LoanPlatformActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowsFollowTheCreditLineStatus() {
        borrowerWithCreditLine();
        double quota = creditLine().optDouble("quota");
        bindCard();

        withdraw(1000);
        LoanPlatformActivity partlyUsed = open();
        assertTrue("PARTIAL_USED with quota left: available", shown(partlyUsed, R.id.layoutAvailable));
        assertEquals(Formatter.formatMoney(quota - 1000), text(partlyUsed, R.id.tvFastLoanRange));
        assertFalse(shown(partlyUsed, R.id.layoutWithdrawn));
        assertFalse(shown(partlyUsed, R.id.tvFastLoanStillReview));

        withdraw(quota - 1000);
        LoanPlatformActivity allUsed = open();
        assertTrue("ALL_USED: locked", shown(allUsed, R.id.layoutWithdrawn));
        assertFalse(shown(allUsed, R.id.layoutAvailable));
        assertEquals("All used", text(allUsed, R.id.tvWithdrawn));
        assertEquals(Formatter.formatMoney(quota), text(allUsed, R.id.tvAmountWithdrawn));

        post("/gw/loanriver-api/v3/borrowers/self/credit-evaluations", "application/json", "{}");
        LoanPlatformActivity inReview = open();
        assertTrue("a line in evaluation: still in review", shown(inReview, R.id.tvFastLoanStillReview));
    }
}

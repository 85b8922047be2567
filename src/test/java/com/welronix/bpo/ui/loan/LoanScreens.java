package com.welronix.bpo.ui.loan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.payments.ui.PayDetailActivity;
import com.solmero.android.payments.ui.PaySmsActivity;
import com.solmero.android.widgets.MyEditText;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.WelcomeActivity;
import com.welronix.bpo.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * The way to the loan screens for the tests of this area: a borrower with a credit line, a bound
 * card and a loan (seeded through the server's own API, as the auth, card and withdraw screens
 * post them), signed in as a previous login leaves it.
 */
public final class LoanScreens {
    /** Bank cards by the bank they belong to on the server: ICBC (limit 50000), CMB (limit 5000). */
    public static final String ICBC_CARD = "6222020000001234";
    public static final String CMB_CARD = "6225880000005678";

    private static String token;
    private static ActivityController<BlankActivity> myLoansScreen;

    private LoanScreens() {
    }

    /** A fresh borrower with a card and one issued loan of the LOAN_RIVER product. */
    public static StubServer borrowerWithLoan(String card, double amount, String maturity, String paymentMethod) {
        StubServer server = TestServer.start();
        server.reset();
        server.registerUser(StubServer.TEST_PHONE, StubServer.TEST_PASSWORD);
        token = server.login(StubServer.TEST_PHONE);
        post("/gw/cashloan/api/v2/borrower/idinformation/details", "application/x-www-form-urlencoded",
                "name=Li%20Lei&ssn=110101199001011234");
        post("/gw/cashloan/api/v2/cashloan/material/baseinfo", "application/x-www-form-urlencoded", "education=college");
        post("/gw/cashloan/api/v2/cashloan/material/contacts", "application/x-www-form-urlencoded", "contacts=[]");
        post("/gw/cashloan/api/v2/borrower/identity/verify/faceplusplus", "image/jpeg", "face");
        post("/gw/borrow-api/v3/authorizations/moxie-zhima", "application/x-www-form-urlencoded", "taskId=T1");
        post("/gw/cashloan/api/v2/cashloan/material/bindbankcard", "application/x-www-form-urlencoded",
                "bankCard=" + card + "&phone=13800000000");
        // a credit line of 7500 from these items
        post("/gw/loanriver-api/v3/borrowers/self/credit-evaluations", "application/json", "{}");
        Waits.until(() -> get("/gw/loanriver-api/v3/borrowers/self/creditlines").contains("leftQuota"));
        post("/gw/loanriver-api/v3/borrow-accounts/self/creditline-withdrawals", "application/json",
                "{\"appAmount\":" + amount + ",\"loanMaturity\":\"" + maturity + "\",\"paymentMethod\":\"" + paymentMethod
                        + "\",\"productCode\":\"LOAN_RIVER\"}");
        Waits.until(() -> get("/gw/loanriver-api/v3/borrow-accounts/self/loans").contains("loanId"));
        JWTPrefs.saveToken(token);
        return server;
    }

    /** My loans as the Mine tab opens it, from the app's start. */
    public static BlankActivity myLoans() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(welcome)).setup().get();
        main.findViewById(R.id.radioBtnUserCenter).performClick();
        idle();
        main.findViewById(R.id.itemMyLoan).performClick();
        myLoansScreen = Robolectric.buildActivity(BlankActivity.class, nextStarted(main)).setup();
        idle();
        BlankActivity loans = myLoansScreen.get();
        ListView list = loans.findViewById(R.id.listView);
        // the rows (between the no-loan header and the footer) once their details are in
        Waits.until(() -> list.getCount() > 2 && list.getChildCount() > 0);
        idle();
        return loans;
    }

    /** Back on my loans from the screens opened over it; returns its list once the loans are reloaded. */
    public static ListView backToMyLoans() {
        ListView list = myLoansScreen.get().findViewById(R.id.listView);
        int loads = TestServer.start().count("GET", "/gw/loanriver-api/v3/borrow-accounts/self/loans");
        myLoansScreen.pause().stop().restart().start().resume();
        Waits.until(() -> TestServer.start().count("GET", "/gw/loanriver-api/v3/borrow-accounts/self/loans") > loads);
        idle();
        idle();
        return list;
    }

    /** The detail of the first loan of my loans, as a tap on its row opens it. */
    public static BlankActivity loanDetail() {
        BlankActivity loans = myLoans();
        ((ListView) loans.findViewById(R.id.listView)).getChildAt(1).performClick();
        BlankActivity detail = open(nextStarted(loans));
        TextView outstanding = detail.findViewById(R.id.tvOutstandingAmount);
        Waits.until(() -> outstanding.length() > 0);
        idle();
        return detail;
    }

    /** The text of the latest dialog. */
    public static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static BlankActivity open(Intent intent) {
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper, also the delayed work (the loading dialog's hide). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the router started from the application (the payments library's screens). */
    public static Intent nextStartedByApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The payments library's screen that a repay button opened through the router. */
    public static Intent payScreen() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next = nextStartedByApp(); next != null; next = nextStartedByApp()) {
                if (next.getComponent() != null && PayDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("the payments library was not opened");
    }

    /** The payment confirmation as the router opens it, once its card and coupons are in. */
    public static PayDetailActivity payDetail(Intent intent) {
        PayDetailActivity pay = Robolectric.buildActivity(PayDetailActivity.class, intent).setup().get();
        TextView bank = pay.findViewById(R.id.tvBankInfo);
        Waits.until(() -> bank.length() > 0 && pay.findViewById(R.id.lyCoupons).isEnabled());
        return pay;
    }

    /** Pays on the confirmation screen; returns the SMS screen's intent (other screens' late starts are passed over). */
    public static Intent smsScreen(PayDetailActivity pay) {
        pay.findViewById(R.id.btnPay).performClick();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = nextStarted(pay)) != null && next[0].getComponent() != null
                && PaySmsActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Pays on the confirmation screen and enters the SMS code the server sent; returns the SMS screen once closed. */
    public static PaySmsActivity payWithSmsCode(PayDetailActivity pay) {
        PaySmsActivity sms = Robolectric.buildActivity(PaySmsActivity.class, smsScreen(pay)).setup().get();
        ((MyEditText) sms.findViewById(R.id.etCaptcha)).setText(TestServer.start().lastSmsCode(StubServer.TEST_PHONE));
        sms.findViewById(R.id.btnGoPay).performClick();
        Waits.until(sms::isFinishing);
        return sms;
    }

    public static String get(String path) {
        return TestServer.call(new Request.Builder().url(TestServer.start().url() + path).header("Authorization", token));
    }

    public static String post(String path, String type, String body) {
        return TestServer.call(new Request.Builder().url(TestServer.start().url() + path).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse(type), body)));
    }
}

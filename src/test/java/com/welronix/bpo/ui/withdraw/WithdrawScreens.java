package com.welronix.bpo.ui.withdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * The way to the credit-line screens for the tests of this area: a borrower whose credit evaluation
 * gave a credit line (seeded through the server's own API, as the auth screens post it), signed in
 * as a previous login leaves it, and the hidden rules page played as the browser would.
 */
public final class WithdrawScreens {
    private static String token;

    private WithdrawScreens() {
    }

    /** A fresh borrower with the basic checking items done and the evaluation finished. */
    public static StubServer borrowerWithCreditLine() {
        StubServer server = TestServer.start();
        server.reset();
        server.registerUser(StubServer.TEST_PHONE, StubServer.TEST_PASSWORD);
        token = server.login(StubServer.TEST_PHONE);
        post("/gw/cashloan/api/v2/borrower/idinformation/details", "application/x-www-form-urlencoded",
                "name=Li%20Lei&ssn=110101199001011234");
        post("/gw/cashloan/api/v2/cashloan/material/baseinfo", "application/x-www-form-urlencoded", "education=college");
        post("/gw/cashloan/api/v2/cashloan/material/contacts", "application/x-www-form-urlencoded", "contacts=[]");
        post("/gw/loanriver-api/v3/borrowers/self/credit-evaluations", "application/json", "{}");
        Waits.until(() -> creditLines().length() > 0);
        JWTPrefs.saveToken(token);
        return server;
    }

    /** Binds an ICBC card through the server's API, as the bank-card screen posts it. */
    public static void bindCard() {
        post("/gw/cashloan/api/v2/cashloan/material/bindbankcard", "application/x-www-form-urlencoded",
                "bankCard=6222020000001234&phone=13800000000");
    }

    /** A withdrawal through the server's API, as the confirm screen posts it. */
    public static String withdraw(double amount) {
        return post("/gw/loanriver-api/v3/borrow-accounts/self/creditline-withdrawals", "application/json",
                "{\"appAmount\":" + amount + ",\"loanMaturity\":\"M3\",\"paymentMethod\":\"AMORTIZATION\",\"productCode\":\"LOAN_RIVER\"}");
    }

    /** The launcher restores the saved session, as at the app's start. */
    public static WelcomeActivity signIn() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    public static JSONObject creditLine() {
        try {
            return creditLines().getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONArray creditLines() {
        try {
            return new JSONArray(get("/gw/loanriver-api/v3/borrowers/self/creditlines"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String get(String path) {
        return TestServer.call(new Request.Builder().url(TestServer.start().url() + path).header("Authorization", token));
    }

    public static String post(String path, String type, String body) {
        return TestServer.call(new Request.Builder().url(TestServer.start().url() + path).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse(type), body)));
    }

    /** Runs the main looper, also the delayed work (the loading dialog's hide). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The loan platform as the home card opens it, with its rules page answered as given. */
    public static com.welronix.bpo.ui.LoanPlatformActivity platform(boolean conditionMet) {
        signIn();
        com.welronix.bpo.ui.LoanPlatformActivity platform =
                Robolectric.buildActivity(com.welronix.bpo.ui.LoanPlatformActivity.class).setup().get();
        WebView rules = platform.findViewById(com.welronix.bpo.R.id.jsWebview);
        Waits.until(() -> rulesPage(rules) != null);
        pageAnswers(rules, false);
        pageAnswers(rules, conditionMet);
        return platform;
    }

    /** The withdraw detail as the platform's "withdraw" opens it, its term rules answered as given. */
    public static WithDrawDetailActivity detail(boolean conditionMet) {
        com.welronix.bpo.ui.LoanPlatformActivity platform = platform(true);
        platform.findViewById(com.welronix.bpo.R.id.btnWithdraw).performClick();
        WithDrawDetailActivity detail = Robolectric.buildActivity(WithDrawDetailActivity.class, nextStarted(platform)).setup().get();
        WebView rules = detail.findViewById(com.welronix.bpo.R.id.jsWebview);
        Waits.until(() -> rulesPage(rules) != null);
        // The rules are tried in order; the test borrower's quota fails the first ("< 2000").
        pageAnswers(rules, false);
        pageAnswers(rules, conditionMet);
        return detail;
    }

    /** The confirmation as the detail's "next" opens it, the 3-month term chosen. */
    public static WithdrawActivity confirmation() {
        return confirmationController().get();
    }

    /** As {@link #confirmation()}, with the controller that moves it through its lifecycle. */
    public static org.robolectric.android.controller.ActivityController<WithdrawActivity> confirmationController() {
        WithDrawDetailActivity detail = detail(true);
        detail.findViewById(com.welronix.bpo.R.id.tvChooseRange).performClick();
        android.view.ViewGroup terms = (android.view.ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        terms.getChildAt(1).performClick();
        android.widget.TextView total = detail.findViewById(com.welronix.bpo.R.id.tvAmountPay);
        Waits.until(() -> total.length() > 0);
        detail.findViewById(com.welronix.bpo.R.id.btnNext).performClick();
        return Robolectric.buildActivity(WithdrawActivity.class, nextStarted(detail)).setup();
    }

    /** The texts a dialog shows, one per line. */
    public static String dialogText(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of the latest toast (the app's toasts are styled TextViews). */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView()).getText().toString();
    }

    /** The rules page the hidden WebView was given last. */
    public static String rulesPage(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /**
     * Plays the hidden rules page as a browser would (Robolectric's WebView runs no JavaScript):
     * the page finishes loading, the app calls its getRange() script, and the script navigates to
     * http://127.0.0.1?value=true or ?value=false as the condition was met or not.
     */
    public static void pageAnswers(WebView webView, boolean conditionMet) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "about:blank");
        if (!"javascript:getRange()".equals(shadowOf(webView).getLastLoadedUrl())) {
            throw new AssertionError("the app did not run the rules script: " + shadowOf(webView).getLastLoadedUrl());
        }
        client.onPageFinished(webView, "http://127.0.0.1/?value=" + conditionMet);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.welronix.bpo.ui.withdraw;

import static com.welronix.bpo.ui.withdraw.WithdrawScreens.bindCard;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.borrowerWithCreditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.confirmation;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.creditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.dialogText;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.get;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.nextStarted;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.withdraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.util.Formatter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.Waits;

/** The withdraw confirmation: the auto-deduct card, the agreement, and the withdrawal itself. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    private static String text(WithdrawActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the agreement text where its layout puts a link (or, if wanted, plain text); returns that link. */
    private static URLSpan tap(TextView agreement, boolean onALink) {
        Spanned text = (Spanned) agreement.getText();
        Layout layout = agreement.getLayout();
        float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f + agreement.getTotalPaddingTop();
        for (int x = 0; x < agreement.getWidth(); x++) {
            int offset = layout.getOffsetForHorizontal(0, x);
            URLSpan[] links = text.getSpans(offset, offset, URLSpan.class);
            if ((links.length > 0) == onALink) {
                float at = x + agreement.getTotalPaddingLeft();
                agreement.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, y, 0));
                agreement.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at, y, 0));
                return onALink ? links[0] : null;
            }
        }
        throw new AssertionError("nothing to tap");
    }

    @Test
    public void theBoundCardAndTheAgreementLetTheWithdrawalThroughToTheLoans() throws Exception {
        StubServer server = borrowerWithCreditLine();
        double leftQuota = creditLine().getDouble("leftQuota");
        bindCard();
        WithdrawActivity confirm = confirmation();
        Waits.until(() -> text(confirm, R.id.bankcardBind).contains("1234"));
        assertEquals("Industrial and Commercial Bank (1234)", text(confirm, R.id.bankcardBind));
        assertEquals(Formatter.formatMoney(leftQuota), text(confirm, R.id.tvAmountBorrow));
        assertEquals("3 months", text(confirm, R.id.tvRange));

        assertFalse("the agreement is not yet accepted", confirm.findViewById(R.id.btnNext).isEnabled());
        TextView agreement = confirm.findViewById(R.id.tvAgreement);
        assertEquals(2, ((Spanned) agreement.getText()).getSpans(0, agreement.length(), URLSpan.class).length);
        tap(agreement, false);
        assertNull("plain text opens nothing", nextStarted(confirm));
        URLSpan link = tap(agreement, true);
        Intent page = nextStarted(confirm);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(link.getURL(), page.getDataString());
        assertTrue(page.getDataString().endsWith("-agreement.html"));
        confirm.findViewById(R.id.rbAgreement).performClick();
        assertTrue(confirm.findViewById(R.id.btnNext).isEnabled());

        confirm.findViewById(R.id.btnNext).performClick();
        Waits.until(() -> server.count("POST", "/gw/loanriver-api/v3/borrow-accounts/self/creditline-withdrawals") > 0
                && org.robolectric.Shadows.shadowOf(confirm).peekNextStartedActivity() != null);
        Intent loans = nextStarted(confirm);
        assertEquals(BlankActivity.class.getName(), loans.getComponent().getClassName());
        assertEquals(R.layout.activity_loans, loans.getIntExtra("layoutId", 0));
        JSONArray applications = new JSONArray(get("/gw/loanriver-api/v3/borrowers/self/applications"));
        assertEquals(1, applications.length());
        assertEquals(leftQuota, applications.getJSONObject(0).getDouble("appAmount"), 0);
    }

    @Test
    public void aWithdrawalOverTheLeftQuotaIsRefusedByTheServerInADialog() {
        borrowerWithCreditLine();
        bindCard();
        WithdrawActivity confirm = confirmation();
        Waits.until(() -> text(confirm, R.id.bankcardBind).contains("1234"));
        withdraw(1000);
        double left = creditLine().optDouble("leftQuota");

        confirm.findViewById(R.id.rbAgreement).performClick();
        confirm.findViewById(R.id.btnNext).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("The amount is over your available quota of " + left));
        assertNull(nextStarted(confirm));
    }

    @Test
    public void withoutACardTheAccountRowOpensTheBindingAndNextIsRefused() {
        borrowerWithCreditLine();
        WithdrawActivity confirm = confirmation();
        Waits.until(() -> WithdrawScreens.creditLines().length() > 0);
        WithdrawScreens.idle();
        assertEquals(confirm.getString(R.string.bankCard_unBind), text(confirm, R.id.bankcardBind));

        confirm.findViewById(R.id.rbAgreement).performClick();
        confirm.findViewById(R.id.btnNext).performClick();
        assertEquals(confirm.getString(R.string.bankCard_unBind), WithdrawScreens.latestToast());
        assertNull(nextStarted(confirm));

        confirm.findViewById(R.id.layoutAccount).performClick();
        Intent binding = nextStarted(confirm);
        assertEquals(BlankActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals(R.layout.activity_bankcard, binding.getIntExtra("layoutId", 0));
        assertEquals(View.GONE, confirm.findViewById(R.id.imgBank).getVisibility());
    }
}

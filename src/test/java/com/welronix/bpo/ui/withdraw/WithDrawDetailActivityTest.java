package com.welronix.bpo.ui.withdraw;

import static com.welronix.bpo.ui.withdraw.WithdrawScreens.borrowerWithCreditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.creditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.detail;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.get;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.latestToast;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.nextStarted;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.rulesPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.util.Formatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Waits;

/** The withdraw detail: payment method, term from the maturity rules, payment summary, next. */
@RunWith(RobolectricTestRunner.class)
public class WithDrawDetailActivityTest {

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(WithDrawDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aChosenTermGivesThePaymentSummaryAndNextOpensTheConfirmation() throws Exception {
        borrowerWithCreditLine();
        double leftQuota = creditLine().getDouble("leftQuota");
        WithDrawDetailActivity detail = detail(true);
        assertTrue(rulesPage(detail.findViewById(R.id.jsWebview)).contains("var loan_appAmount = " + leftQuota + ";"));
        assertEquals(String.valueOf(leftQuota), text(detail, R.id.editAmount));
        assertTrue("two payment methods: the choice is shown, instalments first",
                ((android.widget.RadioButton) detail.findViewById(R.id.rbInstallment)).isChecked());

        detail.findViewById(R.id.tvChooseRange).performClick();
        ViewGroup terms = (ViewGroup) latestPopup().getContentView();
        assertEquals("3 months", ((TextView) terms.getChildAt(1)).getText().toString());
        terms.getChildAt(1).performClick();
        assertEquals("3 months", text(detail, R.id.tvChooseRange));
        Waits.until(() -> text(detail, R.id.tvAmountPay).length() > 0);

        JSONObject summary = new JSONObject(get("/gw/loanriver-api/v3/borrowers/self/applications/"
                + creditLine().getString("appId") + "/payment-summary?principal=" + leftQuota
                + "&paymentMethod=AMORTIZATION&loanMaturityType=M3&productCode=LOAN_RIVER"));
        String total = Formatter.formatMoney(summary.getDouble("totalAmount"));
        assertEquals(total, text(detail, R.id.tvAmountPay));
        detail.findViewById(R.id.ivAmountTip).performClick();
        TextView payments = latestPopup().getContentView().findViewById(R.id.tvPeriodNumber);
        assertEquals("3 payments", payments.getText().toString());
        latestPopup().getContentView().findViewById(R.id.ibClose).performClick();
        assertTrue(!latestPopup().isShowing());

        detail.findViewById(R.id.btnNext).performClick();
        Intent confirm = nextStarted(detail);
        assertEquals(WithdrawActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("M3", confirm.getStringExtra("LOANMATURITYTYPE"));
        assertEquals("3 months", confirm.getStringExtra("RANGE"));
        assertEquals("AMORTIZATION", confirm.getStringExtra("PAYMENTMETHOD"));
        assertEquals("LOAN_RIVER", confirm.getStringExtra("PRODUCTCODE"));
        assertEquals(total, confirm.getStringExtra("TOTALAMOUNT"));
        assertEquals(Formatter.formatMdDate(summary.getLong("lastRepaymentDate")), confirm.getStringExtra("PAYMENTDATE"));
        assertEquals(leftQuota, confirm.getDoubleExtra("LEFTQUOTA", 0), 0);
    }

    @Test
    public void nextIsRefusedUntilATermIsChosenAndAFailedRuleOffersNone() {
        borrowerWithCreditLine();
        WithDrawDetailActivity detail = detail(false);

        detail.findViewById(R.id.btnNext).performClick();
        assertEquals(detail.getString(R.string.wd_howLongRange), latestToast());
        assertNull(nextStarted(detail));

        PopupWindow before = latestPopup();
        detail.findViewById(R.id.tvChooseRange).performClick();
        assertEquals("no term offered when the rule's condition is not met", before, latestPopup());
        detail.findViewById(R.id.ivAmountTip).performClick();
        assertEquals(before, latestPopup());
    }
}

package com.welronix.bpo.ui.loan;

import static com.welronix.bpo.ui.loan.LoanScreens.CMB_CARD;
import static com.welronix.bpo.ui.loan.LoanScreens.ICBC_CARD;
import static com.welronix.bpo.ui.loan.LoanScreens.borrowerWithLoan;
import static com.welronix.bpo.ui.loan.LoanScreens.dialogText;
import static com.welronix.bpo.ui.loan.LoanScreens.loanDetail;
import static com.welronix.bpo.ui.loan.LoanScreens.nextStarted;
import static com.welronix.bpo.ui.loan.LoanScreens.payScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.payments.ui.PayDetailActivity;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A loan's detail as my loans opens it: single payment (A) and instalments (B), and the repay chain. */
@RunWith(RobolectricTestRunner.class)
public class LoanDetailTest {

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(hidden)";
    }

    @Test
    public void singlePaymentDetailRepaysTheAmountDueThroughThePaymentsLibrary() {
        borrowerWithLoan(ICBC_CARD, 2000, "D14", "BULLET");
        BlankActivity detail = loanDetail();
        View root = detail.getWindow().getDecorView();
        assertEquals(R.layout.activity_loan_detail_a, detail.getIntent().getIntExtra("layoutId", 0));
        assertEquals("Loan River", text(root, R.id.tvLoanName));
        assertEquals("2,000.00, one repayment", text(root, R.id.tvRule));
        assertEquals("2,018.67", text(root, R.id.tvOutstandingAmount));
        assertEquals("(hidden)", text(root, R.id.tvOverdue));

        root.findViewById(R.id.tvDetail).performClick();
        Intent info = nextStarted(detail);
        assertEquals(R.layout.activity_loan_detail_info, info.getIntExtra("layoutId", 0));
        assertEquals("repayment", info.getStringExtra("loantype"));

        root.findViewById(R.id.btnRepayment).performClick();
        Intent pay = payScreen();
        assertEquals(PayDetailActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2018.67", pay.getStringExtra("amount"));
        assertEquals(String.valueOf(detail.getIntent().getLongExtra("loanId", 0)), pay.getStringExtra("loanId"));
        assertEquals("CURRENT_REPAYMENT", pay.getStringExtra("fundPurpose"));
    }

    @Test
    public void instalmentDetailShowsTheTimelineAndOpensRepaymentAndSettlement() {
        borrowerWithLoan(ICBC_CARD, 3000, "M3", "AMORTIZATION");
        BlankActivity detail = loanDetail();
        View root = detail.getWindow().getDecorView();
        assertEquals("3,000.00 in 3 periods", text(root, R.id.tvRule));
        assertEquals("3,120.00", text(root, R.id.tvOutstandingAmount));
        ViewGroup timeline = detail.findViewById(R.id.layoutProgress);
        assertEquals(3, timeline.getChildCount());
        View current = timeline.getChildAt(0);
        assertEquals("1,060.00", text(current, R.id.tvAmount));
        assertEquals("(hidden)", text(current, R.id.tvDesc));
        assertEquals("Repay now", text(current, R.id.tvRepayment));
        assertEquals("Pending", text(timeline.getChildAt(2), R.id.tvDesc));
        assertEquals("(hidden)", text(timeline.getChildAt(2), R.id.tvRepayment));

        current.findViewById(R.id.tvDetail).performClick();
        assertEquals("singleRepayment", nextStarted(detail).getStringExtra("loantype"));
        root.findViewById(R.id.tvSettlementBtn).performClick();
        Intent settle = nextStarted(detail);
        assertEquals("settlement", settle.getStringExtra("loantype"));
        assertEquals("Early settlement", settle.getStringExtra("title"));

        current.findViewById(R.id.tvRepayment).performClick();
        assertEquals("1060.0", payScreen().getStringExtra("amount"));
    }

    @Test
    public void anAmountOverTheBankLimitIsRepaidInParts() {
        // CMB cards take at most 5000 a payment; 6000 for a month is 6120 due
        borrowerWithLoan(CMB_CARD, 6000, "M1", "BULLET");
        BlankActivity detail = loanDetail();
        detail.findViewById(R.id.btnRepayment).performClick();
        testsupport.Waits.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("5,000.00"));
        String message = dialogText();
        assertTrue(message, message.contains("5,000.00") && message.contains("2") && message.contains("1,120.00"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Intent pay = payScreen();
        assertEquals("5000.0", pay.getStringExtra("amount"));
    }

    @Test
    public void aOnePeriodInstalmentLoanShowsOneTimelineRow() {
        borrowerWithLoan(ICBC_CARD, 3000, "M1", "AMORTIZATION");
        BlankActivity detail = loanDetail();
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.layoutProgress)).getChildCount());
    }
}

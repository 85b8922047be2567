package com.welronix.bpo.ui;

import static com.welronix.bpo.ui.loan.LoanScreens.CMB_CARD;
import static com.welronix.bpo.ui.loan.LoanScreens.ICBC_CARD;
import static com.welronix.bpo.ui.loan.LoanScreens.borrowerWithLoan;
import static com.welronix.bpo.ui.loan.LoanScreens.loanDetail;
import static com.welronix.bpo.ui.loan.LoanScreens.nextStarted;
import static com.welronix.bpo.ui.loan.LoanScreens.open;
import static com.welronix.bpo.ui.loan.LoanScreens.payScreen;
import static com.welronix.bpo.ui.loan.LoanScreens.dialogText;
import static com.welronix.bpo.ui.loan.LoanScreens.get;
import static com.welronix.bpo.ui.loan.LoanScreens.payDetail;
import static com.welronix.bpo.ui.loan.LoanScreens.payWithSmsCode;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Waits;

/** The repayment and early-settlement detail as an instalment loan's detail opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoanDetailInfoFragmentTest {

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(hidden)";
    }

    private static BlankActivity info(BlankActivity detail, View button) {
        button.performClick();
        BlankActivity info = open(nextStarted(detail));
        TextView amount = info.findViewById(R.id.tvAmount);
        Waits.until(() -> amount.length() > 0);
        return info;
    }

    @Test
    public void repaymentAndSettlementShowTheirFeesAndPayThroughThePaymentsLibrary() {
        borrowerWithLoan(ICBC_CARD, 3000, "M3", "AMORTIZATION");
        BlankActivity detail = loanDetail();
        View current = ((ViewGroup) detail.findViewById(R.id.layoutProgress)).getChildAt(0);

        BlankActivity repayment = info(detail, current.findViewById(R.id.tvDetail));
        View root = repayment.getWindow().getDecorView();
        assertEquals("Amount due this period", text(root, R.id.tvTitle));
        assertEquals("1,060.00", text(root, R.id.tvAmount));
        assertEquals("1,000.00", text(root, R.id.tvPrncpAccr));
        assertEquals("45.00", text(root, R.id.tvTotalInterest));
        assertEquals("15.00", text(root, R.id.tvTotalManagmentFee));
        assertEquals("0.00", text(root, R.id.tvTotalOtherFee));
        assertEquals(View.GONE, ((View) root.findViewById(R.id.tvTotalFeeAccr).getParent()).getVisibility());
        root.findViewById(R.id.btnRepayment).performClick();
        assertEquals("CURRENT_REPAYMENT", payScreen().getStringExtra("fundPurpose"));

        BlankActivity settlement = info(detail, detail.findViewById(R.id.tvSettlementBtn));
        root = settlement.getWindow().getDecorView();
        assertEquals("Early settlement", settlement.getTitle().toString());
        assertEquals("Amount to settle", text(root, R.id.tvTitle));
        assertEquals("3,060.00", text(root, R.id.tvAmount));
        assertEquals("3,000.00", text(root, R.id.tvPrncpAccr));
        root.findViewById(R.id.btnRepayment).performClick();
        android.content.Intent pay = payScreen();
        assertEquals("EARLY_PAY_OFF", pay.getStringExtra("fundPurpose"));
        assertEquals("3060.0", pay.getStringExtra("amount"));
    }

    @Test
    public void aLoanSettledThroughThePaymentsLibraryHasNothingLeftToSettle() {
        borrowerWithLoan(ICBC_CARD, 3000, "M3", "AMORTIZATION");
        BlankActivity detail = loanDetail();
        long loanId = detail.getIntent().getLongExtra("loanId", 0);
        BlankActivity settlement = info(detail, detail.findViewById(R.id.tvSettlementBtn));
        settlement.findViewById(R.id.btnRepayment).performClick();
        payWithSmsCode(payDetail(payScreen()));
        assertTrue(settlement.isFinishing());
        assertEquals("EXECUTED", nextStarted(settlement).getStringExtra("result"));
        assertTrue(get("/gw/loanriver-api/v3/borrow-accounts/self/loans").contains("SETTLED"));

        LoanDetailInfoFragment.open(detail, loanId, new int[1], "settlement");
        BlankActivity settled = open(nextStarted(detail));
        TextView amount = settled.findViewById(R.id.tvAmount);
        Waits.until(() -> amount.length() > 0);
        assertEquals("0.00", amount.getText().toString());
        settled.findViewById(R.id.btnRepayment).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("being processed"));
    }

    @Test
    public void aSettlementOverTheBankLimitWarnsAgainAfterTheWarningWasDismissed() {
        // CMB cards take at most 5000 a payment
        borrowerWithLoan(CMB_CARD, 6000, "M3", "AMORTIZATION");
        BlankActivity detail = loanDetail();
        View repay = info(detail, detail.findViewById(R.id.tvSettlementBtn)).findViewById(R.id.btnRepayment);
        repay.performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("5,000.00"));
        Dialog warning = ShadowDialog.getLatestDialog();
        String tips = dialogText();
        warning.cancel();

        repay.performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != warning && dialogText().equals(tips));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals("5000.0", payScreen().getStringExtra("amount"));
    }
}

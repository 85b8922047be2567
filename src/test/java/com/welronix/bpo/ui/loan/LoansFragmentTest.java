package com.welronix.bpo.ui.loan;

import static com.welronix.bpo.ui.loan.LoanScreens.ICBC_CARD;
import static com.welronix.bpo.ui.loan.LoanScreens.borrowerWithLoan;
import static com.welronix.bpo.ui.loan.LoanScreens.myLoans;
import static com.welronix.bpo.ui.loan.LoanScreens.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Waits;

/** My loans, reached from the Mine tab: the loan rows, the card header, and the way to a loan's detail. */
@RunWith(RobolectricTestRunner.class)
public class LoansFragmentTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myLoansShowTheLoanAndTheCardAndOpenTheInstalmentDetail() {
        borrowerWithLoan(ICBC_CARD, 3000, "M3", "AMORTIZATION");
        BlankActivity loans = myLoans();

        assertEquals("My loans", loans.getTitle().toString());
        TextView card = loans.findViewById(R.id.tvCardInfo);
        Waits.until(() -> card.length() > 0);
        assertEquals("Industrial and Commercial Bank ****1234", text(loans.getWindow().getDecorView(), R.id.tvCardInfo));
        assertEquals("Being paid out: 0", text(loans.getWindow().getDecorView(), R.id.tvTotal));
        ListView list = loans.findViewById(R.id.listView);
        Waits.until(() -> list.getChildCount() > 1 && text(list.getChildAt(1), R.id.tvProgress).length() > 0);
        View row = list.getChildAt(1);
        assertEquals("Period 1/3", text(row, R.id.tvProgress));
        assertEquals("No repayment due yet", text(row, R.id.tvDesc));
        assertEquals(true, text(row, R.id.tvLoanInfo).endsWith("3,000.00"));

        row.performClick();
        Intent detail = nextStarted(loans);
        assertEquals(BlankActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(R.layout.activity_loan_detail_b, detail.getIntExtra("layoutId", 0));
        assertEquals(true, detail.getLongExtra("loanId", -1) > 0);
    }
}

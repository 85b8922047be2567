package com.welronix.bpo.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.service.loanapplication.LoanEntity;
import com.welronix.bpo.service.repayment.LoanDetailEntity;
import com.welronix.bpo.util.Formatter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;

/**
 * The rule of a loan row in my loans: the amount due and the days left or overdue, worked out
 * from the loan detail's plans and period statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanRowRulesTest {

    private static final long DAY = 24L * 3600 * 1000;

    private LoansFragment fragment;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    private View row(String loanJson, String... periods) throws Exception {
        if (fragment == null) {
            BlankActivity activity = Robolectric.buildActivity(BlankActivity.class,
                    new Intent().putExtra("layoutId", R.layout.activity_loans)).setup().get();
            fragment = (LoansFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLoans);
        }
        ObjectMapper mapper = new ObjectMapper();
        LoanEntity loan = mapper.readValue(loanJson, LoanEntity.class);
        if (periods.length > 0) {
            StringBuilder plans = new StringBuilder();
            StringBuilder details = new StringBuilder();
            for (int i = 0; i < periods.length; i++) {
                // "status@days from today:amount"
                String[] p = periods[i].split("[@:]");
                long due = System.currentTimeMillis() + Long.parseLong(p[1]) * DAY;
                plans.append(i > 0 ? "," : "").append("{\"periodIndex\":").append(i + 1).append(",\"dueD\":").append(due)
                        .append(",\"totalAmount\":").append(p[2]).append('}');
                details.append(i > 0 ? "," : "").append("{\"periodIndex\":").append(i + 1).append(",\"dueD\":").append(due)
                        .append(",\"status\":\"").append(p[0]).append("\"}");
            }
            loan.setDetail(mapper.readValue("{\"approvedAmount\":3000,\"currentPeriodNumber\":1,\"totalPeriodNumber\":" + periods.length
                    + ",\"paymentPlans\":[" + plans + "],\"paymentDetails\":[" + details + "]}", LoanDetailEntity.class));
        }
        View row = LayoutInflater.from(fragment.getContext()).inflate(R.layout.list_loans_item, null);
        fragment.bindView(fragment.getContext(), row, loan, 0);
        return row;
    }

    /** The text of a view of the row, or "(hidden)" when it or a parent within the row is not visible. */
    private static String text(View row, int id) {
        View view = row.findViewById(id);
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return "(hidden)";
            }
        }
        return ((TextView) view).getText().toString();
    }

    @Test
    public void amountDueAndDaysLeftOrOverdue() throws Exception {
        String loan = "{\"loanId\":7,\"status\":\"ISSUED\",\"applyTime\":1500000000000}";

        View farAhead = row(loan, "S11_FUTURE@10:1000", "S11_FUTURE@40:1000");
        assertEquals("No repayment due yet", text(farAhead, R.id.tvDesc));
        assertEquals("(hidden)", text(farAhead, R.id.btnRepayment));

        View soon = row(loan, "S12_NOTIFIED@3:1050.5", "S11_FUTURE@33:1000");
        assertEquals("1,050.50", text(soon, R.id.tvAmount));
        assertEquals("3 days left", text(soon, R.id.tvLeft));
        assertEquals("(hidden)", text(soon, R.id.tvDelay));
        assertEquals("Repay", text(soon, R.id.btnRepayment));

        View late = row(loan, "S13_PENDING_ACH@-2:800", "S11_FUTURE@28:800");
        assertEquals("2 days overdue", text(late, R.id.tvDelay));
        assertEquals("Repay", text(late, R.id.btnRepayment));

        // overdue periods are summed; the next one is then left out
        View overdue = row(loan, "S17_CLOSED_PAID@-40:500", "S14_PENDING_GRACE_PERIOD@-10:500", "S16_CLOSED_UNPAID@-5:600", "S11_FUTURE@20:700");
        assertEquals("1,100.00", text(overdue, R.id.tvAmount));
        assertEquals("(hidden)", text(overdue, R.id.tvLeft));
        assertEquals("(hidden)", text(overdue, R.id.tvDelay));

        View paidOut = row("{\"loanId\":8,\"status\":\"IN_FUNDING\",\"appAmount\":2000,\"applyTime\":1500000000000,\"withdraw\":true}");
        assertEquals("Being paid out", text(paidOut, R.id.tvDesc));
        assertEquals("(hidden)", text(paidOut, R.id.tvAmount));
    }

    @Test
    public void aRecycledRowShowsItsNewLoanBeforeTheDetailArrives() throws Exception {
        View row = row("{\"loanId\":7,\"status\":\"ISSUED\",\"applyTime\":1500000000000}", "S11_FUTURE@10:1000");
        LoanEntity other = new ObjectMapper().readValue("{\"loanId\":9,\"status\":\"ISSUED\",\"applyTime\":1600000000000}", LoanEntity.class);
        fragment.bindView(fragment.getContext(), row, other, 0);
        assertTrue(text(row, R.id.tvLoanInfo).contains(Formatter.formatYearMonthDay(1600000000000L)));
    }
}

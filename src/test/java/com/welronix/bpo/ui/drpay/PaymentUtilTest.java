package com.welronix.bpo.ui.drpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestServer;

/**
 * The payments library's result broadcast, as the loan screens hand it to PaymentUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentUtilTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    private static Intent payResult(String status, String transactionStatus) {
        Intent intent = new Intent("LBPAY_ACTION");
        intent.putExtra("RESPONSE", "{\"action\":\"LBPAY_ACTION\",\"status\":\"" + status + "\",\"content\":{\"status\":\"" + status
                + "\",\"transactionStatus\":\"" + transactionStatus + "\",\"transId\":\"T1\",\"couponId\":\"\"}}");
        return intent;
    }

    /** The result page the loan screen opens for this broadcast, or null if it opens none. */
    private static Intent resultPage(Intent broadcast) {
        BlankActivity loanScreen = Robolectric.buildActivity(BlankActivity.class,
                new Intent().putExtra("layoutId", R.layout.list_footer_loan)).setup().get();
        PaymentUtil.handlePayResult(broadcast, loanScreen, 150.5, "P1");
        return shadowOf(loanScreen).getNextStartedActivity();
    }

    @Test
    public void successfulRepaymentShowsTheSuccessPageWithTheAmount() {
        Intent page = resultPage(payResult("SUCCEED", "EXECUTED"));

        ActivityController<BlankActivity> controller = Robolectric.buildActivity(BlankActivity.class, page).setup();
        BlankActivity activity = controller.get();
        assertEquals("Repayment done", activity.getTitle().toString());
        assertEquals("Success", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("You repaid 150.50.", ((TextView) activity.findViewById(R.id.tvDesc)).getText().toString());
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void resultStatusMapping() {
        assertEquals("EXECUTED", resultPage(payResult("SUCCEED", "EXECUTED")).getStringExtra("result"));
        assertEquals("WAITING", resultPage(payResult("SUCCEED", "PROCESSING")).getStringExtra("result"));
        assertEquals("FAILED", resultPage(payResult("FAILED", "")).getStringExtra("result"));
        assertEquals("FAILED", resultPage(payResult("", "")).getStringExtra("result"));
        assertNull(resultPage(payResult("CANCELLED", "")));
        assertNull(resultPage(new Intent("OTHER_ACTION")));
    }

    @Test
    public void instalmentMethodsOpenTheTimelineDetail() {
        assertEquals(true, PaymentUtil.isRepaymentType("EQUAL_PRINCIPAL_INTEREST"));
        assertEquals(true, PaymentUtil.isRepaymentType("MONTHLY_AMORTIZATION"));
        assertEquals(false, PaymentUtil.isRepaymentType("BULLET"));
        assertEquals(false, PaymentUtil.isRepaymentType("A"));
    }
}

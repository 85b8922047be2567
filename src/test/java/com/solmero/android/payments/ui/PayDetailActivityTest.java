package com.solmero.android.payments.ui;

import static com.welronix.bpo.ui.loan.LoanScreens.CMB_CARD;
import static com.welronix.bpo.ui.loan.LoanScreens.ICBC_CARD;
import static com.welronix.bpo.ui.loan.LoanScreens.backToMyLoans;
import static com.welronix.bpo.ui.loan.LoanScreens.borrowerWithLoan;
import static com.welronix.bpo.ui.loan.LoanScreens.loanDetail;
import static com.welronix.bpo.ui.loan.LoanScreens.nextStarted;
import static com.welronix.bpo.ui.loan.LoanScreens.payDetail;
import static com.welronix.bpo.ui.loan.LoanScreens.payScreen;
import static com.welronix.bpo.ui.loan.LoanScreens.payWithSmsCode;
import static com.welronix.bpo.ui.loan.LoanScreens.smsScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.payments.base.DPayBlankActivity;
import com.solmero.android.widgets.MyEditText;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Waits;

/** The payments library as a loan's repay button opens it: amount, card, coupon, SMS confirmation, result. */
@RunWith(RobolectricTestRunner.class)
public class PayDetailActivityTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The payment confirmation of a 2000 single-payment loan (2018.67 due). */
    private static PayDetailActivity payForSinglePaymentLoan() {
        borrowerWithLoan(ICBC_CARD, 2000, "D14", "BULLET");
        loanDetail().findViewById(R.id.btnRepayment).performClick();
        return payDetail(payScreen());
    }

    @Test
    public void aRepaymentConfirmedBySmsChangesTheLoanThatMyLoansShow() {
        borrowerWithLoan(ICBC_CARD, 3000, "M3", "AMORTIZATION");
        BlankActivity detail = loanDetail();
        ((ViewGroup) detail.findViewById(R.id.layoutProgress)).getChildAt(0).findViewById(R.id.tvRepayment).performClick();
        PayDetailActivity pay = payDetail(payScreen());
        View root = pay.getWindow().getDecorView();
        assertEquals("1,060.00", text(root, R.id.tvPayAmount));
        assertEquals("10.00 off a repayment", text(root, R.id.tvCoupons));
        assertEquals("1,050.00", text(root, R.id.tvRealAmount));
        assertEquals("Card ending 1234", text(root, R.id.tvBankInfo));

        payWithSmsCode(pay);
        assertTrue("the confirmation screen closes with the result", pay.isFinishing());
        // the loan detail hands the result on: it closes and the result page opens
        assertTrue(detail.isFinishing());
        Intent result = nextStarted(detail);
        assertEquals("EXECUTED", result.getStringExtra("result"));
        BlankActivity page = Robolectric.buildActivity(BlankActivity.class, result).setup().get();
        assertEquals("Success", text(page.getWindow().getDecorView(), R.id.tvStatus));
        page.findViewById(R.id.btnDone).performClick();

        ListView list = backToMyLoans();
        Waits.until(() -> "Period 2/3".equals(text(list.getChildAt(1), R.id.tvProgress)));
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndCanBeRetyped() {
        PayDetailActivity pay = payForSinglePaymentLoan();
        PaySmsActivity sms = Robolectric.buildActivity(PaySmsActivity.class, smsScreen(pay)).setup().get();
        ((MyEditText) sms.findViewById(R.id.etCaptcha)).setText("0000000");
        sms.findViewById(R.id.btnGoPay).performClick();
        Waits.until(() -> text(sms.getWindow().getDecorView(), R.id.tvTipError).length() > 0);
        assertEquals("The code is not right", text(sms.getWindow().getDecorView(), R.id.tvTipError));
        assertTrue(sms.findViewById(R.id.btnGoPay).isEnabled());
    }

    @Test
    public void theCouponPickerChangesTheAmountToPay() {
        PayDetailActivity pay = payForSinglePaymentLoan();
        assertEquals("2,008.67", text(pay.getWindow().getDecorView(), R.id.tvRealAmount));
        pay.findViewById(R.id.lyCoupons).performClick();
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, nextStarted(pay)).setup().get();
        ListView list = coupons.findViewById(R.id.fragmentCoupons);
        Waits.until(() -> list.getChildCount() >= 3);
        // header row of the list, the coupon, then "don't use"
        assertEquals("10.00 off a repayment", text(list.getChildAt(1), R.id.txtName));
        list.getChildAt(2).performClick();
        assertTrue(coupons.isFinishing());
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(coupons).getResultIntent());
        assertEquals("No coupon", text(pay.getWindow().getDecorView(), R.id.tvCoupons));
        assertEquals("2,018.67", text(pay.getWindow().getDecorView(), R.id.tvRealAmount));
    }

    @Test
    public void aThirtyCentCouponTakesExactlyThirtyCentsOff() {
        PayDetailActivity pay = payForSinglePaymentLoan();
        pay.findViewById(R.id.lyCoupons).performClick();
        // the stub offers only a 10.00 coupon: the picker's answer for a 0.30 one, as its rows return it
        Intent picked = new Intent().putExtra("couponId", 302L).putExtra("deductAmount", 0.3)
                .putExtra("deductInfo", "0.30 off a repayment");
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals("0.30 off a repayment", text(pay.getWindow().getDecorView(), R.id.tvCoupons));
        assertEquals("2,018.37", text(pay.getWindow().getDecorView(), R.id.tvRealAmount));
    }

    @Test
    public void changingTheCardRemovesItAndBindsAnother() {
        PayDetailActivity pay = payForSinglePaymentLoan();
        pay.findViewById(R.id.lyBankInfo).performClick();
        BankInfoActivity info = Robolectric.buildActivity(BankInfoActivity.class, nextStarted(pay)).setup().get();
        assertEquals("Industrial and Commercial Bank, card ending 1234", text(info.getWindow().getDecorView(), R.id.tvBankInfo));
        info.findViewById(R.id.tvChangeBank).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Waits.until(info::isFinishing);
        assertEquals("Bind a bank card", text(pay.getWindow().getDecorView(), R.id.tvBankInfo));

        BindBankActivity bind = Robolectric.buildActivity(BindBankActivity.class, nextStarted(info)).setup().get();
        bind.findViewById(R.id.tvSupport).performClick();
        DPayBlankActivity banks = Robolectric.buildActivity(DPayBlankActivity.class, nextStarted(bind)).setup().get();
        assertEquals("Supported banks", banks.getSupportActionBar().getTitle().toString());
        ListView limits = (ListView) banks.findViewById(R.id.fragmentBankAmountLimit);
        Waits.until(() -> limits.getChildCount() > 3);
        assertTrue(text(limits.getChildAt(1), R.id.txtName).length() > 0);

        MyEditText card = bind.findViewById(R.id.etCardNumber);
        card.setText("622588");
        assertEquals("6225 88", card.getText().toString());
        ((MyEditText) bind.findViewById(R.id.etPhoneNumber)).setText("13800000000");
        assertFalse("six digits are not a card number", bind.findViewById(R.id.btnConfirm).isEnabled());
        card.setText(CMB_CARD);
        assertEquals("6225 8800 0000 5678 ", card.getText().toString());
        ((MyEditText) bind.findViewById(R.id.etPhoneNumber)).setText("13800000000");
        bind.findViewById(R.id.btnConfirm).performClick();
        Waits.until(bind::isFinishing);
        Waits.until(() -> text(pay.getWindow().getDecorView(), R.id.tvBankInfo).equals("Card ending 5678"));
    }
}

package com.welronix.bpo.ui.bankcard;

import static com.welronix.bpo.ui.withdraw.WithdrawScreens.borrowerWithCreditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.confirmationController;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.get;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.latestToast;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.ocr.bankcard.BankCardDetectActivity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.XListView;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.withdraw.WithdrawActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import dalravex.bankcard.CardScanner;
import stubserver.StubServer;
import testsupport.Waits;

/** Binding the auto-deduct card from the withdraw confirmation, and the banks' limits. */
@RunWith(RobolectricTestRunner.class)
public class BankCardFragmentTest {

    private static BlankActivity openBinding(WithdrawActivity confirm) {
        confirm.findViewById(R.id.layoutAccount).performClick();
        return Robolectric.buildActivity(BlankActivity.class, nextStarted(confirm)).setup().get();
    }

    @Test
    public void aScannedCardIsBoundAndTheConfirmationThenShowsIt() throws Exception {
        StubServer server = borrowerWithCreditLine();
        ActivityController<WithdrawActivity> confirm = confirmationController();
        BlankActivity binding = openBinding(confirm.get());
        View scan = binding.findViewById(R.id.imgScan);
        assertEquals(View.VISIBLE, scan.getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CardScanner.putCardInView("6222 0200 0000 5678", "ICBC");
        scan.performClick();
        ShadowActivity.IntentForResult started = shadowOf(binding).getNextStartedActivityForResult();
        BankCardDetectActivity scanner = Robolectric.buildActivity(BankCardDetectActivity.class, started.intent).setup().get();
        Waits.until(scanner::isFinishing);
        shadowOf(binding).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("6222 0200 0000 5678", ((MyEditText) binding.findViewById(R.id.editCardNum)).getText().toString());
        assertEquals(View.GONE, scan.getVisibility());

        ((MyEditText) binding.findViewById(R.id.editPhone)).setText("13800000000");
        binding.findViewById(R.id.btnBind).performClick();
        Waits.until(binding::isFinishing);
        assertEquals(binding.getString(R.string.success), latestToast());
        JSONObject card = new JSONArray(get("/gw/loanriver-api/v3/borrow-accounts/self/bankcards?bankAccountType=AUTO_DEDUCT")).getJSONObject(0);
        assertEquals("6222020000005678", card.getString("bankAccountNumber"));

        confirm.pause().resume();
        TextView account = confirm.get().findViewById(R.id.bankcardBind);
        Waits.until(() -> account.getText().toString().contains("5678"));
        assertEquals(card.getString("bankName") + " (5678)", account.getText().toString());
    }

    @Test
    public void aCardTheServerRefusesIsNotBoundAndSaysWhy() {
        borrowerWithCreditLine();
        BlankActivity binding = openBinding(confirmationController().get());

        binding.findViewById(R.id.btnBind).performClick();
        assertEquals(binding.getString(R.string.bankCard_cardNumberHint), latestToast());

        ((MyEditText) binding.findViewById(R.id.editCardNum)).setText("1234 5678 9012 3456");
        ((MyEditText) binding.findViewById(R.id.editPhone)).setText("13800000000");
        binding.findViewById(R.id.btnBind).performClick();
        Waits.until(() -> "The card number is not valid".equals(latestToast()));
        assertTrue(!binding.isFinishing());
    }

    @Test
    public void theBanksLimitsAreListedAndReloadedOnPull() throws Exception {
        StubServer server = borrowerWithCreditLine();
        BlankActivity binding = openBinding(confirmationController().get());
        binding.findViewById(R.id.tvSupportBanks).performClick();
        Intent limitsIntent = nextStarted(binding);
        assertEquals(R.layout.activity_bank_amount_limit, limitsIntent.getIntExtra("layoutId", 0));
        BlankActivity limits = Robolectric.buildActivity(BlankActivity.class, limitsIntent).setup().get();
        // the <fragment> tag gives the fragment's root, the list, its own id
        XListView list = limits.findViewById(R.id.fragmentBanksAmountLimit);
        JSONArray banks = new JSONObject(get("/gw/cashloan/api/v2/payment/fastpay/getAmountLimit")).getJSONObject("content").getJSONArray("data");
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= banks.length());

        TextView name = null;
        for (int i = 0; i < list.getChildCount() && name == null; i++) {
            name = list.getChildAt(i).findViewById(R.id.tvName);
        }
        JSONObject first = banks.getJSONObject(0);
        assertEquals(first.getString("bankName"), name.getText().toString());
        assertTrue(((TextView) ((View) name.getParent()).findViewById(R.id.tvDesc)).getText().toString().startsWith("Single "));

        int loads = server.count("GET", "/gw/cashloan/api/v2/payment/fastpay/getAmountLimit");
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));
        Waits.until(() -> server.count("GET", "/gw/cashloan/api/v2/payment/fastpay/getAmountLimit") > loads);
    }
}

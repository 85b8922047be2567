package com.welronix.bpo.ui.auth.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.ocr.bankcard.BankCardDetectActivity;
import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.widgets.MyEditText;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.auth.AuthScreens;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import dalravex.bankcard.CardScanner;
import testsupport.Waits;

/**
 * Credit card: holder name from the ID card, card number scanned by the bank-card scanner, bank
 * chosen from the supported banks, bound. The scanner returns the card it sees with a cached JPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardFragmentTest {

    @Before
    public void signIn() {
        AuthScreens.signIn().materials.put("IDENTITY_CARD_INFO",
                new ObjectMapper().createObjectNode().put("name", "Li Lei").put("ssn", "110101199001011234"));
    }

    @After
    public void takeCardAway() {
        CardScanner.putCardInView(null, null);
    }

    @Test
    public void scanPickBankAndBind() {
        AuthScreens.grantCameraAndStorage();
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_creditcard, "Credit card"));
        TextView holder = screen.findViewById(R.id.tvName);
        Waits.until(() -> holder.getText().length() > 0);

        // scan
        CardScanner.putCardInView("6222 0212 3456 7890", "ICBC");
        screen.findViewById(R.id.imgScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        BankCardDetectActivity scanner = Robolectric.buildActivity(BankCardDetectActivity.class, scan.intent).setup().get();
        Waits.until(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        BankCardDto card = BankCardDetectHelper.parseBankCard(shadowOf(scanner).getResultIntent());
        assertTrue(new File(card.getFilepath()).length() > 0);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("6222 0212 3456 7890", ((MyEditText) screen.findViewById(R.id.editCardNum)).getText().toString());

        // bank from the supported list
        screen.findViewById(R.id.layoutbanks).performClick();
        ShadowActivity.IntentForResult banksStart = shadowOf(screen).getNextStartedActivityForResult();
        BlankActivity banks = AuthScreens.open(banksStart.intent);
        ListView list = AuthScreens.listView(banks);
        Waits.until(() -> list.getChildCount() > 1);
        TextView row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).getText().length() > 0) {
                row = (TextView) list.getChildAt(i);
            }
        }
        row.performClick();
        assertTrue(banks.isFinishing());
        shadowOf(screen).receiveResult(banksStart.intent, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals(row.getText().toString(), ((TextView) screen.findViewById(R.id.tvBankName)).getText().toString());

        ((MyEditText) screen.findViewById(R.id.editPhone)).setText("13812345678");
        screen.findViewById(R.id.btnCommit).performClick();
        Waits.until(screen::isFinishing);
        assertEquals(AuthScreens.string(R.string.creditCard_success), AuthScreens.toast());
    }
}

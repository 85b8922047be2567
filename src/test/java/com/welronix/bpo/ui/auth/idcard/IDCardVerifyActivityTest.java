package com.welronix.bpo.ui.auth.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solmero.android.ocr.engine.IDCardOcrEngine;
import com.solmero.android.ocr.idcard.IDCardDetectActivity;
import com.solmero.android.ocr.idcard.__IDCardDetectGhostActivity;
import com.welronix.bpo.R;
import com.welronix.bpo.ui.auth.AuthScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Waits;

/**
 * ID card: scan the front (camera + recognition), check and confirm it, scan the back, confirm it,
 * preview, submit (init user, upload both photos, save the fields).
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardVerifyActivityTest {

    @Before
    public void signIn() {
        AuthScreens.signIn();
    }

    @After
    public void takeCardAway() {
        IDCardOcrEngine.putCardInView(null, null);
    }

    /** Runs one capture flow the app started: ghost activity, camera page, shutter. */
    private static void scan(IDCardVerifyActivity activity) {
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        __IDCardDetectGhostActivity ghost = Robolectric.buildActivity(__IDCardDetectGhostActivity.class, flow.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(ghost).getNextStartedActivityForResult();
        IDCardDetectActivity camera = Robolectric.buildActivity(IDCardDetectActivity.class, capture.intent).setup().get();
        camera.findViewById(com.solmero.android.ocr.card.R.id.ibCapture).performClick();
        Waits.until(camera::isFinishing);
        shadowOf(ghost).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(ghost.isFinishing());
        shadowOf(activity).receiveResult(flow.intent, shadowOf(ghost).getResultCode(), shadowOf(ghost).getResultIntent());
    }

    @Test
    public void scanConfirmAndSubmitBothSides() {
        AuthScreens.grantCameraAndStorage();
        IDCardOcrEngine.Front front = new IDCardOcrEngine.Front();
        front.name = "Li Lei";
        front.idNumber = "110101199001011234";
        front.address = "1 Main Road";
        front.nation = "Han";
        IDCardOcrEngine.Back back = new IDCardOcrEngine.Back();
        back.office = "City Police";
        back.validDate = "2015.01.01-2035.01.01";
        IDCardOcrEngine.putCardInView(front, back);

        IDCardVerifyActivity activity = Robolectric.buildActivity(IDCardVerifyActivity.class).setup().get();
        activity.findViewById(R.id.layoutScan).performClick();
        scan(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        EditText name = activity.findViewById(R.id.tvName);
        assertEquals("Li Lei", name.getText().toString());
        // an empty field is refused: nothing goes on
        name.setText("");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        name.setText("Li Leilei");
        activity.findViewById(R.id.btnConfirm).performClick();

        scan(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("City Police", ((EditText) activity.findViewById(R.id.tvOrg)).getText().toString());
        activity.findViewById(R.id.btnConfirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Li Leilei", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("2015.01.01-2035.01.01", ((TextView) activity.findViewById(R.id.tvValid)).getText().toString());
        activity.findViewById(R.id.btnCommit).performClick();
        Waits.until(activity::isFinishing);
        assertEquals(AuthScreens.string(R.string.success), AuthScreens.toast());
    }
}

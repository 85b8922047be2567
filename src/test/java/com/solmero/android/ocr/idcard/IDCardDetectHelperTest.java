package com.solmero.android.ocr.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.ocr.engine.IDCardOcrEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Waits;

/**
 * The ID-card flow's state machine: steps launched by the ghost activity, and how each step result
 * (OK, back, retry, restart, manual input) moves the flow.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardDetectHelperTest {

    private Activity caller;
    private __IDCardDetectGhostActivity ghost;

    @After
    public void endFlow() throws Exception {
        java.lang.reflect.Field instance = IDCardDetectHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        IDCardOcrEngine.putCardInView(null, null);
    }

    private void startFlow(IDCardDetectOptions options) {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        IDCardDetectHelper.startFlow(options).start(caller, 7);
        Intent ghostIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ghost = Robolectric.buildActivity(__IDCardDetectGhostActivity.class, ghostIntent).setup().get();
    }

    private ShadowActivity.IntentForResult nextStep() {
        return shadowOf(ghost).getNextStartedActivityForResult();
    }

    private static Intent front(String name) {
        return IDCardDetectHelper.putFrontFields(name, "110101199001011234", "1 Main Road", "19900101", "M", "Han", "/f.jpg", new Intent());
    }

    @Test
    public void defaultFlowStepsThroughCaptureAndConfirmAndReturnsBothSides() {
        startFlow(IDCardDetectOptions.DEFAULT);
        ShadowActivity.IntentForResult capture = nextStep();
        assertEquals(IDCardDetectActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(0, capture.intent.getIntExtra("extra_capture_type", -1));

        // retry relaunches the same capture step
        shadowOf(ghost).receiveResult(capture.intent, IDCardConstants.RESULT_RETRY, null);
        capture = nextStep();
        assertEquals(IDCardDetectActivity.class.getName(), capture.intent.getComponent().getClassName());

        shadowOf(ghost).receiveResult(capture.intent, Activity.RESULT_OK, front("Li Lei"));
        ShadowActivity.IntentForResult confirm = nextStep();
        assertEquals(IDCardFrontConfirmActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals("Li Lei", IDCardDetectHelper.frontDtoFromIntent(confirm.intent).getName());

        // back from the confirm screen goes back to the front capture
        shadowOf(ghost).receiveResult(confirm.intent, IDCardConstants.RESULT_BACK, null);
        capture = nextStep();
        assertEquals(0, capture.intent.getIntExtra("extra_capture_type", -1));
        shadowOf(ghost).receiveResult(capture.intent, Activity.RESULT_OK, front("Li Lei"));
        confirm = nextStep();
        shadowOf(ghost).receiveResult(confirm.intent, Activity.RESULT_OK, front("Li Lei"));

        ShadowActivity.IntentForResult backCapture = nextStep();
        assertEquals(1, backCapture.intent.getIntExtra("extra_capture_type", -1));
        shadowOf(ghost).receiveResult(backCapture.intent, Activity.RESULT_OK,
                IDCardDetectHelper.putBackFields("City Police", "2015.01.01-2035.01.01", "/b.jpg", new Intent()));
        ShadowActivity.IntentForResult backConfirm = nextStep();
        assertEquals(IDCardBackConfirmActivity.class.getName(), backConfirm.intent.getComponent().getClassName());
        shadowOf(ghost).receiveResult(backConfirm.intent, Activity.RESULT_OK,
                IDCardDetectHelper.putBackFields("City Police", "2015.01.01-2035.01.01", "/b.jpg", new Intent()));

        assertTrue(ghost.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ghost).getResultCode());
        IDCardDto dto = IDCardDetectHelper.idCardDtoFromIntent(shadowOf(ghost).getResultIntent());
        assertEquals("Li Lei", dto.getIdCardFront().getName());
        assertEquals("City Police", dto.getIdCardBack().getOffice());
    }

    @Test
    public void systemBackOnTheBackCaptureReopensTheFrontConfirmWithTheConfirmedFront() {
        startFlow(IDCardDetectOptions.DEFAULT);
        ShadowActivity.IntentForResult capture = nextStep();
        shadowOf(ghost).receiveResult(capture.intent, Activity.RESULT_OK, front("Li Lei"));
        ShadowActivity.IntentForResult confirm = nextStep();
        shadowOf(ghost).receiveResult(confirm.intent, Activity.RESULT_OK, front("Li Lei"));

        // the system back key on the back capture closes it without any data
        ShadowActivity.IntentForResult backCapture = nextStep();
        IDCardDetectActivity activity = Robolectric.buildActivity(IDCardDetectActivity.class, backCapture.intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        shadowOf(ghost).receiveResult(backCapture.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        confirm = nextStep();
        assertEquals(IDCardFrontConfirmActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals("Li Lei", IDCardDetectHelper.frontDtoFromIntent(confirm.intent).getName());
    }

    @Test
    public void restartBeginsAgainAndManualInputEndsTheFlowCancelled() {
        startFlow(IDCardDetectOptions.DEFAULT);
        ShadowActivity.IntentForResult capture = nextStep();
        shadowOf(ghost).receiveResult(capture.intent, Activity.RESULT_OK, front("Li Lei"));
        ShadowActivity.IntentForResult confirm = nextStep();
        shadowOf(ghost).receiveResult(confirm.intent, IDCardConstants.RESULT_RESTART, null);
        capture = nextStep();
        assertEquals(IDCardDetectActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(0, capture.intent.getIntExtra("extra_capture_type", -1));

        // while this flow runs, another start is ignored
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        IDCardDetectHelper.startFlow(IDCardDetectOptions.DEFAULT).start(other, 8);
        assertNull(shadowOf(other).getNextStartedActivityForResult());

        shadowOf(ghost).receiveResult(capture.intent, IDCardConstants.RESULT_MANUAL_INPUT, null);
        assertTrue(ghost.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ghost).getResultCode());
        assertTrue(shadowOf(ghost).getResultIntent().getBooleanExtra("extra_id_card_manual_input", false));
        // the flow is over: a new one starts
        IDCardDetectHelper.startFlow(IDCardDetectOptions.DEFAULT).start(other, 8);
        assertTrue(shadowOf(other).getNextStartedActivityForResult() != null);
    }

    @Test
    public void captureWithoutReadableSideIsRetriedThenTurnsToManualInputAndNothingReadCancels() {
        startFlow(IDCardDetectOptions.NO_BACK_NO_FRONT_ACTIVITY);
        for (int attempt = 1; attempt <= 4; attempt++) {
            ShadowActivity.IntentForResult capture = nextStep();
            IDCardDetectActivity activity = Robolectric.buildActivity(IDCardDetectActivity.class, capture.intent).setup().get();
            activity.findViewById(com.solmero.android.ocr.card.R.id.ibCapture).performClick();
            Waits.until(activity::isFinishing);
            int expected = attempt < 4 ? IDCardConstants.RESULT_RETRY : IDCardConstants.RESULT_MANUAL_INPUT;
            assertEquals(expected, shadowOf(activity).getResultCode());
            shadowOf(ghost).receiveResult(capture.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        assertTrue(ghost.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ghost).getResultCode());

        // a capture whose side is read but incomplete counts as nothing read: the flow cancels
        startFlow(IDCardDetectOptions.NO_FRONT_NO_BOTH_ACTIVITY);
        ShadowActivity.IntentForResult capture = nextStep();
        shadowOf(ghost).receiveResult(capture.intent, Activity.RESULT_OK,
                IDCardDetectHelper.putBackFields("", "2015.01.01-2035.01.01", "/b.jpg", new Intent()));
        assertTrue(ghost.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ghost).getResultCode());
        assertFalse(shadowOf(ghost).getResultIntent() != null
                && shadowOf(ghost).getResultIntent().hasExtra("extra_id_card_back"));
    }
}

package com.welronix.bpo.ui.auth.facedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.ocr.facedetect.FaceDetectHelper;
import com.welronix.bpo.R;
import com.welronix.bpo.ui.auth.AuthScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import testsupport.Waits;

/**
 * Face check: the liveness screen stops at the SDK licence, which is refused; behind the check the
 * liveness result (delta + best image) is handed back as the liveness screen would, and the app
 * uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {

    @Before
    public void signIn() {
        // a borrower whose ID card is verified
        StubServer.User user = AuthScreens.signIn();
        user.name = "Li Lei";
        user.ssn = "110101199001011234";
    }

    @Test
    public void livenessStopsAtTheRefusedLicenceAndTheResultIsUploaded() throws Exception {
        AuthScreens.grantCameraAndStorage();
        FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        activity.findViewById(R.id.btnFaceDetectStart).performClick();
        ShadowActivity.IntentForResult liveness = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.solmero.android.ocr.facedetect.megvil.FaceDetectActivity.class.getName(),
                liveness.intent.getComponent().getClassName());

        Activity livenessScreen = Robolectric.buildActivity(
                com.solmero.android.ocr.facedetect.megvil.FaceDetectActivity.class, liveness.intent).setup().get();
        Waits.until(() -> AuthScreens.string(R.string.drocr_megvil_init_failed).equals(AuthScreens.toast()));
        assertFalse(livenessScreen.isFinishing());

        File best = new File(RuntimeEnvironment.getApplication().getCacheDir(), "best.jpg");
        try (FileOutputStream out = new FileOutputStream(best)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Intent result = new Intent()
                .putExtra(FaceDetectHelper.EXTRA_MEGVIL_FACE_DETECT_DELTA, "delta-1")
                .putExtra(FaceDetectHelper.EXTRA_MEGVIL_FACE_DETECT_IMAGE, best.getAbsolutePath());
        shadowOf(activity).receiveResult(liveness.intent, Activity.RESULT_OK, result);
        Waits.until(activity::isFinishing);
        assertEquals(AuthScreens.string(R.string.faceDetect_success), AuthScreens.toast());
    }

    @Test
    public void cancelledLivenessFailsTheCheck() {
        AuthScreens.grantCameraAndStorage();
        FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        activity.findViewById(R.id.btnFaceDetectStart).performClick();
        ShadowActivity.IntentForResult liveness = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(liveness.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(AuthScreens.string(R.string.faceDetect_fail), AuthScreens.toast());
    }
}

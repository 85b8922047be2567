// Stand-in for the bank-card scanner engine (camera + native recognition; not in the tree and
// can't be had). Camera and engine are a device: this plain stand-in opens no camera and reads no
// frame. It "sees" the card put in front of it with putCardInView(number, bankName): once scanning
// runs and a card is in view, it reports the first frame and then the card (its number, bank name
// and a blank frame image) to the app's scan activity, as the engine does; with no card in view
// nothing is recognised. takePicture() hands back a blank frame.
package dalravex.bankcard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class CardScanner {
    private static String cardNumberInView;
    private static String bankNameInView;

    public int mPreviewWidth = 1280;
    public int mPreviewHeight = 720;

    private final BankCardOcrActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;
    private boolean flashOn;
    private boolean firstFrame = true;
    private String scanInstructions;

    /** The card held in front of the camera (null: none). */
    public static void putCardInView(String cardNumber, String bankName) {
        cardNumberInView = cardNumber;
        bankNameInView = bankName;
    }

    public CardScanner(BankCardOcrActivity activity) {
        this.activity = activity;
    }

    public void prepareScanner() {
    }

    public void setScanInstructions(String instructions) {
        scanInstructions = instructions;
    }

    public boolean resumeScanning(SurfaceHolder holder) {
        scanning = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!scanning) {
                    return;
                }
                if (firstFrame) {
                    firstFrame = false;
                    activity.InvalidateOverlapView();
                }
                if (cardNumberInView != null) {
                    EXBankCardInfo info = new EXBankCardInfo();
                    info.timestart = System.currentTimeMillis();
                    info.strNumbers = cardNumberInView;
                    info.strBankName = bankNameInView;
                    info.charCount = cardNumberInView.replace(" ", "").length();
                    info.fullImage = blankFrame();
                    info.bitmap = Bitmap.createBitmap(info.fullImage, 0, 0, 856, 540);
                    info.timeend = System.currentTimeMillis();
                    activity.onCardDetected(info);
                }
            }
        });
        return true;
    }

    public void pauseScanning() {
        scanning = false;
    }

    public void endScanning() {
        scanning = false;
    }

    /** Guide frame in preview pixels: a card-shaped (85.6 x 54) area in the middle. */
    public Rect getGuideFrame() {
        int width = mPreviewWidth * 3 / 4;
        int height = width * 54 / 86;
        int left = (mPreviewWidth - width) / 2;
        int top = (mPreviewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public boolean setFlashOn(boolean on) {
        flashOn = on;
        return true;
    }

    public void triggerAutoFocus(boolean manual) {
    }

    public void takePicture() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.onPictureTaken(blankFrame());
            }
        });
    }

    private Bitmap blankFrame() {
        Bitmap frame = Bitmap.createBitmap(mPreviewWidth, mPreviewHeight, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }
}

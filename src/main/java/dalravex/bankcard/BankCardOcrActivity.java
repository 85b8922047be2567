/*
 * Runs a live camera scan of a bank card and returns the recognized bank name, card number, saved
 * image path and timing to the caller as an activity result. onCreate probes the camera, builds a
 * CardScanner and stacks a camera Preview under an OverlayView in the content layout. onResume
 * then starts scanning on the preview's surface and, when configured, arms a timeout that shows a
 * shutter. Results arrive in onCardDetected or onPictureTaken, which pause the scanner before
 * handling the frame. The two recognized bitmaps live in static fields shared by every instance,
 * and each is recycled before it is replaced.
 */
package dalravex.bankcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CheckableImageButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.func.Action1;
import com.solmero.android.ocr.utils.BitmapUtils;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.File;

/**
 * 扫描 银行信息的activity
 */

public class BankCardOcrActivity extends AppCompatActivity {

    public String TAG = "BankCardOcrActivity";

    /**
     * 超时时长
     */
    public static final int OVERTIME_LENGTH = 15 * 1000;

    /**
     * 识别结果的缓存文件夹
     */
    private static final String CACHE_DIR_NAME = "ocr_bankcard_cache";

    /**
     * 文件前缀
     */
    private static final String IMAGE_PREFIX = "bankcard_";
    /**
     * 文件后缀
     */
    private static final String IMAGE_SUFFIX = ".jpg";
    /**
     * 框的id
     */
    public static final int FRAME_ID = 1;
    /**
     * 操作栏的id
     */
    public static final int UIBAR_ID = 2;
    /**
     * 标记图片
     */
    public static Bitmap markedCardImage = null;
    /**
     * 全图
     */
    public static Bitmap cardFullImage = null;
    /**
     * 是否有相机
     */
    private boolean bCamera;
    /**
     * 银行卡的主人
     */
    private String bankCardOwner;
    /**
     * 银行卡的信息
     */
    private EXBankCardInfo mCardInfo;
    /**
     * 引导框
     */
    private Rect mGuideFrame;
    /**
     * 扫描器
     */
    private CardScanner mCardScanner;
    /**
     * Created only in setPreviewLayout, so it stays null when there is no camera or scanner setup
     * threw; startDetection and setFlashOn test it before touching the scanner.
     */
    Preview mPreview;
    /**
     * 主要的Layout
     */
    private FrameLayout mMainLayout;
    /**
     * 缓存文件夹路径
     */
    private String cacheDir;
    /**
     * 超时
     */
    private Handler overtimeHandler = new Handler();

    /**
     * 超时操作
     */
    private Runnable overtimeRunnable = new Runnable() {
        // Fires OVERTIME_LENGTH (15000 ms) after a successful start, only when the take-photo
        // config flag is on. It swaps the scan hint for the overtime hint and shows the shutter so
        // the user can capture by hand.
        @Override
        public void run() {
            mCardScanner.setScanInstructions(getString(R.string.drocr_scan_overtime_hint));
            mOverlay.showShutter(true);
        }
    };

    // Android widgets
    private ImageView ivBack;
    private CheckableImageButton ivFlashlight;
    private OverlayView mOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drocr_activity_bank_card);
        // getStringExtra gives null when the extra is absent; the value is passed on to the
        // overlay in setPreviewLayout.
        bankCardOwner = getIntent().getStringExtra("extra_bank_card_owner");
        // init must run before setContentView's views are used for the preview, and the cache
        // folder is only needed later, when a card is detected.
        init();
        initCacheDir();
    }

    /**
     * 初始化缓存地址
     */
    private void initCacheDir() {
        // The folder sits under the app's own cache directory, and mkdir creates just this one
        // level.
        File file = new File(getCacheDir(), CACHE_DIR_NAME);
        if (!file.exists()) {
            file.mkdir();
        }
        cacheDir = file.getAbsolutePath();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // bCamera false means init already showed an error toast, so nothing is started and no
        // timeout is posted.
        if (bCamera) {
            Log.i("DEBUG_TIME", "CardRecoActivity_onResume1=" + System.currentTimeMillis());
            // 全屏并保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            Log.i("DEBUG_TIME", "CardRecoActivity_onResume2=" + System.currentTimeMillis());
            // Returns false when mPreview is null after failed setup, or when the scanner cannot
            // resume on the surface holder.
            if (!startDetection()) {
                Log.e(TAG, "Could not connect to camera.");
            } else {
                // Forces the torch off on every resume so the flash button and the hardware agree
                // after a pause.
                setFlashOn(false);
                if (getResources().getBoolean(R.bool.drocr_config_enable_bank_card_take_photo)) {
                    overtimeHandler.postDelayed(overtimeRunnable, OVERTIME_LENGTH);
                }
            }
            Log.i("DEBUG_TIME", "CardRecoActivity_onResume3=" + System.currentTimeMillis());

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setFlashOn(false);
        if (mCardScanner != null) {
            mCardScanner.pauseScanning();
        }
        // onPause removes the pending timeout, so each resume restarts the 15 s countdown from
        // zero.
        overtimeHandler.removeCallbacks(overtimeRunnable);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // With mOverlay null, setFlashOn no longer calls into the scanner during or after
        // teardown.
        mOverlay = null;
        if (mCardScanner != null) {
            mCardScanner.endScanning();
            mCardScanner = null;
        }
        super.onDestroy();
    }

    private void init() {
        bCamera = hardwareSupportCheck();
        if (bCamera) {
            Log.i("DEBUG_TIME1", "CardRecoActivity_onCreate=" + System.currentTimeMillis());

            try {
                mGuideFrame = new Rect();
                mCardScanner = new CardScanner(this);
                mCardScanner.prepareScanner();
                setPreviewLayout();
            } catch (Exception e) {
                // Any setup exception is shown as a toast; mPreview then stays null, so onResume's
                // startDetection returns false.
                handleGeneralExceptionError(e.getMessage());
            }

            Log.i("DEBUG_TIME", "CardRecoActivity_onCreate=" + System.currentTimeMillis());


        } else {
            handleGeneralExceptionError(getString(R.string.drocr_bankcard_open_camera_failed));
        }
    }

    /**
     * Shows the message as a long toast centred on screen and shifted 60 px down.
     */
    private void handleGeneralExceptionError(String message) {
        Toast tst = Toast.makeText(this, message, Toast.LENGTH_LONG);
        tst.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 60);
        if (!(tst instanceof Toast)) {
            tst.show();
        } else {
            VdsAgent.showToast(tst);
        }
    }

    /**
     * @return {@link Camera} 是否打开相机成功
     */
    public static boolean hardwareSupportCheck() {
        boolean cameraOpenable = true;
        Camera camera = null;
        try {
            // Camera.open returns null when the device has no back-facing camera and throws
            // RuntimeException when the camera is busy or not permitted; both cases make the check
            // return false.
            camera = Camera.open();
        } catch (RuntimeException ex) {
            cameraOpenable = false;
        }
        if (camera == null) {
            return false;
        }
        // The probe camera is released at once so the scanner can open it afterwards.
        camera.release();
        return cameraOpenable;
    }

    /**
     * Maps the scanner's guide frame from camera preview pixels to screen pixels and hands it,
     * with the surface bounds, to the overlay. For example, a 1080-wide surface over a 1920-wide
     * preview gives a ratio of 0.5625, so a left edge of 400 becomes 225 before the offset by the
     * surface's left and top. The width ratio scales both axes.
     */
    void InvalidateOverlapView() {
        Log.d(TAG, "mFirstPreviewFrame");
        SurfaceView sfv = mPreview.getSurfaceView();
        int sfvLeft = sfv.getLeft();
        int sfvTop = sfv.getTop();
        int sfvRight = sfv.getRight();
        int sfvBottom = sfv.getBottom();

        Log.i("DEBUG_TIME", "CardRecoActivity_InvalidateOverlapView=" + System.currentTimeMillis());

        mGuideFrame = mCardScanner.getGuideFrame();
        float fCameraRatio = sfv.getWidth() * 1.0f / mCardScanner.mPreviewWidth;

        mGuideFrame.left = (int) (mGuideFrame.left * fCameraRatio);
        mGuideFrame.top = (int) (mGuideFrame.top * fCameraRatio);
        mGuideFrame.right = (int) (mGuideFrame.right * fCameraRatio);
        mGuideFrame.bottom = (int) (mGuideFrame.bottom * fCameraRatio);

        mGuideFrame.offset(sfvLeft, sfvTop);
        if (mOverlay != null) {
            mOverlay.setCameraPreviewRect(new Rect(sfvLeft, sfvTop, sfvRight, sfvBottom));
            mOverlay.setGuideAndRotation(mGuideFrame);
        }
    }

    /**
     * @return Whether mCardScanner start successfully.
     */
    public boolean startDetection() {
        Log.d(TAG, "restartPreview()");

        // Cleared so a result from an earlier scan is not carried into the new one.
        mCardInfo = null;
        boolean bSuccess = false;

        if (mPreview != null) {
            bSuccess = mCardScanner.resumeScanning(mPreview.getSurfaceHolder());
            // The shutter stays hidden while scanning runs; only the timeout shows it again.
            mOverlay.showShutter(false);
        }
        return bSuccess;
    }

    void toggleFlash() {
        boolean newFlashStatus = !mCardScanner.isFlashOn();
        setFlashOn(newFlashStatus);
    }

    void takePicture() {
        if (mCardScanner != null) {
            mCardScanner.takePicture();
        }
    }

    /**
     * The checkable button is updated only when the scanner reports success, so a failed switch
     * leaves its checked state unchanged.
     */
    void setFlashOn(boolean bFlashOn) {
        boolean bSuc = false;
        if (mPreview != null && mOverlay != null) {
            bSuc = mCardScanner.setFlashOn(bFlashOn);
        }
        if (bSuc) {
            ivFlashlight.setChecked(bFlashOn);
        }
    }

    public static boolean deviceSupportsTorch(Context context) {
        // Returns false for any context, so the overlay is always built with the flashlight flag
        // off.
        return false;
    }

    void triggerAutoFocus() {
        mCardScanner.triggerAutoFocus(true);
    }

    private void setPreviewLayout() {
        ivFlashlight = findViewById(R.id.ivFlashlight);
        ivFlashlight.setChecked(mCardScanner.isFlashOn());
        // Reads the current torch state and requests the opposite, the same as toggleFlash.
        ivFlashlight.setOnClickListener(v -> {
            setFlashOn(!mCardScanner.isFlashOn());
        });

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());

        mMainLayout = (FrameLayout) findViewById(R.id.content);
        mMainLayout.setBackgroundColor(Color.BLACK);
        FrameLayout scanLayout = new FrameLayout(this);

        mPreview = new Preview(this, null,
                mCardScanner.mPreviewWidth,
                mCardScanner.mPreviewHeight);
        mPreview.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP));
        // The preview is added before the overlay, so the overlay is drawn on top of the camera
        // image.
        scanLayout.addView(mPreview);

        boolean bFlashlight = deviceSupportsTorch(this);
        mOverlay = new OverlayView(this, null, bFlashlight);
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlay.setGuideColor(ContextCompat.getColor(this, R.color.drPrimary));
        mOverlay.setCardOwner(bankCardOwner);
        scanLayout.addView(mOverlay);

        // 整个主要布局的LayoutParams
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainParams.addRule(RelativeLayout.ABOVE, UIBAR_ID);
        mMainLayout.addView(scanLayout, mainParams);

    }

    public Context getActivity() {
        return this;
    }

    /**
     * Scanning is paused first so no further frames arrive while this result is handled. A
     * charCount of zero means nothing was read, and the activity ends with RESULT_CANCELED.
     */
    void onCardDetected(EXBankCardInfo cardInfo) {
        Log.d(TAG, "processDetections");
        mCardScanner.pauseScanning();
        if (cardInfo.charCount > 0) {
            mCardInfo = cardInfo;

            // Both static bitmaps are recycled before replacement; the isRecycled check avoids
            // recycling twice.
            if (markedCardImage != null && !markedCardImage.isRecycled()) {
                markedCardImage.recycle();
            }
            markedCardImage = mCardInfo.bitmap;

            if (cardFullImage != null && !cardFullImage.isRecycled()) {
                cardFullImage.recycle();
            }
            cardFullImage = mCardInfo.fullImage;

            // The full image is written to a name such as bankcard_1700000000000.jpg in cacheDir.
            // Both callbacks recycle the bitmaps and finish with RESULT_OK; the success path
            // carries the saved path, the failure path a null path. The last DTO field joins
            // timestart and timeend, e.g. 100 and 250 give "100_250".
            BitmapUtils.saveBitmapAsync(cardFullImage, cacheDir + File.separator + IMAGE_PREFIX + System.currentTimeMillis() + IMAGE_SUFFIX,
                    new Action1<String>() {
                        @Override
                        public void call(String o) {
                            recycleBitmap();
                            handleResultOk(new BankCardDto(mCardInfo.strBankName, mCardInfo.strNumbers, o,
                                    mCardInfo.timestart + "_" + mCardInfo.timeend));
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            recycleBitmap();
                            handleResultOk(new BankCardDto(mCardInfo.strBankName, mCardInfo.strNumbers, null,
                                    mCardInfo.timestart + "_" + mCardInfo.timeend));
                        }
                    });
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The DTO travels under the key extra_bank_card, so BankCardDto must be a type that Intent
     * extras accept.
     */
    void handleResultOk(BankCardDto bankCardDto) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("extra_bank_card", bankCardDto);
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * A null frame is ignored and scanning keeps running. Otherwise the frame replaces the static
     * full image, is recycled right away, and the activity finishes with no setResult call here,
     * so the caller gets the last result set, RESULT_CANCELED by default.
     */
    void onPictureTaken(Bitmap pictureFrame) {
        if (pictureFrame == null) {
            return;
        }
        if (cardFullImage != null && !cardFullImage.isRecycled()) {
            cardFullImage.recycle();
        }
        cardFullImage = pictureFrame;
        mCardScanner.pauseScanning();

        mCardInfo = new EXBankCardInfo();
        recycleBitmap();

        finish();
    }

    /**
     * Recycles both static bitmaps but keeps the references; later code relies on isRecycled
     * checks rather than null checks.
     */
    private void recycleBitmap() {
        // release bitmap
        if (cardFullImage != null && !cardFullImage.isRecycled()) {
            cardFullImage.recycle();
        }
        if (markedCardImage != null && !markedCardImage.isRecycled()) {
            markedCardImage.recycle();
        }
    }

    /**
     * Recycles only the full image, leaving the marked image alone, then closes the activity.
     */
    private void scanFinish() {
        if (cardFullImage != null && !cardFullImage.isRecycled()) {
            cardFullImage.recycle();
        }
        Log.i("DEBUG_TIME", "CardRecoActivity_onCardDetected2=" + System.currentTimeMillis());
        finish();
    }


    /**
     * Pausing keeps the scanner reusable through resumeScanning, while endDetection calls
     * endScanning, as onDestroy does.
     */
    public void pauseDetection() {
        mCardScanner.pauseScanning();
    }
    public void endDetection() {
        mCardScanner.endScanning();
    }
}

package dalravex.bankcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawn over the camera preview: darkens everything outside the guide frame, outlines the frame in
 * the guide colour, writes the card owner above it, and shows a shutter button below it when
 * enabled. Touching the shutter takes a picture, touching the frame focuses, and the torch button
 * (only when the device has a torch) toggles the flash.
 */
public class OverlayView extends View {
    private final BankCardOcrActivity activity;
    private final boolean hasTorch;
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect previewRect;
    private Rect guideRect;
    private String cardOwner;
    private boolean shutterShown;

    public OverlayView(Context context, AttributeSet attrs, boolean hasTorch) {
        super(context, attrs);
        this.activity = (BankCardOcrActivity) context;
        this.hasTorch = hasTorch;
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(6f);
        framePaint.setColor(Color.GREEN);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        buttonPaint.setColor(Color.WHITE);
    }

    public void setGuideColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCardOwner(String owner) {
        cardOwner = owner;
        invalidate();
    }

    public void setCameraPreviewRect(Rect rect) {
        previewRect = rect;
        invalidate();
    }

    public void setGuideAndRotation(Rect rect) {
        guideRect = rect;
        invalidate();
    }

    public void showShutter(boolean show) {
        shutterShown = show;
        invalidate();
    }

    private float shutterRadius() {
        return getWidth() / 12f;
    }

    private float shutterCenterY() {
        return getHeight() - shutterRadius() * 2;
    }

    private float torchCenterY() {
        return shutterRadius() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guideRect == null) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), guideRect.top, maskPaint);
        canvas.drawRect(0, guideRect.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, guideRect.top, guideRect.left, guideRect.bottom, maskPaint);
        canvas.drawRect(guideRect.right, guideRect.top, getWidth(), guideRect.bottom, maskPaint);
        canvas.drawRect(guideRect, framePaint);
        if (!TextUtils.isEmpty(cardOwner)) {
            canvas.drawText(cardOwner, guideRect.centerX(), guideRect.top - textPaint.getTextSize(), textPaint);
        }
        if (shutterShown) {
            canvas.drawCircle(getWidth() / 2f, shutterCenterY(), shutterRadius(), buttonPaint);
        }
        if (hasTorch) {
            canvas.drawCircle(getWidth() - shutterRadius() * 2, torchCenterY(), shutterRadius() / 2, buttonPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        float r = shutterRadius();
        if (shutterShown && Math.hypot(x - getWidth() / 2f, y - shutterCenterY()) <= r) {
            activity.takePicture();
        } else if (hasTorch && Math.hypot(x - (getWidth() - r * 2), y - torchCenterY()) <= r) {
            activity.toggleFlash();
        } else if (guideRect != null && guideRect.contains((int) x, (int) y)) {
            activity.triggerAutoFocus();
        }
        return true;
    }
}

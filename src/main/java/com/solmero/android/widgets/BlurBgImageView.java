/*
 * Draws a bitmap across the view's clip area as a background. It crops the bitmap from the top so
 * the source keeps the clip area's aspect ratio instead of being stretched.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BlurBgImageView extends View {
    private Bitmap image;
    private Rect bounds = new Rect();

    private Paint paint = new Paint();

    public BlurBgImageView(Context context) {
        super(context);
    }

    public BlurBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setImage(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, and the image shown before stays.
        if (bitmap == null || bitmap.isRecycled()) return;

        image = bitmap;

        bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            super.onDraw(canvas);
        } else {
            Rect rect = canvas.getClipBounds();
            // This reduces to image width × clip bottom / clip right, the source height with the
            // clip rect's aspect; the long cast keeps the product from overflowing int. Example: a
            // 1000×2000 image in a 500×250 clip uses source rows 0–500, drawn at half scale.
            int h = (int) ((long) image.getHeight() * image.getWidth() * rect.bottom / rect.right / image.getHeight());
            bounds.set(0, 0, image.getWidth(), h);
            canvas.drawBitmap(image, bounds, rect, paint);

            super.onDraw(canvas);
        }
    }
}

/*
 * Draws a bitmap resource recolored with a fixed primary color and a caller-chosen target color.
 * On the first draw, the source is scaled to the drawable's bounds and rewritten pixel by pixel
 * into a cached opaque bitmap, which later draws reuse. Fully transparent pixels stay transparent,
 * and opaque black pixels become the primary color. Other opaque pixels are lightened from the
 * primary color toward white by their blue level. Translucent pixels are blended from the primary
 * color toward the target color by their transparency.
 */
package com.solmero.android.payments.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmero.android.payments.R;

/**
 * 设置颜色过滤功能
 */
public class ColorFilterDrawable extends Drawable {
    /**
     * Decoded once in the constructor at its natural size, and only read afterwards, to be scaled
     * into tintedBitmap.
     */
    private Bitmap sourceBitmap;
    /**
     * Recolored copy at the size of the bounds at the time of the first draw; each draw after the
     * first paints it as it is.
     */
    private Bitmap tintedBitmap;
    /**
     * Scratch buffer of width * height ARGB ints; being non-null also marks the cache as built, so
     * the pixel pass runs once.
     */
    private int[] pixels;
    private int targetColor;
    private int primaryColor;
    /**
     * Bounds size captured when the cache is built, used as the stride and extent of every
     * getPixels/setPixels call.
     */
    private int width;
    private int height;
    /**
     * One anti-aliased paint serves both the scaled copy into tintedBitmap and the final draw.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorFilterDrawable(Context context, int srcId, int targetColorId) {
        sourceBitmap = BitmapFactory.decodeResource(context.getResources(), srcId);
        // The primary color always comes from this one resource, whatever ids the caller passes.
        primaryColor = context.getResources().getColor(R.color.drPrimary);
        targetColor = context.getResources().getColor(targetColorId);

    }

    private void prepareTintedBitmap() {
        Rect rect = getBounds();
        Matrix matrix = new Matrix();
        matrix.reset();
        // Scales the source to fill the bounds, with x and y scaled separately, e.g. a 100x50
        // source in 200x100 bounds gives factors 2.0 and 2.0.
        matrix.postScale(rect.width() / (float) sourceBitmap.getWidth(),
                rect.height() / (float) sourceBitmap.getHeight());
        width = rect.width();
        height = rect.height();
        tintedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tintedBitmap);
        canvas.drawBitmap(sourceBitmap, matrix, paint);
        // Detaches the canvas from tintedBitmap now that the scaled copy is drawn.
        canvas.setBitmap(null);
        // Allocated last, so pixels only becomes non-null after tintedBitmap exists, keeping the
        // check in draw consistent.
        pixels = new int[width * height];
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Runs the whole prepare-and-recolor pass only on the first draw; later calls go straight
        // to drawing the cached bitmap.
        if (pixels == null) {
            prepareTintedBitmap();
            tintedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int row = 0; row < height; row++) {
                for (int col = 0, pos = row * width; col < width; col++, pos++) {
                    int color = pixels[pos];

                    // Fully transparent pixels keep their value and are never recolored.
                    if (color == 0x00000000) {
                        continue;
                    }
                    // Holds only the RGB bits; the alpha byte is masked off and read separately
                    // below.
                    int argb = color & 0xFFFFFF;
                    int alpha = (color >> 24) & 0xFF;
                    if (alpha == 255) {
                        // Opaque pure black maps straight to the primary color.
                        if (argb == 0) {
                            pixels[pos] = primaryColor;
                        } else {
                            // 取当前像素与右侧像素蓝色通道的平均值
                            int t = ((pixels[pos] & 0xFF) + (pixels[col + 1 < width ? pos + 1 : pos] & 0xFF)) >> 1;
                            // t is the blue channel averaged with the right neighbour (the pixel
                            // itself at the last column), 0..255, and drives a blend from the
                            // primary color toward white.
                            int aR = (primaryColor & 0x00FF0000) >> 16;
                            int aG = (primaryColor & 0x0000FF00) >> 8;
                            int aB = (primaryColor & 0x000000FF);

                            // Computes aR*256 + (255 - aR)*t, then >> 8 brings it back to 0..255,
                            // e.g. aR 100 and t 128 give 155*128 + 25600 = 45440, and 45440 >> 8 =
                            // 177.
                            int r = (255 - aR) * t + (aR << 8);
                            r = (r >> 8) << 16;
                            int g = (255 - aG) * t + (aG << 8);
                            g = (g >> 8) << 8;
                            int b = (255 - aB) * t + (aB << 8);
                            b >>= 8;

                            // Every recolored pixel is written fully opaque, whatever its alpha
                            // was.
                            pixels[pos] = (0xFF << 24) | r | g | b;
                        }
                    } else {
                        // t is 255 minus the alpha averaged with the right neighbour's, so more
                        // transparent pixels get a larger t, e.g. alphas 55 and 55 give t = 200.
                        int t = 255 - ((alpha + ((pixels[col + 1 < width ? pos + 1 : pos] >> 24) & 0xFF)) >> 1);
                        int pR = ((primaryColor & 0x00FF0000) >> 16);
                        int pG = ((primaryColor & 0x0000FF00) >> 8);
                        int pB = ((primaryColor & 0x000000FF));
                        int tR = ((targetColor & 0x00FF0000) >> 16);
                        int tG = ((targetColor & 0x0000FF00) >> 8);
                        int tB = ((targetColor & 0x000000FF));

                        // Blends from the primary channel (t = 0) toward the target channel (t
                        // near 255); a negative difference still works because >> floors, e.g. pR
                        // 200, tR 0, t 200 give 11200 >> 8 = 43.
                        int r = (tR - pR) * t + (pR << 8);
                        r = (r >> 8) << 16;
                        int g = (tG - pG) * t + (pG << 8);
                        g = (g >> 8) << 8;
                        int b = (tB - pB) * t + (pB << 8);
                        b >>= 8;

                        pixels[pos] = (0xFF << 24) | r | g | b;
                    }
                }
            }
            // Writes the recolored buffer back so the cached bitmap holds the result for this and
            // every later draw.
            tintedBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        // Drawn at the canvas origin at the bitmap's own size, which already equals the bounds
        // captured on the first draw.
        canvas.drawBitmap(tintedBitmap, 0, 0, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}

/*
 * Blurs a bitmap by running repeated box-blur passes, then one pass that blends each pixel with
 * its two neighbours, each pass done once along rows and once along columns. Every pass reads rows
 * of its source and writes them transposed into its destination. Calling a pass again with width
 * and height swapped therefore blurs the other axis and restores the original orientation. The two
 * int arrays act as alternating buffers, so the final result ends up in pix, which is copied into
 * a new ARGB_8888 bitmap.
 */
package com.solmero.android.common.utils;

import android.graphics.Bitmap;

public class GaussianBlur {
    public static Bitmap blur(Bitmap image, int radiusX, int radiusY, int iterations) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pix = new int[w * h];
        int[] transposed = new int[w * h];
        Bitmap blurredImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.getPixels(pix, 0, w, 0, 0, w, h);
        // Each iteration is a horizontal pass into transposed, then a vertical pass back into pix;
        // repeated box blurs approach a Gaussian shape, and zero iterations goes straight to the
        // blending step.
        for (int i = 0; i < iterations; i++) {
            boxBlurPass(pix, transposed, w, h, radiusX);
            boxBlurPass(transposed, pix, h, w, radiusY);
        }
        gaussianPass(pix, transposed, w, h, radiusX);
        gaussianPass(transposed, pix, h, w, radiusY);
        blurredImage.setPixels(pix, 0, w, 0, 0, w, h);
        return blurredImage;
    }

    // Horizontal box blur of each row; the result is written transposed
    private static void boxBlurPass(int[] source, int[] destination, int width, int height, float radius) {
        int lastX = width - 1;
        int i;
        int x;
        int index = 0;
        int r = (int) radius;
        // Window width in pixels: radius 2 gives 5, and divTable then has 1280 entries, enough for
        // the largest channel sum 255 * 5 = 1275, which it maps to 255.
        int divisor = r + 1 + r;
        int[] divTable = new int[256 * divisor];
        for (x = 0; x < divTable.length; x++) {
            divTable[x] = x / divisor;
        }
        for (i = 0; i < height; i++) {
            int lastIndex;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int alphaSum = 0;
            // Seeds the window for the first output pixel of the row; offsets left of the row are
            // clamped to 0, so the edge pixel is counted r + 1 times.
            for (x = -r; x <= r; x++) {
                int c = source[index + clamp(x, 0, width - 1)];
                alphaSum += (c >> 24) & 255;
                redSum += (c >> 16) & 255;
                greenSum += (c >> 8) & 255;
                blueSum += c & 255;
            }
            int j = 0;
            // Row i, column j is stored at j * height + i, which is what makes the output
            // transposed.
            int destIndex = i;
            while (j < width) {
                destination[destIndex] = (((divTable[alphaSum] << 24) | (divTable[redSum] << 16)) | (divTable[greenSum] << 8)) | divTable[blueSum];
                // Slides the window by adding the pixel r + 1 ahead and removing the one r behind;
                // both are clamped to the row, so edge pixels repeat instead of reading a
                // neighbouring row.
                lastIndex = j + r + 1;
                if (lastIndex > lastX) {
                    lastIndex = lastX;
                }
                lastIndex += index;
                int nextPixIndex = j - r;
                if (nextPixIndex < 0) {
                    nextPixIndex = 0;
                }
                nextPixIndex += index;
                alphaSum += ((source[lastIndex] >> 24) & 255) - ((source[nextPixIndex] >> 24) & 255);
                // Each channel is masked in place and shifted down only after subtracting, which
                // gives the same signed difference as extracting the bytes first.
                redSum += (((source[lastIndex] & 16711680) - (source[nextPixIndex] & 16711680)) >> 16);
                greenSum += (((source[lastIndex] & 65280) - (source[nextPixIndex] & 65280)) >> 8);
                blueSum += (source[lastIndex] & 255) - (source[nextPixIndex] & 255);
                j++;
                destIndex += height;
            }
            index += width;
        }
    }

    // Blends the fractional part of the radius using the two neighbours; the result is written transposed
    private static void gaussianPass(int[] source, int[] destination, int width, int height, float sigma) {
        int index = 0;
        // p is fraction of sigma
        float p = sigma - ((float) ((int) sigma));
        // Weights are 1 for the centre and p for each neighbour, and q divides by their sum; for
        // sigma 2.5, p = 0.5 and q = 0.5, so neighbours 200 and 0 around a centre of 100 give (100
        // + 100) * 0.5 = 100.
        float q = 1.0f / (1.0f + (2.0f * p));
        for (int i = 0; i < height; i++) {
            // The first and last pixels of a row lack a neighbour on one side, so they are copied
            // unchanged.
            destination[i] = source[index];
            int start = height + i;
            for (int j = 1; j < width - 1; j++) {
                // a0 = current pixel, b1 = left neighbour, b2 = right neighbour
                int pixelIndex = index + j;
                int b1 = source[pixelIndex - 1];
                int a0 = source[pixelIndex];
                int b2 = source[pixelIndex + 1];
                int alpha = (int) (((int) ((((b1 >> 24) & 255) + ((b2 >> 24) & 255)) * p) + ((a0 >> 24) & 255)) * q);
                int red = (int) (((int) ((((b1 >> 16) & 255) + ((b2 >> 16) & 255)) * p) + ((a0 >> 16) & 255)) * q);
                int green = (int) (((int) ((((b1 >> 8) & 255) + ((b2 >> 8) & 255)) * p) + ((a0 >> 8) & 255)) * q);
                int blue = (int) (((int) (((b2 & 255) + (b1 & 255)) * p) + (a0 & 255)) * q);
                destination[start] = blue | (alpha << 24) | (red << 16) | (green << 8);
                start += height;
            }
            destination[start] = source[index + width - 1];
            index += width;
        }
    }

    /**
     * Limits x to the range a..b; for example, clamp(-2, 0, 9) returns 0.
     */
    private static int clamp(int x, int a, int b) {
        return x < a ? a : x > b ? b : x;
    }
}

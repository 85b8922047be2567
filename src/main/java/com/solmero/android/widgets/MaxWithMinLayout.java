/*
 * A frame layout that caps its size at maxWidth and maxHeight but never goes below the view's
 * minimum width and height. It measures once normally, adjusts each dimension, and measures again
 * with exact specs if either one changed. A cap of 0 or less means no cap.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 最小宽度
 * 最大宽度
 */
public class MaxWithMinLayout extends FrameLayout {

    private static final String TAG = MaxWithMinLayout.class.getSimpleName();

    /**
     * Pixel caps read from the maxWidth and maxHeight attributes, 0 when unset. The setters only
     * change the value, which takes effect at the next measure.
     */
    private int maxWidth;
    private int maxHeight;

    public MaxWithMinLayout(Context context) {
        this(context, null);
    }

    public MaxWithMinLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxWithMinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxWithMinLayout);
        maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWithMinLayout_maxWidth, 0);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxWithMinLayout_maxHeight, 0);
        typedArray.recycle();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获得首个测量结果
        final int width = getMeasuredWidth();//包括padding值
        final int height = getMeasuredHeight();

        int newWidth = maxWidth;
        int newHeight = maxHeight;

        // 最小宽度
        int minWidth = ViewCompat.getMinimumWidth(this);
        // The minimum wins over the maximum: if the minimum exceeds the measured width, it is used
        // even above maxWidth. Otherwise, a cap of 0 or a cap not below the measured width keeps
        // the measured width.
        if (minWidth <= width) {
            if (newWidth <= 0 || newWidth >= width) {
                newWidth = width;
            }
        } else {
            newWidth = minWidth;
        }


        // 最小高度
        int minHeight = ViewCompat.getMinimumHeight(this);
        // Height follows the same rules as width, with minHeight and maxHeight.
        if (minHeight <= height) {
            if (newHeight <= 0 || newHeight >= height) {
                newHeight = height;
            }
        } else {
            newHeight = minHeight;
        }

        // 测量规格有变化时，需要再次测量
        int widthSpec = widthMeasureSpec;
        if (newWidth != width) {
            widthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
        }
        int heightSpec = heightMeasureSpec;
        if (newHeight != height) {
            heightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        }
        if (widthSpec != widthMeasureSpec || heightSpec != heightMeasureSpec) {
            // Example: maxWidth 300, measured width 500 and minimum 0 give an exact spec of 300.
            // The second pass measures 300, which is not below the cap, so nothing changes and the
            // re-measuring stops.
            measure(widthSpec, heightSpec);
        }
    }
}

/*
 * Makes a relative layout four thirds as tall as it is wide by rewriting the measure specs before
 * RelativeLayout measures itself and its children, so the children are laid out against the
 * derived height.
 */
package com.solmero.android.ocr.facedetect.megvil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FourThreeRelativeLayout extends RelativeLayout {

    public FourThreeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FourThreeRelativeLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FourThreeRelativeLayout(Context context) {
        this(context,null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取宽度
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(((float) widthSize / 3) * 4);
        //指定当前的宽高
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
    }
}

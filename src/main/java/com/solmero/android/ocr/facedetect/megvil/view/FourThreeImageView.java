/*
 * Measures an image view so its height is four thirds of the width it is given, ignoring the
 * parent's height constraint.
 */
package com.solmero.android.ocr.facedetect.megvil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FourThreeImageView extends ImageView {
    public FourThreeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FourThreeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourThreeImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //取出宽度的确切数值
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //高度为宽度的4/3
        int heightSize = Math.round(((float) widthSize / 3) * 4);
        // Width 300 gives height 400; width 100 gives 133.33, rounded to 133. Both sizes are set
        // whatever the measure-spec modes are.
        setMeasuredDimension(widthSize, heightSize);
    }
}

/*
 * Sizes an image view to a fixed height-to-width ratio, or to its drawable's own proportions when
 * no ratio is set. The two-argument constructor reads ratio and prefer from XML attributes; prefer
 * 0 keeps the measured width and derives the height, any other value keeps the height and derives
 * the width.
 */
package com.solmero.android.ocr.facedetect.megvil.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solmero.android.ocr.facedetect.megvil.R;

public class AutoRatioImageview extends ImageView {

    private float ratio = -1;
    private int prefer = 0;

    public AutoRatioImageview(Context context) {
        super(context);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if(ta != null){
            this.ratio = ta.getFloat(R.styleable.AutoRatioImageView_ratio,-1);
            this.prefer = ta.getInt(R.styleable.AutoRatioImageView_prefer,0);
            ta.recycle();
        }
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A negative ratio, the default of -1, means the drawable's intrinsic size is used; a
        // 200x100 drawable at width 600 gets height 600*100/200 = 300. Without a drawable the
        // normal ImageView measure applies.
        if (ratio < 0) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int dw = getDrawable().getIntrinsicWidth();
                int dh = getDrawable().getIntrinsicHeight();
                if (prefer == 0) {
                    setMeasuredDimension(widthSize, widthSize * dh / dw);
                } else {
                    setMeasuredDimension(heightSize * dw / dh, heightSize);
                }
            }
        } else {
            if (prefer == 0) {
                // Ratio 0.75 and width 400 give height 300; with prefer set, height 300 gives
                // width 400.
                setMeasuredDimension(widthSize, (int) (widthSize * ratio));
            } else {
                setMeasuredDimension((int) (heightSize / ratio), heightSize);
            }
        }
    }

}

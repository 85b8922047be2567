/*
 * Shows a row of dots, one per page, with the current one highlighted. setItemCount rebuilds all
 * dot views and reapplies the stored current index, and setCurrentItem recolors the existing dots,
 * so it relies on the layout's first itemCount children being those dots.
 */
package com.solmero.android.ocr.facedetect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.solmero.android.ocr.facedetect.R;

public class CirclePageIndicator extends LinearLayout {

    private int itemCount = 0;
    private int dotSize = 5;//dp
    private int dotSpacing = 5;//dp
    private int currentItem = 0;

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CirclePageIndicator(Context context) {
        this(context,null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setItemCount(int itemCount){
        this.itemCount = itemCount;
        if(this.itemCount<0){
            this.itemCount = 0;
        }

        refreshDots();
        invalidate();
    }

    public void setCurrentItem(int idx){
        if(idx<0){
            idx = 0;
        }

        // Clamps to 0..itemCount-1; with 5 dots, index 7 becomes 4. With no dots the index becomes
        // -1 and nothing is highlighted.
        currentItem = idx>=itemCount?(itemCount-1):idx;
        for(int i=0;i<itemCount;i++){
            View child = getChildAt(i);
            child.setBackgroundResource(i==currentItem?R.drawable.indicator_highlight:R.drawable.indicator_normal);
        }
    }

    private void refreshDots(){
        removeAllViews();
        for(int i=0;i<itemCount;i++){
            View child = new View(getContext());
            LayoutParams lp = new LayoutParams(dpToPx(dotSize),dpToPx(dotSize));
            lp.gravity = Gravity.CENTER_VERTICAL;
            final int margin = dpToPx(dotSpacing);
            // Margins on every side make the gap between neighbouring dots twice dotSpacing, 10dp
            // by default.
            lp.setMargins(margin,margin,margin,margin);
            child.setBackgroundResource(R.drawable.indicator_normal);
            addView(child, lp);
        }
        setCurrentItem(currentItem);
    }

    private int dpToPx(int dp){
        // At density 2.0, 5dp gives 10px; fractional pixels are truncated by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }
}

/*
 * A numeric edit text capped at six digits that draws itself as a row of six equal cells in a
 * rounded border, with one black dot per entered character instead of the text. onMeasure fixes
 * the size and derives the cell size and dot radius, then computeLayout precomputes the border
 * rectangle, the five divider lines and the dot centres that onDraw reuses on every frame. Touches
 * are filtered so only the up event reaches the superclass, moved to the view's right edge.
 */
package com.solmero.lender.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solmero.android.widgets.R;

public class NumberPasswordEditView extends AppCompatEditText {
    private Paint borderPaint;
    private Paint dotPaint;

    private int viewWidth;
    private int viewHeight;

    private RectF borderRect;
    private float[] gridLines;
    private int cornerRadius;
    private float strokeWidth;
    private float[] dotCenters;
    private float dotCenterY;
    private int dotRadius;
    private int cellSize;

    public NumberPasswordEditView(Context context) {
        super(context);
        initView();
    }

    public NumberPasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NumberPasswordEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        // Along with the touch handling, keeps the user from selecting individual digits.
        setTextIsSelectable(false);

        cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.drw_radius);
        // The stroke width also sets how far computeLayout insets the border.
        strokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.drw_strokeWidth);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //measure view size
        if (heightMode == MeasureSpec.AT_MOST) {
            // Wrap-content height makes the view one cell tall: width 600 gives height 100.
            // Otherwise a wrap-content width is capped at six cells of the given height: height 80
            // caps it at 480.
            viewHeight = viewWidth / 6;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            if (viewWidth > 6 * viewHeight) {
                viewWidth = 6 * viewHeight;
            }
        }

        //calculate the cell size
        cellSize = viewWidth / 6;
        // Dot diameter is a third of a cell, with integer division: width 600 gives cellSize 100
        // and dotRadius 33 / 2 = 16.
        dotRadius = (cellSize / 3) / 2;

        //set view dimension
        setMeasuredDimension(viewWidth, viewHeight);

        // calculate the border and gride info
        computeLayout();
    }

    /**
     * Called from onMeasure after the size fields are set, so every shape here is rebuilt on each
     * measure pass. The border is inset by half the stroke width so the whole stroke falls inside
     * the view.
     */
    private void computeLayout() {
        // border rect
        borderRect = new RectF(0 + strokeWidth / 2, 0 + strokeWidth / 2, viewWidth - strokeWidth /
                2, viewHeight - strokeWidth / 2);

        //grid lines
        gridLines = new float[5 * 4];
        // Five vertical dividers, one per interior cell boundary, stored as four floats per line
        // (x0, y0, x1, y1) for drawLines; cellSize 100 puts them at x = 100 to 500.
        for (int i = 0; i < 5; i++) {
            gridLines[i * 4] = (i + 1) * cellSize;
            gridLines[i * 4 + 1] = 0;
            gridLines[i * 4 + 2] = (i + 1) * cellSize;
            gridLines[i * 4 + 3] = viewHeight;
        }

        // dot locations
        dotCenters = new float[6];
        for (int i = 0; i < 6; i++) {
            // Each dot sits at the horizontal centre of its cell: cellSize 100 gives 50, 150, up
            // to 550.
            dotCenters[i] = 0 + (i + 0.5f) * cellSize;
        }
        // Integer division happens before the float conversion, so an odd height rounds down.
        dotCenterY = viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the typed digits themselves never appear, only the
        // border, dividers and dots.
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        canvas.drawLines(gridLines, borderPaint);

        // The i < 6 bound keeps dotCenters indexed in range even if the text were longer than the
        // length filter allows.
        for (int i = 0; i < getText().length() && i < 6; i++) {
            canvas.drawCircle(dotCenters[i], dotCenterY, dotRadius, dotPaint);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent motionEvent) {
        // Events other than up are consumed here and never reach the superclass.
        boolean result = true;
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            // Only x changes: the up event is reported at the right edge whatever cell was tapped.
            motionEvent.setLocation(this.getWidth(), motionEvent.getY());
            result = super.onTouchEvent(motionEvent);
        }
        return result;
    }
}

/*
 * Draws one calendar day as a centered text label over an optional band that joins neighbouring
 * highlighted days into a strip with rounded ends. The cell type decides where the band is
 * rounded: Left and Right round one end, Single rounds both, Middle spans the full width, and None
 * collapses it to zero width. highlight() turns the band on and asks for a redraw. onDraw then
 * reads the current size and paints the band, and the child text is drawn over it.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welronix.bpo.R;

public class CalendarCellView extends FrameLayout {
    /**
     * Set only by the three-argument constructor, so cells inflated from XML keep a null type and
     * draw like None.
     */
    enum CellType {Left, Right, Middle, Single, None}

    private TextView textView;
    /**
     * Cached from the view size at the start of each highlighted draw; the drawing helpers read
     * these fields.
     */
    private int width;
    private int height;
    private Paint paint;
    /**
     * The stroke color outlines the band's edges and arcs, and the fill color paints its body;
     * both carry an alpha channel.
     */
    private int strokeColor = Color.parseColor("#44FD6E50");
    private int fillColor = Color.parseColor("#22FF6F51");
    private CellType cellType;
    private boolean highlighted;

    public CalendarCellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CalendarCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public CalendarCellView(Context context, CellType cellType) {
        super(context);
        this.cellType = cellType;
        initViews(context);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Highlighting is one-way on an instance: nothing here clears the flag.
     */
    public void highlight() {
        this.highlighted = true;
        invalidate();
    }

    private void initViews(Context context) {
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw run so the band can be
        // painted.
        setWillNotDraw(false);
        textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bS4));
        textView.setTextColor(getResources().getColor(R.color.bC4));
        addView(textView);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlighted) {
            width = getWidth();
            height = getHeight();
            drawBackground(canvas);
            // Middle cells get only the rectangle, Single cells get a half disc on each side, and
            // Left or Right cells get one on that side.
            if (cellType != CellType.Middle) {
                if (cellType == CellType.Single) {
                    drawRoundEnds(canvas, true);
                    drawRoundEnds(canvas, false);
                } else if (cellType == CellType.Left || cellType == CellType.Right) {
                    boolean left = cellType == CellType.Left;
                    drawRoundEnds(canvas, left);
                }
            }
        }
    }

    /**
     * Draws a half disc whose diameter is the cell height. With width 100 and height 40, the left
     * oval is (0,0,40,40), swept clockwise from 90 degrees (bottom) through the left side to the
     * top. The right oval is (60,0,100,40), swept from -90 (top) through the right side. The arc
     * is stroked, then filled, and without the center the fill closes along the diameter.
     */
    private void drawRoundEnds(Canvas canvas, boolean left) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        RectF oval;
        if (left) {
            oval = new RectF(0, 0, height, height);
        } else {
            oval = new RectF(width - height, 0, width, height);
        }

        canvas.drawArc(oval, left ? 90 : -90, 180, false, paint);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(oval, left ? 90 : -90, 180, false, paint);
        // Resetting clears the style and color so the next draw starts from defaults.
        paint.reset();
    }

    /**
     * The rectangle stops half a height short of each rounded end so it meets the half disc. With
     * width 100 and height 40, Left spans 20 to 100, Right 0 to 80, Single 20 to 80 and Middle 0
     * to 100. The lines at y=1 and y=height-1 form the band's top and bottom edges.
     */
    private void drawBackground(Canvas canvas) {
        paint.setColor(fillColor);
        int left;
        int right;
        if (cellType == CellType.Left) {
            left = height / 2;
            right = width;
        } else if (cellType == CellType.Right) {
            left = 0;
            right = width - height / 2;
        } else if (cellType == CellType.Middle) {
            left = 0;
            right = width;
        } else if (cellType == CellType.Single) {
            left = height / 2;
            right = width - height / 2;
        } else {
            left = 0;
            right = 0;
        }
        canvas.drawRect(left, 0, right, height, paint);
        paint.setColor(strokeColor);
        canvas.drawLine(left, 1, right, 1, paint);
        canvas.drawLine(left, height - 1, right, height - 1, paint);
        paint.reset();
    }

}

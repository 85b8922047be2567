/*
 * Draws the inherited image clipped to a rounded rectangle and strokes a border of the same shape
 * on top of it. Widths are resolved at draw time: a negative border width or corner radius is
 * derived from the view size, and a radius of zero falls back to drawing the plain image.
 * initAttributes reads the XML values once, and the setters change fields and request a redraw.
 */
package com.solmero.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形图片（带边框）
 */
public class RoundedImageView extends NetImageView {
    /**
     * -1 means not set; onDraw then derives a value.
     */
    private int        borderWidth = -1;// 边框宽度
    private int        roundWidth  = -1; // 圆形像素
    private int        borderColor;      // 边框颜色
    private Paint      borderPaint;
    private final Context context;
    private RectF      roundRect;
    private Path       roundPath;

    public RoundedImageView(Context context) {
        super(context);
        this.context = context;
        this.initAttributes(null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initAttributes(attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initAttributes(attrs);
    }

    /**
     * Reads the border colour, width and radius from XML; missing values stay white and -1.
     * Drawing goes through a software layer, so the path clip in onDraw is applied.
     */
    @SuppressLint("NewApi")
    private void initAttributes(AttributeSet attrs) {
        // 这个方法强制view去让系统使用一个Layer来绘制,调用这个方法来设置一个view位于一个非加速类型的Layer,也可以用来恢复为默认的
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.borderColor = Color.WHITE;// 设置默认边框颜色
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable._RoundedImageView);
            if (null != typedArray) {
                this.borderColor = typedArray.getColor(R.styleable._RoundedImageView_riv_borderColor,
                                                       Color.WHITE);
                this.borderWidth = typedArray.getDimensionPixelSize(R.styleable._RoundedImageView_riv_borderWidth,
                                                                    -1);
                this.roundWidth = typedArray.getDimensionPixelSize(R.styleable._RoundedImageView_riv_roundWidth,
                                                                   -1);

                typedArray.recycle();
            }
        }

        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(this.borderColor);
        this.borderPaint.setAntiAlias(true);

        // strokeWidth为空心的宽度
        this.borderPaint.setStrokeWidth(this.borderWidth);
        // SRC mode makes border pixels replace what lies below instead of blending with it.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        this.borderPaint.setXfermode(xfermode);

        this.roundRect = new RectF();
        this.roundPath = new Path();// 边界路径
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        invalidate();
    }

    public void setRoundWidth(int width) {
        this.roundWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        this.borderPaint.setColor(this.borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 大圆形像素
        float cornerRadius = roundWidth;
        // 边框宽度
        float strokeWidth = borderWidth;

        // The default stroke is 2% of width plus height: a 100×100 view gives 4 px and, with no
        // radius set, an 8 px radius.
        if (strokeWidth < 0) {
            strokeWidth = (this.getWidth() + this.getHeight()) * 0.02f;
        }
        if (cornerRadius < 0) {
            cornerRadius = strokeWidth * 2;
        }

        // Reached with a zero radius when roundWidth is 0, or when borderWidth is 0 and roundWidth
        // is unset.
        if (0 >= cornerRadius) {
            super.onDraw(canvas);
            return;
        }

        this.borderPaint.setStrokeWidth(strokeWidth);
        // Insetting by half the stroke keeps the border inside the view: with 4 px, the rectangle
        // runs from 2 to 98 in a 100 px view.
        float inset = strokeWidth / 2.0F;

        int left = 0;
        int top = 0;

        // 设置路径的范围，每个view自己的路径都是正对自己的，所以这里的left,top都是0
        this.roundRect.set(left + inset, top + inset, this.getWidth() - inset, this.getHeight() - inset);

        // clipPath剪裁这个path之外的所有区域，然后在当前的path路径裁剪区域内绘图。
        this.roundPath.reset();
        this.roundPath.addRoundRect(this.roundRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        // 保存画布状态
        canvas.save();
        canvas.clipPath(this.roundPath);
        super.onDraw(canvas);
        // 恢复原有的画布
        canvas.restore();

        // 空心边框，必须在原始画布上画，否则已经剪裁的画布看不到边框，画在圆形之上
        if (strokeWidth > 0) {
            // Drawn after restore so the stroke is not clipped. The paint width is set again on
            // every draw, so the value set in initAttributes does not carry over.
            canvas.drawRoundRect(this.roundRect, cornerRadius, cornerRadius, this.borderPaint);
        }
    }
}

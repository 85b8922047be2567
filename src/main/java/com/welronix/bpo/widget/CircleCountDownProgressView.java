/*
 * Draws a countdown ring: a full background circle, an arc from twelve o'clock sized by the
 * seconds left, the remaining time as text in the center and a smaller caption below it. Callers
 * set the length with setCountDownSeconds() and then call resume(), the only method that starts
 * the timer. Each tick lowers remainingSeconds, reformats the center text and requests a redraw.
 * pause() stops the timer and stores the moment in the view tag, and resume() uses it to subtract
 * the time spent paused. The completion listener is called when the timer finishes.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welronix.bpo.R;
import com.welronix.bpo.util.Utils;

public class CircleCountDownProgressView extends View {

    /**
     * Reused on each draw; the bounds are recomputed from the current size.
     */
    private final RectF arcBounds;
    private final Paint paint;
    private final Context context;
    /**
     * 总时长，倒计时开始之前必须先设置
     */
    private int totalSeconds = 100;
    /**
     * 剩余时长，单位：秒
     */
    private int remainingSeconds = 100;
    /**
     * 环的宽度
     */
    private int strokeWidth;
    /**
     * At most one timer runs, because every method that creates or resets the count cancels the
     * previous timer first.
     */
    private MyCountDownTimer timer;
    /**
     * 中间要显示的正文
     */
    private String txtHint1;
    /**
     * 正文的画笔宽度
     */
    private int textStrokeWidth;
    /**
     * 正文下方的小字要显示的文字
     */
    private String txtHint2;
    /**
     * 小字的画笔宽度
     */
    private int lineStrokeWidth;

    private OnCountDownCompleteListener completeListener;

    public CircleCountDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        arcBounds = new RectF();
        paint = new Paint();

        Resources resources = getResources();
        strokeWidth = resources.getDimensionPixelSize(R.dimen.hp);
        textStrokeWidth = 10;
        lineStrokeWidth = 3;
        // The caption defaults to a string resource until setTxtHint2 replaces it.
        txtHint2 = resources.getString(R.string.homeCalLoanLine_estimateRemaining);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        Resources resources = getResources();

        canvas.drawColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        //map to strokeWidth
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = w - strokeWidth / 2;
        arcBounds.bottom = h - strokeWidth / 2;
        //draw background ring
        paint.setColor(resources.getColor(R.color.bC1));
        canvas.drawArc(arcBounds, -90, 360, false, paint);


        //draw remain angle
        paint.setColor(resources.getColor(R.color.bC22));
        // The fraction of the ring still shown: with totalSeconds 100 and remainingSeconds 25, the
        // arc sweeps 90 degrees, from twelve to three o'clock.
        float sweepAngle = 360 * ((float) remainingSeconds / (float) totalSeconds);
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

        if (!TextUtils.isEmpty(txtHint1)) {
            //draw txtHint1
            paint.setStrokeWidth(textStrokeWidth);
            paint.setTextSize(resources.getDimensionPixelSize(R.dimen.s3));

            String tmpHint1 = txtHint1;
            paint.setColor(resources.getColor(R.color.bC4));

            int tmpHint1Width = (int) paint.measureText(tmpHint1, 0, tmpHint1.length());
            paint.setStyle(Paint.Style.FILL);

            // x centers the text horizontally, and y is its baseline, so the text sits just above
            // the vertical center.
            canvas.drawText(tmpHint1, w / 2 - tmpHint1Width / 2, h / 2, paint);
        }

        //draw txtHint2
        if (!TextUtils.isEmpty(txtHint2)) {
            paint.setStrokeWidth(lineStrokeWidth);
            paint.setTextSize(resources.getDimensionPixelSize(R.dimen.s5));

            String tmpHint2 = txtHint2;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // One line height of the caption font, used to drop the caption's baseline below the
            // center text.
            int tmpHint2Height = (int) Math.ceil(fm.descent - fm.ascent);

            paint.setColor(resources.getColor(R.color.bC2));

            int tmpHint2Width = (int) paint.measureText(tmpHint2, 0, tmpHint2.length());
            paint.setStyle(Paint.Style.FILL);

            // The caption baseline sits one caption line height plus the p dimension below the
            // vertical center.
            canvas.drawText(tmpHint2, w / 2 - tmpHint2Width / 2, h / 2 + tmpHint2Height + resources.getDimensionPixelSize(R.dimen.p), paint);
        }


    }

    /**
     * 设置倒计时，必须设置
     *
     * @param seconds 要倒计时的秒数
     */
    public void setCountDownSeconds(int seconds) {
        // Negative values are rejected, but zero passes this check.
        if (seconds < 0) {
            throw new IllegalArgumentException("seconds should > 0");
        }
        if (timer != null) {
            timer.cancel();
        }
        // Resets both counts to the new length and clears the stored pause moment, so a following
        // resume() starts from the full length.
        remainingSeconds = seconds;
        totalSeconds = seconds;
        setTag(null);
    }

    /**
     * 暂停倒计时
     */
    public void pause() {
        if (timer != null) {
            timer.cancel();
        }
        //使用setTag()保存倒计时暂停的时刻
        if (remainingSeconds > 0) {
            setTag(SystemClock.elapsedRealtime());
        }
    }

    /**
     * 从上次暂停的位置继续倒计时
     */
    public void resume() {
        if (getTag() != null) {
            // Whole seconds spent paused, truncated: with 60 seconds left and a pause of 15.8
            // seconds, elapseTime is 15 and 45 seconds remain.
            int elapseTime = (int) ((SystemClock.elapsedRealtime() - (long) getTag()) / 1000);

            // A pause longer than the time left keeps one second, so a timer still runs and
            // onFinish can fire. A pause exactly equal to the time left brings the count to 0, and
            // no timer starts.
            if (elapseTime > remainingSeconds) {
                remainingSeconds = 1;
            } else {
                remainingSeconds = remainingSeconds - elapseTime;
            }

        }

        if (remainingSeconds > 0) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new MyCountDownTimer(remainingSeconds * 1000L, 1000);
            timer.start();
        }
    }


    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    要倒计时的总毫秒数
         * @param countDownInterval 间隔毫秒数
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The displayed count follows the number of ticks, not millisUntilFinished.
            remainingSeconds--;
            txtHint1 = Utils.formatDuration(remainingSeconds);
            postInvalidate();
        }

        @Override
        public void onFinish() {
            if (completeListener != null) {
                completeListener.onCountDownComplete();
            }
        }


    }

    /**
     * Takes effect at the next redraw, and later ticks overwrite it with the formatted remaining
     * time.
     */
    public void setTxtHint1(String txtHint1) {
        this.txtHint1 = txtHint1;
    }

    public String getTxtHint2() {
        return txtHint2;
    }

    public void setTxtHint2(String txtHint2) {
        this.txtHint2 = txtHint2;
    }

    public void setOnCountDownCompleteListener(OnCountDownCompleteListener listener) {
        completeListener = listener;
    }

    public interface OnCountDownCompleteListener {
        void onCountDownComplete();
    }

}

/*
 * Draws an animated arc spinner. A linear rotation animator keeps advancing a base angle, while a
 * sweep animator and a trail animator start each other on end, so the arc alternately grows and
 * shrinks. Each sweep or trail frame turns its animated value into start and sweep angles through
 * setArcAngles, which adds the current base angle, and then invalidates so draw paints the arc
 * inside the drawable's bounds. The running flag gates that hand-off, so stop breaks the loop; the
 * constructors start animating at once.
 */
package com.solmero.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.LinearInterpolator;

public final class PureCircleDrawable extends Drawable implements Animatable {
    private static final String TAG = PureCircleDrawable.class.getSimpleName();

    private ValueAnimator rotateAnimator;
    private ValueAnimator sweepAnimator;
    private ValueAnimator trailAnimator;

    /**
     * Written only by the rotation animator, which does not invalidate; the new angle reaches the
     * screen on the next sweep or trail frame.
     */
    float baseAngle;
    private float startAngle;
    private float sweepAngle;

    /**
     * Kept in step with the drawable's bounds by both setBounds overloads.
     */
    private final RectF arcBounds = new RectF();

    private Paint paint;

    /**
     * Read by the sweep and trail end listeners; once false, neither restarts the other.
     */
    private volatile boolean running;

    public PureCircleDrawable(int rotateDuration, int sweepDuration, int trailDuration) {
        initPaint();
        initAnimators(rotateDuration, sweepDuration, trailDuration);
        start();
    }

    public PureCircleDrawable() {
        // Defaults: 3000 ms per full turn, 1000 ms to grow the arc, 500 ms to shrink it.
        this(3000, 1000, 500);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);// default
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
    }

    private void initAnimators(int rotateDuration, int sweepDuration, int trailDuration) {
        final LinearInterpolator linearInterpolator = new LinearInterpolator();
        // One full turn per rotateDuration, restarting forever at constant speed.
        rotateAnimator = ValueAnimator.ofFloat(0, 360);
        rotateAnimator.setDuration(rotateDuration);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(linearInterpolator);
        rotateAnimator.addUpdateListener(animation -> baseAngle = (float) animation.getAnimatedValue());

        final FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        sweepAnimator = ValueAnimator.ofFloat(0f, 1f);
        sweepAnimator.setInterpolator(fastOutSlowInInterpolator);
        sweepAnimator.setDuration(sweepDuration);
        sweepAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            // Example: at value 0.5 the offsets are 45 and 180, so the arc sweeps 135 degrees
            // starting 45 past the base angle; at 1.0 it spans 90 to 360, a 270 degree sweep.
            float startAngleRotate = animatedValue * 360.0f;
            float startAngle = 90.0f * animatedValue;
            setArcAngles(startAngle, startAngleRotate);
            invalidateSelf();
        });

        // Hands off to the shrinking phase only while running.
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running) {
                    trailAnimator.start();
                }
            }
        });

        // Begins at 90, where the sweep phase left the start, and moves the start to 360 while the
        // end stays at 360, so the sweep shrinks from 270 degrees to 0.
        trailAnimator = ValueAnimator.ofFloat(90f, 360.0f);
        trailAnimator.setInterpolator(fastOutSlowInInterpolator);
        trailAnimator.setDuration(trailDuration);
        trailAnimator.addUpdateListener(animation -> {
            final float startAngle = (float) animation.getAnimatedValue();
            setArcAngles(startAngle, 360f);
            invalidateSelf();
        });

        // Closes the cycle by starting the grow phase again, again only while running.
        trailAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running) {
                    sweepAnimator.start();
                }
            }
        });
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        arcBounds.set(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        arcBounds.set(left, top, right, bottom);
    }

    /**
     * start and end are offsets from the current baseAngle; the drawn sweep is their difference.
     */
    final void setArcAngles(float start, float end) {
        startAngle = baseAngle + start;
        sweepAngle = end - start;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // useCenter false draws only the stroked arc, with no wedge lines to the centre.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Neither setter invalidates, so the change appears on the next animation frame.
     */
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    public int getOpacity() {
        // Translucent because only a thin arc covers the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard keeps a second start from restarting animators mid-cycle; the trail animator
        // is not started here because the sweep's end listener starts it.
        if (!running) {
            running = true;
            rotateAnimator.start();
            sweepAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (running) {
            // Cleared before end() is called, because end() fires the end listeners, which would
            // otherwise start the next phase.
            running = false;
            rotateAnimator.end();
            sweepAnimator.end();
            trailAnimator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * No-op listener so the anonymous listeners above override only onAnimationEnd.
     */
    static class AnimatorListenerAdapter implements Animator.AnimatorListener {
        private AnimatorListenerAdapter() {
        }

        @Override public void onAnimationStart(Animator animator) {
        }

        @Override public void onAnimationEnd(Animator animator) {
        }

        @Override public void onAnimationCancel(Animator animator) {
        }

        @Override public void onAnimationRepeat(Animator animator) {
        }
    }

}

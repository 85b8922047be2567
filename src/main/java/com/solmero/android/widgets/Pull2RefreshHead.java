/*
 * Draws a three-part pull-to-refresh header and moves it through three drawing states held in
 * status. While the user pulls (status 1), setRefreshHeight passes the pull distance to
 * updateFrame, which slides three copies of the dot image down toward their resting spots and
 * fades them in. setStatue(2) starts a repeating animator whose progress rotates each copy toward
 * the next copy's spot. setStatue(3) only flags a finish; at the next repeat the rotation ends,
 * status becomes 3, three staggered fade-ins draw the leaf images, and OnActionListener is then
 * called. layoutViews computes the resting spots and orbit vectors once, from the first non-zero
 * size.
 */
package com.solmero.android.widgets;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 下拉刷新头部控件
 */
public class Pull2RefreshHead extends View {

    private static final String TAG = Pull2RefreshHead.class.getSimpleName();

    private final Point center = new Point();

    /**
     * Leaf-sized box centred in the home band; the leaves are drawn into it, and each animation
     * frame redraws only this region.
     */
    private final Rect  contentBounds = new Rect();

    // 静止时图位置
    private final Rect  dotBounds           = new Rect();
    private final Rect  upperLeafBounds     = new Rect();
    private final Rect  lowerLeafBounds     = new Rect();
    // 下拉时移动位置
    private final Rect  dotMovingBounds      = new Rect();
    private final Rect  upperLeafMovingBounds = new Rect();
    private final Rect  lowerLeafMovingBounds = new Rect();

    // 图形起始定位点
    private final PointF dotCenter          = new PointF();
    private final PointF upperLeafCenter     = new PointF();
    private final PointF lowerLeafCenter    = new PointF();
    // 移动位置
    private final Rect dotOrbitBounds      = new Rect();
    private final Rect upperLeafOrbitBounds = new Rect();
    private final Rect lowerLeafOrbitBounds = new Rect();

    /**
     * Offset from each shape's centre to the next shape's centre (dot to upper leaf, upper to
     * lower, lower to dot) as radius and angle. updatePositions overwrites radius on every frame,
     * so the full lengths are kept in the radius fields below.
     */
    private final Polar dotPolar      = new Polar();
    private final Polar upperLeafPolar = new Polar();
    private final Polar lowerLeafPolar = new Polar();

    private double dotRadius;
    private double upperLeafRadius;
    private double lowerLeafRadius;

    private ValueAnimator   rotateAnimator;
    private ValueAnimator   leafAnimatorA;
    private ValueAnimator   leafAnimatorB;
    private ValueAnimator   leafAnimatorC;
    /**
     * Alpha from 0 to 255 for each leaf, set by the leaf animators and applied in drawRefreshing.
     */
    private final int[]     leafAlphas    = new int[] { 0, 0, 0 };
    /**
     * Count of leaf animators that finished without being cancelled since the last
     * startLeafAnimators; when it reaches 3 the listener fires.
     */
    private int             completedCount;

    /**
     * Set by the first layoutViews run that sees a non-zero size; later layouts keep that first
     * geometry.
     */
    private boolean         initialized;
    /**
     * Set by setStatue(3) and read only in the rotation's repeat callback, so the switch to
     * refreshing waits for the current rotation cycle to complete.
     */
    private boolean         finishRequested;
    private OnActionListener listener;

    @Status
    private int             status        = 1;// 当前状态
    private int             alpha;          // 透明度
    private int             dotDuration;    // 原点动画的时间
    private int             leafDuration;   // 树叶动画的时间
    private int             leafDelay;      // 树叶动画的延迟

    private int             leafWidth;      // 树叶的宽度
    private int             leafHeight;     // 树叶的高度
    private int             homeSiteHeight; // 主位置高度

    private Drawable dotDrawable;
    private Drawable leafDrawableA;
    private Drawable leafDrawableB;
    private Drawable leafDrawableC;

    public Pull2RefreshHead(Context context) {
        this(context, null);
    }

    public Pull2RefreshHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Drawables must be loaded before resetAnimation, which sets alpha on the leaf drawables.
     * Durations must be set before initAnimators, which copies them into the animators.
     */
    public Pull2RefreshHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotDuration = 400;
        leafDuration = 300;
        leafDelay = 100;

        dotDrawable = this.loadDrawable(R.drawable.icon_pull_refresh_dot);
        leafDrawableA = this.loadDrawable(R.drawable.icon_pull_refresh_leaf_a);
        leafDrawableB = this.loadDrawable(R.drawable.icon_pull_refresh_leaf_b);
        leafDrawableC = this.loadDrawable(R.drawable.icon_pull_refresh_leaf_c);
        leafWidth = leafDrawableA.getIntrinsicWidth();
        leafHeight = leafDrawableA.getIntrinsicHeight();

        homeSiteHeight = this.getResources().getDimensionPixelSize(R.dimen.drw_pull2RefreshHeadLoadingHomeHeight);

        initAnimators();

        this.resetState();
        this.resetAnimation();
    }

    /**
     * A single interpolator instance is shared by all four animators.
     */
    private void initAnimators() {
        TimeInterpolator interpolator = new FastOutSlowInInterpolator();

        // Runs from 0 to 1 and repeats without end. Each cycle moves every copy from its own spot
        // to the next copy's spot, and the copies share one image, so the picture at the end of a
        // cycle matches its start.
        rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        rotateAnimator.setDuration(dotDuration);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(interpolator);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updatePositions((float) animation.getAnimatedValue());
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                // The finish request is honoured here, at a cycle boundary, where the copies sit
                // on the resting spots that drawStatic then draws.
                if (finishRequested) {
                    status = 3;// Refreshing
                    animator.end();
                    startLeafAnimators();
                }
            }
        });

        int duration = leafDuration;
        leafAnimatorA = this.createLeafAnimator(0, duration, 0f, 1f, interpolator);
        leafAnimatorB = this.createLeafAnimator(1, duration, 0f, 1f, interpolator);
        leafAnimatorC = this.createLeafAnimator(2, duration, 0f, 1f, interpolator);
    }

    /**
     * Fades leaf index from alpha 0 to 255, then reports completion to onLeafAnimationEnd unless
     * the run was cancelled.
     */
    private ValueAnimator createLeafAnimator(final int index,
                                             int duration,
                                             float from,
                                             float to,
                                             TimeInterpolator interpolator) {
        ValueAnimator leafAnimator = ValueAnimator.ofFloat(from, to);
        leafAnimator.setDuration(duration);
        leafAnimator.setInterpolator(interpolator);
        leafAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLeafAlpha(index, (float) animation.getAnimatedValue());
            }
        });
        leafAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel as well; this flag keeps a
            // cancelled run from counting as completed. It is cleared on each start.
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    onLeafAnimationEnd(index);
                }
            }
        });
        return leafAnimator;
    }

    /**
     * Staggers the three fades. With the defaults (300 ms each, 100 ms delay), A runs from 0 to
     * 300 ms, B from 100 to 400 ms and C from 200 to 500 ms, so the listener fires about 500 ms
     * after the switch. leafDelay is read here, so setLeafDelay takes effect at the next start.
     */
    private void startLeafAnimators() {
        completedCount = 0;

        leafAnimatorA.start();

        leafAnimatorB.setStartDelay(leafDelay);
        leafAnimatorB.start();

        leafAnimatorC.setStartDelay(leafDelay * 2);
        leafAnimatorC.start();
    }

    private void onLeafAnimationEnd(int index) {
        completedCount++;

        // Fires once per start, when the count equals the number of leaves.
        if (leafAlphas.length == completedCount) {
            if (listener != null) {
                listener.onAction(this);
            }
        }
    }

    /**
     * 设置圆点的动画时间
     * 
     * @param duration
     */
    public void setDotDuration(int duration) {
        dotDuration = duration;
        rotateAnimator.setDuration(duration);
    }

    /**
     * 设置树叶的动画时间
     * 
     * @param duration
     */
    public void setLeafDuration(int duration) {
        leafDuration = duration;
        leafAnimatorA.setDuration(duration);
        leafAnimatorB.setDuration(duration);
        leafAnimatorC.setDuration(duration);
    }

    /**
     * 设置树叶的延迟动画时间
     * 
     * @param delay
     */
    public void setLeafDelay(int delay) {
        // Only stored; startLeafAnimators reads it the next time the leaves start.
        leafDelay = delay;
    }

    /**
     * 设置圆点的显示图形
     * 
     * @param resId
     */
    public void setDotDrawable(@DrawableRes int resId) {
        // layoutViews reads this drawable's intrinsic size only on its first run, while
        // updatePositions reads it on every frame.
        dotDrawable = this.loadDrawable(resId);
    }

    /**
     * 设置树叶的显示图形
     * 
     * @param resIdA
     * @param resIdB
     * @param resIdC
     */
    public void setLeafDrawable(@DrawableRes int resIdA, @DrawableRes int resIdB, @DrawableRes int resIdC) {
        leafDrawableA = this.loadDrawable(resIdA);
        leafDrawableB = this.loadDrawable(resIdB);
        leafDrawableC = this.loadDrawable(resIdC);
        // The leaf size comes from drawable A alone; all three leaves are drawn into the single
        // box sized from it.
        leafWidth = leafDrawableA.getIntrinsicWidth();
        leafHeight = leafDrawableA.getIntrinsicHeight();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable loadDrawable(@DrawableRes int id) {
        Resources res = getResources();
        // Uses the theme-aware overload on API 21 and above.
        return android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT
                                                                                          ? res.getDrawable(id, getContext().getTheme())
                                                                                          : res.getDrawable(id);
    }

    /**
     * 设置监听
     * 
     * @param listener
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * 获得主位置高度
     * 
     * @return
     */
    public int getHomeSiteHeight() {
        return homeSiteHeight;
    }

    /**
     * 设置主位置高度
     * 
     * @param homeSiteHeight
     */
    public void setHomeSiteHeight(int homeSiteHeight) {
        this.homeSiteHeight = homeSiteHeight;
    }

    /**
     * 设置刷新高度
     * 
     * @param height
     */
    public void setRefreshHeight(int height) {
        // Moves the copies for the new pull distance first, then resizes the view. getLayoutParams
        // must be non-null, so the view needs a parent.
        this.updateFrame(height);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height;
        this.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // keep the home site at least as tall as the leaf
        if (homeSiteHeight < leafHeight) {
            // Grows the home band to the leaf height plus 8 px. This runs before onLayout, so
            // layoutViews sees the new value.
            homeSiteHeight = leafHeight + 8;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Content is centred in a band homeSiteHeight tall at the top, not in the full view
        // height, so growing the view while pulling does not move the resting spots.
        this.layoutViews(this.getWidth(), homeSiteHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the rotation if the view was detached while settling, since detaching cancels
        // it.
        if (2 == status && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Empties the moving bounds, so drawLoading draws nothing until updateFrame runs, and returns
     * to the pulling state with alpha 0.
     */
    public void resetState() {
        dotMovingBounds.set(0, 0, 0, 0);
        upperLeafMovingBounds.set(0, 0, 0, 0);
        lowerLeafMovingBounds.set(0, 0, 0, 0);

        alpha = 0;

        status = 1;
    }

    /**
     * Clears a pending finish and hides the leaves; startLoading calls this before each new
     * rotation.
     */
    public void resetAnimation() {
        finishRequested = false;

        leafAlphas[0] = 0;
        leafAlphas[1] = 0;
        leafAlphas[2] = 0;
        leafDrawableA.setAlpha(0);
        leafDrawableB.setAlpha(0);
        leafDrawableC.setAlpha(0);
    }

    /**
     * 布局
     * 
     * @param contentWidth
     * @param contentHeight
     */
    private void layoutViews(int contentWidth, int contentHeight) {
        // A zero width or height (for example before the first measure) leaves the view
        // uninitialised, so a later layout tries again.
        if (initialized || 0 == contentWidth || 0 == contentHeight) {
            return;
        }
        initialized = true;

        // CENTER
        int cx = contentWidth / 2;
        int cy = contentHeight / 2;
        center.set(cx, cy);

        // Example: width 300, home height 100 and a 60×60 leaf give the centre (150,50) and a box
        // from (120,20) to (180,80).
        int leafL = cx - leafWidth / 2;
        int leafT = cy - leafHeight / 2;
        int leafR = leafL + leafWidth;
        int leafB = leafT + leafHeight;

        // 范围
        contentBounds.set(leafL, leafT, leafR, leafB);

        int dotDrawableWidth = dotDrawable.getIntrinsicWidth();
        int dotDrawableHeight = dotDrawable.getIntrinsicHeight();
        // The dot sits on the box's left edge, centred vertically. The two other copies sit
        // against the right edge, inset by leafInset, one at the top and one at the bottom. All
        // three use the dot image's size.
        int dotT = leafT + this.centerOffset(dotDrawableHeight);// 中心在Y中部
        dotBounds.set(leafL, dotT, leafL + dotDrawableWidth, dotT + dotDrawableHeight);

        int drawableRight = leafR - this.leafInset();
        int upperLeafL = drawableRight - dotDrawableWidth;
        upperLeafBounds.set(upperLeafL, leafT, drawableRight, leafT + dotDrawableHeight);
        lowerLeafBounds.set(upperLeafL, leafB - dotDrawableHeight, drawableRight, leafB);

        // ORBITS
        // orbits centers
        float dotOrbitCenterX = dotBounds.left + dotBounds.width() / 2f;
        float dotOrbitCenterY = dotBounds.top + dotBounds.height() / 2f;
        float upperLeafOrbitCenterX = upperLeafBounds.left + upperLeafBounds.width() / 2f;
        float upperLeafOrbitCenterY = upperLeafBounds.top + upperLeafBounds.height() / 2f;
        float lowerLeafOrbitCenterX = lowerLeafBounds.left + lowerLeafBounds.width() / 2f;
        float lowerLeafOrbitCenterY = lowerLeafBounds.top + lowerLeafBounds.height() / 2f;

        dotCenter.set(dotOrbitCenterX, dotOrbitCenterY);
        upperLeafCenter.set(upperLeafOrbitCenterX, upperLeafOrbitCenterY);
        lowerLeafCenter.set(lowerLeafOrbitCenterX, lowerLeafOrbitCenterY);

        // toPolar against origin point
        // dotPoint against upperLeafPoint
        float deltaX = upperLeafOrbitCenterX - dotOrbitCenterX;
        float deltaY = dotOrbitCenterY - upperLeafOrbitCenterY;
        toPolar(deltaX, deltaY, dotPolar);

        // upperLeafPoint against lowerLeafPoint
        deltaX = lowerLeafOrbitCenterX - upperLeafOrbitCenterX;
        deltaY = upperLeafOrbitCenterY - lowerLeafOrbitCenterY;
        toPolar(deltaX, deltaY, upperLeafPolar);

        // lowerLeafPoint against dotPoint
        deltaX = dotOrbitCenterX - lowerLeafOrbitCenterX;
        deltaY = lowerLeafOrbitCenterY - dotOrbitCenterY;
        toPolar(deltaX, deltaY, lowerLeafPolar);

        // The full lengths are saved because updatePositions rescales the radius fields on every
        // frame.
        dotRadius = dotPolar.radius;
        upperLeafRadius = upperLeafPolar.radius;
        lowerLeafRadius = lowerLeafPolar.radius;

        // Places the copies for zero pull.
        updateFrame(0);// init
    }

    private int centerOffset(int subHeight) {
        return (leafHeight - subHeight) / 2;
    }

    private int leafInset() {
        // Rounds to the nearest pixel by adding 0.5 before truncating; a width of 55 returns 8
        // directly.
        return 55 == leafWidth ? 8 : (int) (0.14545454545454545 * leafWidth + 0.5);
    }

    /**
     * 更新位置
     * 
     * @param translate
     */
    protected void updateFrame(int translate) {
        if (translate < 0) {
            return;// nothing
        }

        int bottom, offset;
        // lower
        bottom = lowerLeafBounds.bottom;
        offset = bottom - (homeSiteHeight - translate);
        offset = Math.min(offset, bottom);
        lowerLeafMovingBounds.set(lowerLeafBounds.left,
                                  offset - lowerLeafBounds.height(),
                                  lowerLeafBounds.right,
                                  offset);

        // dot
        bottom = dotBounds.bottom;
        // Adds 0.5 before truncating, which rounds the 1.5-scaled lift.
        offset = (int) (bottom + 0.5 - (homeSiteHeight - translate) * 1.5f);
        offset = Math.min(offset, bottom);
        dotMovingBounds.set(dotBounds.left, offset - dotBounds.height(), dotBounds.right, offset);

        // upper
        bottom = upperLeafBounds.bottom;
        offset = bottom - (homeSiteHeight - translate) * 2;
        offset = Math.min(offset, bottom);
        upperLeafMovingBounds.set(upperLeafBounds.left,
                                  offset - upperLeafBounds.height(),
                                  upperLeafBounds.right,
                                  offset);

        // Fades in linearly until the pull reaches the home height: a pull of 40 out of 100 gives
        // 40% of 255 = 102. From then on the copies stay opaque.
        alpha = translate < homeSiteHeight ? (int) ((double) translate / homeSiteHeight * 255.0 + 0.5) : 255;
    }

    /**
     * 直角坐标系转换为极坐标系
     * 
     * @param x
     * @param y
     * @param result
     */
    private strictfp void toPolar(float x, float y, Polar result) {
        // atan2 gives the angle in radians, between -π and π.
        result.radius = Math.hypot(x, y);
        result.angle = Math.atan2(y, x);
    }

    /**
     * 极坐标系转换为直角坐标系
     * 
     * @param polar
     * @param result
     */
    private strictfp void toCartesian(Polar polar, PointF result) {
        // Inverse of toPolar, using the same y-up sense.
        result.set((float) (polar.radius * Math.cos(polar.angle)), (float) (polar.radius * Math.sin(polar.angle)));
    }

    /**
     * Status 2 restarts the rotation from scratch. Status 3 is not applied directly: requestFinish
     * restores the previous status and defers the switch to the next rotation repeat. Any other
     * value is stored as given.
     */
    public void setStatue(@Status int status) {
        int prevStatus = this.status;
        this.status = status;

        switch (status) {
            case 2: {
                this.startLoading();
                break;
            }
            case 3: {
                this.requestFinish(prevStatus);
                break;
            }
        }

        invalidate();
    }

    private void startLoading() {
        // Cancels any leaf fades still running; cancelled fades do not count toward completion, so
        // the listener is not fired.
        this.cancelAnimators();
        this.resetAnimation();
        rotateAnimator.start();
    }

    private void cancelAnimators() {
        if (rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
        if (leafAnimatorA.isStarted()) {
            leafAnimatorA.cancel();
        }
        if (leafAnimatorB.isStarted()) {
            leafAnimatorB.cancel();
        }
        if (leafAnimatorC.isStarted()) {
            leafAnimatorC.cancel();
        }
    }

    private void requestFinish(int prevStatus) {
        finishRequested = true;
        // Undoes the assignment made in setStatue, so drawing stays in the settling state until
        // the repeat callback switches it.
        status = prevStatus;
    }

    @Status
    public int getStatus() {
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any value other than 2 or 3 draws the pulling picture.
        switch (status) {
            case 1: {
                this.drawLoading(canvas);
                break;
            }
            case 2: {// settling
                this.drawSettling(canvas);
                break;
            }
            case 3: {// refreshing
                this.drawRefreshing(canvas);
                break;
            }
            default: {
                this.drawLoading(canvas);
                break;
            }
        }
    }

    /**
     * 更新位置   转角、旋转的动画时候使用
     * 
     * @param progress
     */
    private void updatePositions(float progress) {
        // Progress 0 puts each copy on its own spot, and 1 puts it on the next shape's spot.
        // Example: a dot centre of (10,20) and an upper centre of (40,5) give the vector (30,15);
        // at 0.5 the dot centre is (10+15, 20-7.5) = (25,12.5).
        dotPolar.radius = dotRadius * progress;
        upperLeafPolar.radius = upperLeafRadius * progress;
        lowerLeafPolar.radius = lowerLeafRadius * progress;

        PointF dotCartesian = new PointF();
        PointF upperLeafCartesian = new PointF();
        PointF lowerLeafCartesian = new PointF();
        toCartesian(dotPolar, dotCartesian);
        toCartesian(upperLeafPolar, upperLeafCartesian);
        toCartesian(lowerLeafPolar, lowerLeafCartesian);

        dotCartesian.set(dotCartesian.x + dotCenter.x, dotCenter.y - dotCartesian.y);
        upperLeafCartesian.set(upperLeafCartesian.x + upperLeafCenter.x, upperLeafCenter.y - upperLeafCartesian.y);
        lowerLeafCartesian.set(lowerLeafCartesian.x + lowerLeafCenter.x, lowerLeafCenter.y - lowerLeafCartesian.y);

        int l, t, w, h;
        // All three copies use the dot image's size; adding 0.5 rounds the centred left and top.
        w = dotDrawable.getIntrinsicWidth();
        h = dotDrawable.getIntrinsicHeight();
        l = (int) (dotCartesian.x - w / 2f + 0.5);
        t = (int) (dotCartesian.y - h / 2f + 0.5);
        dotOrbitBounds.set(l, t, l + w, t+h);

        l = (int) (upperLeafCartesian.x - w / 2f + 0.5);
        t = (int) (upperLeafCartesian.y - h / 2f + 0.5);
        upperLeafOrbitBounds.set(l, t, l + w, t+h);

        l = (int) (lowerLeafCartesian.x - w / 2f + 0.5);
        t = (int) (lowerLeafCartesian.y - h / 2f + 0.5);
        lowerLeafOrbitBounds.set(l, t, l + w, t+h);

        this.invalidate(contentBounds);
    }

    /**
     * 设置树叶的透明度
     * 
     * @param index
     * @param alpha
     */
    private void setLeafAlpha(int index, float alpha) {
        // Maps 0..1 to 0..255 with rounding, so 0.5 gives 128.
        leafAlphas[index] = (int) (255f * alpha + 0.5f);
        this.invalidate(contentBounds);
    }

    /**
     * Marks int values used as status (1 pulling, 2 settling, 3 refreshing); the annotation is
     * kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    /**
     * 绘制加载
     * 
     * @param canvas
     */
    private void drawLoading(Canvas canvas) {
        // The three copies share one drawable, so its bounds are set before each draw. The alpha
        // comes from the pull, as computed in updateFrame.
        dotDrawable.setAlpha(alpha);

        dotDrawable.setBounds(dotMovingBounds);
        dotDrawable.draw(canvas);

        dotDrawable.setBounds(upperLeafMovingBounds);
        dotDrawable.draw(canvas);

        dotDrawable.setBounds(lowerLeafMovingBounds);
        dotDrawable.draw(canvas);
    }

    /**
     * 绘制位置安顿
     * 
     * @param canvas
     */
    private void drawSettling(Canvas canvas) {
        dotDrawable.setAlpha(255);

        dotDrawable.setBounds(dotOrbitBounds);
        dotDrawable.draw(canvas);

        dotDrawable.setBounds(upperLeafOrbitBounds);
        dotDrawable.draw(canvas);

        dotDrawable.setBounds(lowerLeafOrbitBounds);
        dotDrawable.draw(canvas);
    }

    /**
     * 绘制静态
     * 
     * @param canvas
     */
    private void drawStatic(Canvas canvas) {
        dotDrawable.setAlpha(255);

        dotDrawable.setBounds(dotBounds);
        dotDrawable.draw(canvas);

        dotDrawable.setBounds(upperLeafBounds);
        dotDrawable.draw(canvas);

        dotDrawable.setBounds(lowerLeafBounds);
        dotDrawable.draw(canvas);
    }

    /**
     * 绘制刷新
     * 
     * @param canvas
     */
    private void drawRefreshing(Canvas canvas) {
        // Draws the copies opaque at their resting spots, then layers the leaves on top in order
        // A, B, C over the same box.
        this.drawStatic(canvas);

        leafDrawableA.setAlpha(leafAlphas[0]);
        leafDrawableA.setBounds(contentBounds);
        leafDrawableA.draw(canvas);

        leafDrawableB.setAlpha(leafAlphas[1]);
        leafDrawableB.setBounds(contentBounds);
        leafDrawableB.draw(canvas);

        leafDrawableC.setAlpha(leafAlphas[2]);
        leafDrawableC.setBounds(contentBounds);
        leafDrawableC.draw(canvas);
    }

    /**
     * 监听
     */
    public interface OnActionListener {
        /**
         * Called when all three leaf fades finish after a finish request.
         */
        void onAction(Pull2RefreshHead view);
    }

    /**
     * radius is in pixels and angle in radians.
     */
    static class Polar {
        public double radius;
        public double angle;

        public Polar() {}
    }

    /**
     * No-op base, so the anonymous listeners above override only the callbacks they need; the
     * private constructor is still reachable from the enclosing class.
     */
    static class AnimatorListenerAdapter implements Animator.AnimatorListener {
        private AnimatorListenerAdapter() {}

        public void onAnimationStart(Animator animation) {}
        public void onAnimationEnd(Animator animation) {}
        public void onAnimationCancel(Animator animation) {}

        public void onAnimationRepeat(Animator animation) {}
    }

}

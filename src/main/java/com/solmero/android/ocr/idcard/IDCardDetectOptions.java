/*
 * Configuration of which ID card sides are captured and which confirmation activities follow each
 * capture, built through Builder or taken from the preset constants. The helper turns it into the
 * ordered step stack via buildSteps and asks it for the confirm activity classes and retry limit
 * when launching steps. A step is skipped when its side is disabled or its confirm activity is
 * null.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;

import java.util.Collections;
import java.util.Stack;

/**
 * IDCardDetectOptions
 *
 */
public class IDCardDetectOptions {

    /**
     * These false initializers are always overwritten by the constructor; the Builder's defaults
     * of true are the ones that apply.
     */
    private boolean frontEnabled = false;
    private boolean backEnabled = false;

    private Class<? extends Activity> frontActivity;
    private Class<? extends Activity> backActivity;
    private Class<? extends Activity> bothActivity;

    private int retryLimit;

    /**
     * Front capture, front confirm with IDCardFrontConfirmActivity, back capture, back confirm
     * with IDCardBackConfirmActivity, then the end step; no combined confirm.
     */
    public static final IDCardDetectOptions DEFAULT = createDefault();

    /**
     * Front capture and front confirm only.
     */
    public static final IDCardDetectOptions NO_BACK = builder().setBackEnabled(false)
            .setBackActivity(null)
            .setBothActivity(null)
            .build();

    /**
     * Front capture only.
     */
    public static final IDCardDetectOptions NO_BACK_NO_FRONT_ACTIVITY =
            builder()
                    .setFrontActivity(null)
                    .setBackEnabled(false)
                    .setBackActivity(null)
                    .setBothActivity(null)
                    .build();

    /**
     * Back capture and back confirm only.
     */
    public static final IDCardDetectOptions NO_FRONT = builder()
            .setFrontEnabled(false)
            .setFrontActivity(null)
            .setBothActivity(null)
            .build();

    /**
     * Back capture only, since the back confirm activity is cleared and the combined confirm needs
     * both sides enabled.
     */
    public static final IDCardDetectOptions NO_FRONT_NO_BOTH_ACTIVITY =
            builder()
                    .setFrontEnabled(false)
                    .setFrontActivity(null)
                    .setBackActivity(null)
                    .setBothActivity(null)
                    .build();

    public static IDCardDetectOptions createDefault() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    private IDCardDetectOptions(boolean frontEnabled, Class<? extends Activity> frontActivity, boolean backEnabled,
                                Class<? extends Activity> backActivity, Class<? extends Activity> bothActivity,
                                int retryLimit) {
        this.frontEnabled = frontEnabled;
        this.frontActivity = frontActivity;
        this.backEnabled = backEnabled;
        this.backActivity = backActivity;
        this.bothActivity = bothActivity;
        this.retryLimit = retryLimit;
    }

    public static class Builder {
        private boolean frontEnabled = true;
        private Class<? extends Activity> frontActivity = IDCardFrontConfirmActivity.class; // default
        private boolean backEnabled = true;
        private Class<? extends Activity> backActivity = IDCardBackConfirmActivity.class; // default
        private Class<? extends Activity> bothActivity = null; // default
        /**
         * No Builder method changes this, so every options object built here has a retry limit of
         * 3.
         */
        private int maxRetries = 3; // default

        public Builder setBackActivity(Class<? extends Activity> backActivity) {
            this.backActivity = backActivity;
            return this;
        }

        public Builder setBothActivity(Class<? extends Activity> bothActivity) {
            this.bothActivity = bothActivity;
            return this;
        }

        public Builder setFrontActivity(Class<? extends Activity> frontActivity) {
            this.frontActivity = frontActivity;
            return this;
        }

        public Builder setBackEnabled(boolean backEnabled) {
            this.backEnabled = backEnabled;
            return this;
        }

        public Builder setFrontEnabled(boolean frontEnabled) {
            this.frontEnabled = frontEnabled;
            return this;
        }

        public IDCardDetectOptions build() {
            return new IDCardDetectOptions(this.frontEnabled, this.frontActivity, this.backEnabled,
                    this.backActivity, this.bothActivity, this.maxRetries);
        }
    }

    public Class<? extends Activity> getBackActivity() {
        return backActivity;
    }

    public Class<? extends Activity> getBothActivity() {
        return bothActivity;
    }

    public Class<? extends Activity> getFrontActivity() {
        return frontActivity;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * Steps are appended in screen order and then reversed, so pop returns them first to last.
     * Default options give, from the top: FRONT_CAPTURE, FRONT_CONFIRM, BACK_CAPTURE,
     * BACK_CONFIRM, BACK_TO_START.
     */
    protected Stack<Integer> buildSteps() {
        Stack<Integer> steps = new Stack<Integer>();

        if (frontEnabled) {
            steps.add(FRONT_CAPTURE);
        }
        if (frontEnabled && frontActivity != null) {
            steps.add(FRONT_CONFIRM);
        }
        if (backEnabled) {
            steps.add(BACK_CAPTURE);
        }
        if (backEnabled && backActivity != null) {
            steps.add(BACK_CONFIRM);
        }
        // The combined confirm needs both sides enabled and an activity set; it comes after the
        // per-side confirms.
        if (frontEnabled && backEnabled && bothActivity != null) {
            steps.add(BOTH_CONFIRM);
        }
        // Always added last, even when no side is enabled; reaching it ends the flow in the
        // helper.
        steps.add(BACK_TO_START);

        Collections.reverse(steps); // so that pop() yields the steps in order

        return steps;
    }

    /**
     * Step ids switched on by the helper's launchStep; BACK_TO_START must stay equal to the
     * helper's own copy.
     */
    static final int FRONT_CAPTURE = 0;
    static final int FRONT_CONFIRM = 1;
    static final int BACK_CAPTURE = 2;
    static final int BACK_CONFIRM = 3;
    static final int BOTH_CONFIRM = 4;
    static final int BACK_TO_START = 100;
}

/*
 * Builds a single-row input box: an inner AppCompatEditText takes all the width left over, with an
 * optional left icon and left label before it and a clear button, right label and right icon after
 * it. Construction reads the styled attributes first and passes the same attribute set to the
 * inner field, so XML text attributes reach the field directly. The inner field's text-change and
 * focus callbacks both drive the clear button. The container's drawable state is rebuilt from the
 * inner field's focus, press and enabled state plus a failed flag. An optional watcher caps the
 * number of digits after the decimal point.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmero.android.common.utils.StringUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * the custom edittext which supports:
 * 1. clear icon.
 * 2. left label.
 * 3. right label.
 * 4. left and right icons.
 * 5. click the right label to activate an action.
 */
public class MyEditText extends LinearLayoutCompat implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Custom state merged into the container's drawable state while the failed flag is set, so a
     * background selector can give it its own look.
     */
    private final static int[] failedStateSet = {R.attr.state_failed};

    ////////////////////////////////////////////only support decimal places by the editText such as 813.23
    private DecimalWatcher decimalWatcher;

    /**
     * Any earlier watcher is removed first, so only the latest limit trims the text. This uses
     * editText, so it only works after construction.
     */
    public void setDecimalPlaces(int decimalPlaces) {
        if (decimalWatcher != null) {
            editText.removeTextChangedListener(decimalWatcher);
        }
        decimalWatcher = new DecimalWatcher(decimalPlaces);
        editText.addTextChangedListener(decimalWatcher);
    }

    /**
     * Trims digits typed past the allowed number of decimal places and rewrites the text, keeping
     * the cursor the same distance from the end.
     */
    class DecimalWatcher implements TextWatcher {

        private final DecimalFormat formatter;
        private final int decimalPlaces;

        /**
         * The pattern has one mandatory integer digit and exactly decimalPlaces mandatory fraction
         * digits; with 2 places it becomes "###########0.00". Locale.US symbols make the separator
         * a point, matching the split on "." below whatever the device locale is.
         */
        DecimalWatcher(int decimalPlaces) {
            this.decimalPlaces = decimalPlaces;

            // create decimal formatting
            String s = "###########0.";

            for (int i = 0; i < decimalPlaces; i++) {
                s += "0";
            }

            this.formatter = new DecimalFormat(s, new DecimalFormatSymbols(Locale.US));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String textWithoutNonValidInputs = editable.toString();

                // Empty text is left alone, and so is text whose part after the first point is no
                // longer than the limit.
                if (!StringUtils.isEmpty(textWithoutNonValidInputs)) {
                    String[] array = textWithoutNonValidInputs.split("\\.");

                    // Example with 2 places: "813.236" splits into "813" and "236". Three fraction
                    // digits exceed two, so one character is cut from the end, giving "813.23",
                    // which parses to 813.23 and formats back to "813.23".
                    if (array.length > 1 && array[1] != null && array[1].length() > this.decimalPlaces) {
                        // Cursor and length are captured before setText so the cursor can be moved
                        // back by the number of characters removed.
                        int selction = editText.getSelectionEnd();
                        int length = editText.length();

                        double value = Double.valueOf(textWithoutNonValidInputs.substring(0,
                                textWithoutNonValidInputs.length() - (array[1].length() - this.decimalPlaces)));

                        // setText fires this watcher again. The new text has exactly the allowed
                        // fraction digits, so the second pass changes nothing and the recursion
                        // ends.
                        editText.setText(formatter.format(value));     //reset the text with formatted value

                        // Example: with the cursor at 7 in the 7-character "813.236" and a new
                        // length of 6, the cursor goes to 7 - (7 - 6) = 6, the end of "813.23". A
                        // parse failure or an out-of-range cursor throws into the catch below.
                        // After a parse failure the typed text is kept unchanged.
                        editText.setSelection(selction - (length - editText.length())); //resore selection
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /////////////////////////////////////////////
    private Drawable leftIconDrawable;
    private Drawable rightIconDrawable;
    private int leftLabelColor;
    private int rightLabelColor;
    // clear icon to delete the text.
    private AppCompatImageView clearIcon;
    // main editText.
    AppCompatEditText editText;
    // padding between the edit text and its icons and labels.
    private int textPadding;
    // we can show/hide a text as label on left.
    private AppCompatTextView leftLabel;
    /**
     * Label texts, icons and colors are filled by readAttributes and applied once in initViews;
     * later changes go through the setters.
     */
    private String leftLabelText;
    // we can show/hide a text as label on right.
    private AppCompatTextView rightLabel;
    private String rightLabelText;
    /**
     * Text color of the inner field at construction, used as the fallback for both label colors
     * when the attributes omit them.
     */
    private int defaultTextColor;
    /**
     * Set only through setFailed and read only in onCreateDrawableState.
     */
    private boolean failed;
    // right icon.
    private AppCompatImageView rightIcon;
    private AppCompatImageView leftIcon;

    /**
     * Every constructor funnels into initViews, which builds all children; the other methods
     * assume editText, the labels and the icons already exist.
     */
    public MyEditText(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, R.attr.editTextStyle);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public void setHint(@StringRes int resid) {
        editText.setHint(resid);
    }

    public void setHint(String s) {
        editText.setHint(s);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Gives callers the inner field itself, for settings this container does not mirror.
     */
    public EditText getEditText() {
        return this.editText;
    }

    public void setFailed(boolean failed) {
        setFailed(failed, true);
    }

    /**
     * Nothing happens if the flag already has the requested value. With refresh true, the
     * one-argument default, the failed state goes into one drawable-state rebuild and the flag is
     * then cleared. The error look then lasts only until the next rebuild, such as on a focus
     * change. With refresh false it stays until setFailed(false, ...) is called.
     */
    public void setFailed(boolean failed, boolean refresh) {
        if (this.failed != failed) {
            this.failed = failed;
            refreshDrawableState();
            if (refresh) {
                this.failed = false;
            }
        }
    }

    /**
     * Makes the container's state follow the inner edit text, so its background selector reflects
     * focus, press and enablement there. The extra slots hold state_focused and state_failed.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved so mergeDrawableStates has room for the focused and failed
        // states on top of the view's own states.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        // editText can still be null if this runs before initViews assigns it, so each branch
        // checks it first.
        if (editText != null && editText.isFocused()) {
            mergeDrawableStates(drawableState, new int[]{android.R.attr.state_focused});

        } else {
            // When the inner field is not focused, any state_focused entry the container produced
            // itself is negated, so the container never reports focus on its own.
            invertState(drawableState, android.R.attr.state_focused);
        }

        if (editText != null && editText.isPressed()) {
            // invertState negates exact matches. A pressed inner field flips an entry equal to
            // -state_pressed to state_pressed; otherwise any state_pressed entry is flipped to its
            // negative.
            invertState(drawableState, -android.R.attr.state_pressed);

        } else {
            invertState(drawableState, android.R.attr.state_pressed);
        }

        if (editText != null && !editText.isEnabled()) {
            // A disabled inner field negates the container's state_enabled entry, so the container
            // reports disabled even when its own flag is enabled.
            invertState(drawableState, android.R.attr.state_enabled);

        } else {
            invertState(drawableState, -android.R.attr.state_enabled);
        }

        if (failed) {
            mergeDrawableStates(drawableState, failedStateSet);
        }
        return drawableState;
    }

    /**
     * Negates in place every entry equal to state; other entries, and a null array, are left
     * untouched.
     */
    private void invertState(int[] states, int state) {
        if (states == null) return;

        for (int index = 0; index < states.length; index++) {
            if (states[index] == state) {
                states[index] = -state;
            }
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The inner field's focus request is posted to run later, while the container's own
        // request result is returned at once.
        post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        });
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    private void initViews(Context context, AttributeSet attr, int defStyleAttr) {
        setGravity(Gravity.CENTER);

        // construct the edit text.
        editText = new AppCompatEditText(context, attr);
        editText.setVisibility(VISIBLE);
        // A transparent background and zero padding let the container's background and textPadding
        // set the look, not the field's own frame.
        editText.setBackgroundColor(Color.TRANSPARENT);
        // The container listens to its inner field's text and focus to show or hide the clear
        // button.
        editText.addTextChangedListener(this);
        editText.setPadding(0, 0, 0, 0); //we don't need any padding for edittext
        editText.setOnFocusChangeListener(this);

        // get the default text color.
        defaultTextColor = editText.getTextColors().getDefaultColor();
        // Both label colors start as the field's text color. readAttributes runs after this
        // because it uses defaultTextColor as its fallback.
        leftLabelColor = defaultTextColor;
        rightLabelColor = defaultTextColor;

        // read the styled attribute.
        readAttributes(context, attr);

        // the edit text takes the remaining width and is centered vertically.
        LayoutParams editTextParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // Zero width with weight 1 makes the field take whatever width the icons and labels leave.
        editTextParams.gravity = Gravity.CENTER_VERTICAL;
        // we don't need any margins between icon and edit text, so set them to be zero.
        editTextParams.setMargins(0, 0, 0, 0);

        // so the position of clear-icon are always at right and in center of vertical.
        clearIcon = new AppCompatImageView(context);
        // The clear button starts hidden and is shown only by afterTextChanged or onFocusChange.
        clearIcon.setVisibility(GONE);
        clearIcon.setImageResource(R.drawable.drw_icon_delete);
        clearIcon.setPadding(textPadding, 0, textPadding, 0);
        clearIcon.setOnClickListener(new OnClickListener() {
                                         @Override
                                         @Instrumented
                                         public void onClick(View v) {
                                             VdsAgent.onClick(this, v);
                                             // Setting empty text re-enters afterTextChanged,
                                             // which hides the button again.
                                             editText.setText("");
                                         }
                                     }
        );
        LayoutParams clearImgViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        //left icon
        leftIcon = new AppCompatImageView(context);
        // textPadding, read from attributes above, spaces each side element from the field: the
        // left icon and left label are padded on their right, the right ones on their left, and
        // the clear button on both sides.
        leftIcon.setPadding(0, 0, textPadding, 0);
        //right icon
        rightIcon = new AppCompatImageView(context);
        rightIcon.setPadding(textPadding, 0, 0, 0);
        leftLabel = new AppCompatTextView(context);
        leftLabel.setGravity(Gravity.CENTER_VERTICAL);
        leftLabel.setTextColor(editText.getTextColors().getDefaultColor());
        // Label sizes copy the field's size in pixels at construction; a later setTextSize changes
        // only the field.
        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        leftLabel.setPadding(0, 0, textPadding, 0);
        rightLabel = new AppCompatTextView(context);
        rightLabel.setGravity(Gravity.CENTER_VERTICAL);
        rightLabel.setTextColor(editText.getTextColors().getDefaultColor());
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        rightLabel.setPadding(textPadding, 0, 0, 0);

        // add child views.
        addView(leftIcon, getChildLayoutParams());
        // Children are added left to right in this order: icon, label, field, clear button, label,
        // icon.
        addView(leftLabel, getChildLayoutParams());
        addView(editText, editTextParams);
        addView(clearIcon, clearImgViewParams);
        addView(rightLabel, getChildLayoutParams());
        addView(rightIcon, getChildLayoutParams());

        //set default colors.
        leftLabel.setTextColor(leftLabelColor);
        rightLabel.setTextColor(rightLabelColor);

        // read left/label/icon related properties.
        if (StringUtils.isEmpty(leftLabelText)) {
            // A label or icon with no value from the attributes starts gone; its setter makes it
            // visible again.
            leftLabel.setVisibility(GONE);
        } else {
            leftLabel.setText(leftLabelText);
        }
        if (StringUtils.isEmpty(rightLabelText)) {
            rightLabel.setVisibility(GONE);
        } else {
            rightLabel.setText(rightLabelText);
        }
        if (leftIconDrawable == null) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setImageDrawable(leftIconDrawable);
        }
        if (rightIconDrawable == null) {
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageDrawable(rightIconDrawable);
        }
    }

    /**
     * A new object is built for each side element, each wrapping its content and centered
     * vertically.
     */
    private LayoutParams getChildLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    /**
     * Without an attribute set, as with the one-argument constructor, every field keeps its
     * default: zero padding, no labels or icons, and the default text color.
     */
    private void readAttributes(Context context, AttributeSet attr) {
        if (attr != null) {
            TypedArray array = context.obtainStyledAttributes(attr, R.styleable._MyEditText);
            if (array != null) {
                textPadding = array.getDimensionPixelSize(R.styleable._MyEditText_textPadding, 0);
                leftLabelText = array.getString(R.styleable._MyEditText_leftLabel);
                rightLabelText = array.getString(R.styleable._MyEditText_rightLabel);
                leftIconDrawable = array.getDrawable(R.styleable._MyEditText_leftIcon);
                rightIconDrawable = array.getDrawable(R.styleable._MyEditText_rightIcon);
                leftLabelColor = array.getColor(R.styleable._MyEditText_leftLabelColor, defaultTextColor);
                rightLabelColor = array.getColor(R.styleable._MyEditText_rightLabelColor, defaultTextColor);
                // All values are read before recycle hands the array back to the framework.
                array.recycle();
            }
        }
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(int res) {
        editText.setText(res);
    }

    //set the onclick listener of the edittext
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes to the inner field, so clicks on the icons, labels or padding do not
        // reach it.
        editText.setOnClickListener(l);
    }

    @Override
    public void setTag(Object key) {
        super.setTag(key);
    }

    public void setImeOptions(int imeOptions) {
        this.editText.setImeOptions(imeOptions);
    }

    // sets the label and action id of the edit text's IME action.
    public void setImeActionLabel(CharSequence label, int actionId) {
        editText.setImeActionLabel(label, actionId);
    }

    //set an editor action listener which will be called when the editor acts upon editing.
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editText.setOnEditorActionListener(listener);
    }

    public void addTextWatcher(TextWatcher watcher) {
        this.editText.addTextChangedListener(watcher);
    }

    // labels.
    public void setLeftLabel(CharSequence text) {
        // The label is made visible before its text is set, and it stays visible even for empty
        // text.
        leftLabel.setVisibility(VISIBLE);
        leftLabel.setText(text);
    }

    public void setLeftLabel(int resId) {
        leftLabel.setVisibility(VISIBLE);
        leftLabel.setText(resId);
    }


    public void setRightLabel(CharSequence text) {
        rightLabel.setVisibility(VISIBLE);
        rightLabel.setText(text);
    }

    public void setRightLabel(int resId) {
        rightLabel.setVisibility(VISIBLE);
        rightLabel.setText(resId);
    }

    /**
     * Only the right label's enabled flag changes; its click listener stays attached.
     */
    public void setRightLabelEbable(boolean enable) {
        rightLabel.setEnabled(enable);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setImageResource(resId);
    }

    public void setImgRightIcon(int resId) {
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setImageResource(resId);
    }

    // label click listener.
    public void setRightLabelClickListener(View.OnClickListener listener) {
        rightLabel.setOnClickListener(listener);
    }

    @Override
    public boolean isEnabled() {
        // The container reports the inner field's state; the fallback covers calls made before
        // editText exists.
        return editText != null ? editText.isEnabled() : super.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling hides the clear button at once; enabling does not bring it back until the next
        // text or focus change.
        editText.setEnabled(enabled);
        if (!enabled) {
            clearIcon.setVisibility(GONE);
        }
    }

    public void setTextSize(int textSize) {
        this.editText.setTextSize(textSize);
    }

    public void setTextColor(int textColor) {
        this.editText.setTextColor(textColor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is visible only when the field is enabled, focused and not empty, the same
        // rule onFocusChange applies.
        if (isEnabled() && editText.hasFocus() && s.length() > 0) {
            clearIcon.setVisibility(VISIBLE);

        } else {
            clearIcon.setVisibility(GONE);
        }
    }

    /**
     * show the clear icon only while the edit text is focused and has text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Rebuilds the container's drawable state so its background follows the inner field's
        // focus.
        refreshDrawableState();
        if (isEnabled() && hasFocus && getText().length() > 0) {
            // clear image.
            clearIcon.setVisibility(VISIBLE);

        } else {
            clearIcon.setVisibility(GONE);
        }
    }
}

/*
 * Pairs a MyEditText with a checkbox that switches its text between masked and plain. Both sit in
 * one row, with the field taking the spare width. The checkbox listener swaps the inner field's
 * transformation method and moves the cursor to the end. setPasswordVisibility drives the same
 * listener by changing the checkbox.
 */
package com.solmero.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * password edit text, contains password edit text, show password checkbox.
 */
public class PasswordEditText extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private Context context;
    private MyEditText editText;
    private CheckBox visibilityCheckBox;

    public PasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // The attribute set is passed on, so XML attributes given to this view also configure
        // MyEditText and its inner field.
        editText = new MyEditText(context, attrs);
        editText.setBackgroundResource(android.R.color.transparent);
        LayoutParams editTextParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        editTextParams.setMargins(getResources().getDimensionPixelSize(R.dimen.drw_p), 0, 0, 0);
        editTextParams.gravity = Gravity.CENTER_VERTICAL;
        addView(editText, editTextParams);
        visibilityCheckBox = new CheckBox(context);
        visibilityCheckBox.setButtonDrawable(android.R.color.transparent);
        visibilityCheckBox.setBackgroundResource(R.drawable.drw_selector_password_visible);
        // The listener is attached before toggle, so the toggle from unchecked to checked already
        // runs onCheckedChanged and the password starts out shown as plain text.
        visibilityCheckBox.setOnCheckedChangeListener(this);
        visibilityCheckBox.toggle();
        LayoutParams visibilityParams = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.drw_passwordIconWidth),
                getResources().getDimensionPixelSize(R.dimen.drw_passwordIconHeight)
        );
        visibilityParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.drw_p), 0);
        visibilityParams.gravity = Gravity.CENTER_VERTICAL;
        addView(visibilityCheckBox, visibilityParams);
    }

    /**
     * called when the checkable status has been changed.
     */
    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this,buttonView,isChecked);
        // Checked means visible: HideReturnsTransformationMethod shows the characters, and
        // PasswordTransformationMethod masks them.
        editText.getEditText().setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Moves the cursor after the last character once the display changes.
        editText.setSelection(editText.getText().length());
    }

    public String getText() {
        // Leading and trailing whitespace is removed, so a password typed with outer spaces comes
        // back without them.
        return editText.getText().toString().trim();
    }

    public EditText getEditText() {
        return this.editText.getEditText();
    }

    /**
     * set the visibility of the password.
     */
    public void setPasswordVisibility(boolean visible) {
        // setChecked calls the listener only when the state actually changes, so asking for the
        // current state does nothing.
        visibilityCheckBox.setChecked(visible);
    }
}

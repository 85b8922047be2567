/*
 * Shows an amount with the part from the decimal point onward in its own size and, if set, its own
 * colour, read from dcmTextSize and dcmTextColor. readAttributes runs in every constructor and
 * styles text given in XML. Later text is styled only when passed to setMoneyText, because plain
 * setText is not intercepted.
 */
package com.solmero.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Allows to change fraction part of text
 */
public class MoneyTextView extends TextView {
    private int textSize;
    private int textColor;
    private boolean hasTextColor;

    public MoneyTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, the fraction size equals the main text size and no colour span is
        // added.
        textSize = (int) getTextSize();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable._MoneyTextView);
            textSize = typedArray.getDimensionPixelSize(R.styleable._MoneyTextView_dcmTextSize, (int) getTextSize());
            textColor = typedArray.getColor(R.styleable._MoneyTextView_dcmTextColor, getCurrentTextColor());
            // The colour span is applied only when the attribute is present, so otherwise the
            // fraction keeps the normal text colour.
            hasTextColor = typedArray.hasValue(R.styleable._MoneyTextView_dcmTextColor);
            typedArray.recycle();
            setMoneyText(getText());
        }
    }

    public void setMoneyText(CharSequence money) {
        // Only text that splits into exactly two parts on '.' is styled. "12.50" and ".5" are
        // styled; "12", "1.2.3" and "12." are set unchanged, since split drops the trailing empty
        // part of "12.".
        if (money == null || money.toString().split("\\.").length != 2) {
            setText(money);
        } else {
            setText(buildSpannable(money));
        }

    }

    private CharSequence buildSpannable(CharSequence money) {
        Spannable stringMoney = new SpannableString(money);
        // Spans run from the first '.' to the end, so the point itself takes the fraction size;
        // for example, "12.50" styles ".50".
        stringMoney.setSpan(new AbsoluteSizeSpan(textSize), money.toString().indexOf('.'), money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (hasTextColor) {
            stringMoney.setSpan(new ForegroundColorSpan(textColor), money.toString().indexOf('.'), money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringMoney;
    }
}

package com.welronix.bpo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welronix.bpo.R;
import com.welronix.bpo.util.Formatter;

import java.util.Random;

/**
 * The "someone has just borrowed X" ticker of the home cards. Like {@link IndexNoticeAnimTextView}
 * it slides a line in, keeps it 1.5 s, slides it out and comes back with a new random line, but it
 * runs only between {@link #startNoticeAnim()} and {@link #stopNoticeAnim()} (the cards start it
 * when shown and stop it when hidden). Its names and amounts are that view's.
 */
public class NoticeAnimTextView extends AppCompatTextView {

    private final Random random = new Random();
    private Animation in;
    private Animation out;
    private boolean running;

    private final Runnable slideOut = new Runnable() {
        @Override
        public void run() {
            if (running) {
                startAnimation(out);
            }
        }
    };

    public NoticeAnimTextView(Context context) {
        super(context);
        initView();
    }

    public NoticeAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoticeAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        in = AnimationUtils.loadAnimation(getContext(), R.anim.translate_y_in);
        out = AnimationUtils.loadAnimation(getContext(), R.anim.translate_y_out);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!running) {
                    return;
                }
                if (animation == in) {
                    postDelayed(slideOut, 1500);
                } else {
                    showRandomText();
                    startAnimation(in);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        in.setAnimationListener(listener);
        out.setAnimationListener(listener);
        showRandomText();
    }

    public void startNoticeAnim() {
        if (running) {
            return;
        }
        running = true;
        showRandomText();
        startAnimation(in);
    }

    public void stopNoticeAnim() {
        running = false;
        removeCallbacks(slideOut);
        clearAnimation();
    }

    final void showRandomText() {
        String[] provinces = getResources().getStringArray(R.array.province);
        setText(getResources().getString(R.string.main_loanSuccessUserTipFormat,
                provinces[random.nextInt(provinces.length)],
                IndexNoticeAnimTextView.surnames[random.nextInt(IndexNoticeAnimTextView.surnames.length)],
                Formatter.formatGrouped(IndexNoticeAnimTextView.amounts[random.nextInt(IndexNoticeAnimTextView.amounts.length)])));
    }
}

/*
 * Cycles the view through randomly composed notice lines, each built by picking one entry from a
 * province string resource, a fixed name array and a fixed amount array and filling a format
 * string resource. Construction loads a slide-in and a slide-out animation that share one
 * listener. When the slide-in ends, the slide-out is posted 1.5 seconds later. When the slide-out
 * ends, new text is chosen and the slide-in starts again, so the loop keeps running once initView
 * starts it.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welronix.bpo.R;
import com.welronix.bpo.util.Formatter;

import java.util.Random;

public class IndexNoticeAnimTextView extends AppCompatTextView {
    static String[] surnames = {"王先生", "张先生", "林女士",
            "吴先生", "李女士",
            "赵先生", "钱女士",
            "孙先生", "黄女士",
            "郭先生", "周女士",
            "何先生", "许女士",
            "徐先生", "朱女士",
            "杨先生", "谢女士",};
    private String[] provinces;
    static int[] amounts = {1000, 1500, 2000,
            2800, 3000,
            3400, 4000,
            4200, 5300,
            5700, 5900,
            6000, 6600,
            6700, 7000};

    public IndexNoticeAnimTextView(Context context) {
        super(context);
        initView();
    }

    public IndexNoticeAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexNoticeAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Loaded per instance; an empty array would make the nextInt call in showRandomText throw.
        provinces = getResources().getStringArray(R.array.province);

        int pad = getResources().getDimensionPixelSize(R.dimen.hp);
        setCompoundDrawablePadding(pad);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setPadding(0, pad, 0, pad);

        final Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.translate_y_in);
        final Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.translate_y_out);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both animations share this listener, so an identity check tells which one ended;
                // anything other than in is treated as the slide-out.
                if (animation == in) {
                    postDelayed(() -> startAnimation(out), 1500);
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
        setVisibility(View.VISIBLE);
        startAnimation(in);
    }

    final void showRandomText() {
        // Each index is drawn independently, so consecutive notices can repeat. The amount is
        // passed through Formatter.formatGrouped before it is substituted.
        Random random = new Random();
        int p = random.nextInt(provinces.length);
        int n = random.nextInt(surnames.length);
        int a = random.nextInt(amounts.length);
        setText(getResources().getString(R.string.main_loanSuccessUserTipFormat,
                provinces[p], surnames[n], Formatter.formatGrouped(amounts[a])));
    }

}

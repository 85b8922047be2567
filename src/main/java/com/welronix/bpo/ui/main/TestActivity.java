/*
 * Demonstrates a pull-to-refresh layout. The activity registers itself as the listener of
 * mSwipeLayout and logs each pull state. When a pull passes the threshold, it slides the maoClaw
 * image down. A refresh ends three seconds later, when a delayed task clears the refreshing state
 * and resets the layout.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.solmero.android.common.viewholder.Res;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.widget.MaoSwipeRefreshLayout;

public class TestActivity extends BaseFragmentActivity implements MaoSwipeRefreshLayout.OnRefreshListener {

    @Res
    WebView mPage;
    @Res
    ImageView maoClaw;
    @Res
    MaoSwipeRefreshLayout mSwipeLayout;
    @Res
    LottieAnimationView lottieAnimationView;

    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.test_activity;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mSwipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        Log.d("MaoSwipeRefreshLayout", "onRefresh");
        // The Handler is created on the UI thread, so the reset also runs there after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.resetToStart();
            }
        }, 3000);
    }

    @Override
    public void onPullBelowThreshold() {
        Log.d("MaoSwipeRefreshLayout", "onNormal");
    }

    @Override
    public void onPullPastThreshold() {
        Log.d("MaoSwipeRefreshLayout", "onLoose");

        // 组合动画
        AnimationSet animationSet = new AnimationSet(true);
        // 平移动画
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.2f);

        // Y moves from 0 to 1.2 times the claw's own height over one second; for a 50 px claw that
        // is 60 px.
        animation.setDuration(1000);
        // Fill-after keeps the claw at its moved position once the animation ends.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);

        maoClaw.startAnimation(animationSet);
    }
}

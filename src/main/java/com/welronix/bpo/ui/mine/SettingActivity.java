/*
 * Settings screen whose only action is logout: the click records an event and asks the account
 * utilities to log out, and the outcome arrives as an Intent on the Otto bus. The activity is
 * registered from init until onDestroy, so it reacts to the logged-out action only while it
 * exists, by restarting the main screen at the newcomer fragment.
 */
package com.welronix.bpo.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.Res;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.ui.main.HomeNewComerFragment;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.util.EventUtils;
import com.squareup.otto.Subscribe;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Res
    private TextView tvLogout;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.mine_setting);
        tvLogout.setOnClickListener(this);
        // Registration happens in init, before any logout click, so the logged-out Intent is not
        // missed.
        OttoBus.register(this);
    }

    @Override
    protected void onDestroy() {
        OttoBus.unregister(this);
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == tvLogout) {
            EventUtils.trackEvent(SettingActivity.this,EventUtils.personalSafeoutClick);
            requestLogout();
        }
    }

    private void requestLogout() {
        DRAccountUtils.logout(this);
    }

    @Subscribe
    public void logoutAction(Intent i) {
        // Null events are skipped, and Intents with any other action are ignored.
        if (i == null)
            return;
        String action = i.getAction(); //获取已经创建的intent的action
        if ("com.solmero.android.common.ACTION_LOGGED_OUT".equals(action)) {
            MainActivity.restartActivityAtFragment(SettingActivity.this, HomeNewComerFragment.class.getName());
        }
    }
}

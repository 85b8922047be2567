/*
 * Splash screen that waits 1.5 seconds, then opens the main screen and leaves itself through
 * onBackPressed. While it waits, any stored token marks the user as logged in and is added as the
 * Authorization header for network calls. The delay restarts on every resume and is cancelled when
 * state is saved or the activity is destroyed, so at most one navigation is pending.
 */
package com.welronix.bpo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.main.MainActivity;

public class WelcomeActivity extends BaseFragmentActivity {

    private Handler handler = new Handler();
    private Runnable navigateRunnable = () -> navigateToMain();

    final void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        onBackPressed();
    }

    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        handler.postDelayed(navigateRunnable, 1500);

        // init logined user status.
        if (!TextUtils.isEmpty(JWTPrefs.getToken())) {
            UserStatus.setReady(true);
            UserStatus.setToken(JWTPrefs.getToken());
            NetworkFactory.addHeader("Authorization", JWTPrefs.getToken());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single pending callback, so the 1.5-second wait restarts from
        // each resume.
        handler.removeCallbacks(navigateRunnable);
        handler.postDelayed(navigateRunnable, 1500);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps navigation from firing after state is saved; the next onResume posts it again.
        handler.removeCallbacks(navigateRunnable);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }
}

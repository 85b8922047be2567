/*
 * Starts a Weibo login as soon as the fragment initializes, through a helper built on the host
 * activity. When the helper reports success, it logs the returned nickname and sends a back press
 * to the activity.
 */
package com.welronix.bpo.ui.auth.weibo;

import android.os.Bundle;
import android.util.Log;

import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.login.internal.WeiboLoginHelper;
import com.solmero.android.component.BaseActivity;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;

public class WeiboFragment extends BaseFragment {
    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_blank;
    }

    private WeiboLoginHelper loginHelper;

    @Override
    protected void init(Bundle savedInstanceState) {
        startLogin();
    }

    private void startLogin() {
        // The host activity is cast to BaseActivity, so this fragment must be attached to one; the
        // helper is kept in the loginHelper field for the fragment's lifetime.
        loginHelper = new WeiboLoginHelper((BaseActivity) getActivity(), this::onLoginSuccess);
        loginHelper.login();
    }

    final void onLoginSuccess(ThirdPartyInfo info) {
        Log.d("API", String.format("      weibo login success :   nickName: %s", info.getNickName()));

        getActivity().onBackPressed();
    }
}

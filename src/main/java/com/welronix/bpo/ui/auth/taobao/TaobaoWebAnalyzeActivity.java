package com.welronix.bpo.ui.auth.taobao;

import android.os.Bundle;

import com.solmero.android.web.WebControllerActivity;
import com.welronix.bpo.R;

/**
 * Taobao authorisation in a web page: opens the Taobao mobile sign-in page under the
 * "Taobao" title, where the user signs in to the account to authorise.
 */
public class TaobaoWebAnalyzeActivity extends WebControllerActivity {
    private static final String TAOBAO_LOGIN_URL = "https://login.m.taobao.com/login.htm";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK")) {
            getIntent().putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", TAOBAO_LOGIN_URL);
            getIntent().putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", getString(R.string.authTaobao_title));
        }
        super.initViews(savedInstanceState);
    }
}

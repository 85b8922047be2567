/*
 * Shows a static guide layout under the main entrance title, with no behavior beyond the base
 * activity setup.
 */
package com.welronix.bpo.ui;

import android.os.Bundle;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;

public class PageGuideActivity extends BaseFragmentActivity{
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_pageguide;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.main_entrance);
    }
}

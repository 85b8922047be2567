/*
 * Shows a web page through WebControllerActivity and watches its navigation for a callback URL.
 * When one appears, it pulls the params value out of that URL and posts it to the
 * zhima/auth/callback service while a loading dialog shows. The activity closes once that request
 * succeeds or fails. The pending request is held as a Disposable so onDestroy can cancel it.
 */
package com.welronix.bpo.ui.auth.zhima;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.web.WebControllerActivity;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.service.ZhiMaCreditService;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZhiMaAuthActivity extends WebControllerActivity {
    private LoadingHelper loadingHelper;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Set before the superclass setup, so that submitCallback and onDestroy find it non-null.
        loadingHelper = new LoadingHelper(this);
        super.initViews(savedInstanceState);
    }

    Disposable callbackDisposable;

    @Override
    protected boolean shouldOverrideUrl(WebView webView, String url) {
        if (url.contains("zhima-callback-h5")) {
            String callbackParam = extractParams(url);
            submitCallback(callbackParam);
            // Reports the callback URL as handled here instead of passing it to the superclass.
            return true;
        } else {
            return super.shouldOverrideUrl(webView, url);
        }
    }

    private String extractParams(String callbackUrl) {
        String params = null;
        if (!TextUtils.isEmpty(callbackUrl)) {
            // The lazy group takes everything between params= and the first &sign after it, so
            // ...?params=abc%3D&sign=xyz gives abc%3D, still URL-encoded; null is returned when
            // the URL is empty or has no such pair.
            Pattern pattern = Pattern.compile("params=(.*?)&sign");
            Matcher matcher = pattern.matcher(callbackUrl);
            if (matcher.find()) {
                params = matcher.group(1);
            }
        }

        return params;
    }

    private void submitCallback(String param) {
        loadingHelper.showLoading(false);
        callbackDisposable = ServiceCreator.createWithDefaultLogin("zhima/auth/callback", DRApplication.getRetrofit()
                .create(ZhiMaCreditService.class)
                .zhiMaCallback(param))
                .subscribe(this::onCallbackSuccess, this::onCallbackError);
    }

    /**
     * Success and error both dismiss the dialog and finish, so the activity closes whatever the
     * server answers.
     */
    private void onCallbackSuccess(ContentWrapper contentWrapper) throws Exception {
        loadingHelper.dismissLoading(true);
        finish();
    }

    private void onCallbackError(Throwable throwable) throws Exception {
        loadingHelper.dismissLoading(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps the subscriber from calling finish after the activity is destroyed.
        if (callbackDisposable != null && !callbackDisposable.isDisposed()) {
            callbackDisposable.dispose();
        }
        loadingHelper.dismissLoading(true);

        super.onDestroy();
    }
}

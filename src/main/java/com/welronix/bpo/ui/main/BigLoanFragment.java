/*
 * Hosts one WebView page on the #/large/products route and links it to native features.
 * Initialization configures the WebView, adds an app identity suffix to its user agent, and stores
 * the login token as a cookie for the API host that URLChooser selects. It then loads the page and
 * starts a location lookup, whose result is kept in two fields. The page calls back through the
 * H5Native object exposed as loanriver, which can start login, open a link elsewhere, or receive
 * device info built from the stored coordinates. Page start and finish callbacks drive one shared
 * loading dialog and a back button.
 */
package com.welronix.bpo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.user.UserStatus;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.common.LocationHelper;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.util.H5InfoUtils;
import com.welronix.bpo.widget.MaoLoadingDialog;

import org.json.JSONObject;

/**
 * All WebView, cookie and location setup happens in initWebView, called from init. locationHelper
 * is only assigned at the end of that method, so the result callbacks below rely on init having
 * run.
 */
public class BigLoanFragment extends BaseFragment implements LocationHelper.LocationListener {
    @Res
    private WebView bigloanWebview;
    @Res
    private ImageView goBack;

    private LocationHelper locationHelper;
    /**
     * Both coordinates stay 0.0 until onLocationReceived fires, so a nativeInfo event that arrives
     * earlier carries zeros.
     */
    private double longitude;
    private double latitude;

    /**
     * Non-null only while a dialog opened by showLoadingDialog has not yet been handed to
     * dismissLoading; this is what keeps repeated page starts from stacking dialogs.
     */
    private MaoLoadingDialog loadingDialog;
    private String userAgentSuffix;
    /**
     * Written on the UI thread by onPageStarted and read by H5Native on the JavaScript bridge
     * thread, hence volatile.
     */
    private volatile String currentPageUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_bigloan;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initWebView();
    }

    private void initWebView() {
        bigloanWebview.getSettings().setAllowFileAccess(true);
        bigloanWebview.getSettings().setJavaScriptEnabled(true);
        bigloanWebview.getSettings().setAllowFileAccess(true);
        bigloanWebview.getSettings().setAppCacheEnabled(true);
        bigloanWebview.getSettings().setDomStorageEnabled(true);
        bigloanWebview.getSettings().setDatabaseEnabled(true);
        bigloanWebview.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows the app's debuggable flag, so builds
            // without that flag have it switched off.
            WebView.setWebContentsDebuggingEnabled((bigloanWebview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking them all.
            bigloanWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Runs before loadUrl so that the first request already carries the suffixed user agent.
        setUserAgent();

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The button is visible only when history exists, as set in onPageFinished.
                bigloanWebview.goBack();
            }
        });

        bigloanWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("onPageFinished", url);
                // Both this callback and onProgressChanged at 100 call dismissLoading. Whichever
                // runs second finds the field already null, so its delayed runnable has nothing to
                // dismiss.
                dismissLoading();
                if (bigloanWebview.canGoBack()) {
                    goBack.setVisibility(View.VISIBLE);
                } else {
                    goBack.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded as each load starts, so sendAppEvent checks the URL of the page now
                // loading.
                currentPageUrl = url;
                showLoadingDialog();
                super.onPageStarted(view, url, favicon);
            }

        });
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    dismissLoading();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text goes to the host activity's message display and is confirmed at
                // once, so the page's alert() returns without a WebView dialog; returning true
                // marks the alert as handled.
                getRealActivity().showMessage(message);
                result.confirm();
                return true;
            }

        };
        // The chrome client is registered through VdsAgent when the view is a WebView, and set
        // directly otherwise.
        if (!(bigloanWebview instanceof WebView)) {
            bigloanWebview.setWebChromeClient(chromeClient);
        } else {
            VdsAgent.setWebChromeClient(bigloanWebview, chromeClient);
        }
        // Page scripts reach H5Native as the global loanriver; native code uses the same name when
        // it calls loanriver.onAppEvent.
        bigloanWebview.addJavascriptInterface(new H5Native(), "loanriver");

        // The cookie is set before loadUrl so the first API request sends the token. The Demo type
        // pairs the demo host with Constants.userId as the page base; any other type uses the
        // production host with Constants.userName.
        if (URLChooser.getUrlType() == URLChooser.BaseURLType.Demo) {
            syncCookies(getContext(), "https://api-demo.loans.example", UserStatus.getToken());
            String url = Constants.userId + "?" + Constants.phoneNumber+"#/large/products";
            Log.d("BigLoanFragment.url:",url);
            bigloanWebview.loadUrl(url);
        }else {
            syncCookies(getContext(), "https://api.loans.example", UserStatus.getToken());
            String url = Constants.userName + "?" + Constants.phoneNumber+"#/large/products";
            Log.d("BigLoanFragment.url:",url);
            bigloanWebview.loadUrl(url);
        }
        locationHelper = new LocationHelper(this);
        // Started last; the fix arrives later through onLocationReceived.
        locationHelper.startLocating();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // delegate to the location helper
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate to the location helper
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLocationReceived(double latitude, double longitude) {
        // Only the first fix is used, because locating stops as soon as one arrives.
        locationHelper.stopLocating();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Clears all session cookies, then sets a single auth-jwt cookie holding the token for the
     * given host. Any exception is only logged, so the page still loads, just without the cookie.
     */
    private void syncCookies(Context context, String url, String token) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.acceptCookie();
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, "auth-jwt=" + token);// key & value

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, third-party cookies are set per WebView and are off by
                // default, so they are enabled for this view explicitly.
                cookieManager.setAcceptThirdPartyCookies(bigloanWebview, true);
            }
            // CookieSyncManager is the pre-Lollipop mechanism for persisting cookie changes; sync
            // flushes them.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("webView.failed", e.toString());
        }
    }

    /**
     * The suffix is computed on first use and kept in userAgentSuffix. The default agent string
     * keeps its text and gains the suffix, for example "... Mobile Safari/537.36 Android/<os>
     * <app>/<version> ClientType/...".
     */
    protected void setUserAgent() {
        String userAgent = bigloanWebview.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(userAgentSuffix)) {
            userAgentSuffix = getUserAgentSuffix();
        }
        userAgent += userAgentSuffix;
        bigloanWebview.getSettings().setUserAgentString(userAgent);
    }

    public class H5Native {

        @JavascriptInterface
        public void sendAppEvent(final String info) {
            Log.d("sendAppEvent:", info.toString());
            // Events are dropped unless MaoWebviewActivity.isH5Page accepts the URL of the most
            // recently started page.
            if (!MaoWebviewActivity.isH5Page(currentPageUrl)) {
                return;
            }
            try {
                // info must be a JSON object with a name field, such as {"name":"push","url":...}.
                // Malformed JSON lands in the catch block and is only printed.
                JSONObject json = new JSONObject(info);
                if (json.has("name")) {
                    String name = json.optString("name");
                    if ("login".equals(name)) {
                        // Login starts, with request code 11, only when the user is not already
                        // ready.
                        if (!UserStatus.isReady()) {
                            DRAccountUtils.startLoginForResult(getActivity(), 11);
                        }
                    } else if ("push".equals(name)) {
                        String url = json.optString("url");
                        DRWebControllerActivity.openLink(getRealActivity(), url, "");
                    } else if ("nativeInfo".equals(name)) {
                        final String nativeInfo = H5InfoUtils.buildNativeInfo(longitude, latitude);
                        // WebView methods must run on the view's own thread, so the call is posted
                        // rather than made from the bridge thread. nativeInfo is placed between
                        // braces to form an object-literal argument.
                        bigloanWebview.post(new Runnable() {
                            public void run() {
                                bigloanWebview.loadUrl("javascript:loanriver.onAppEvent({" + nativeInfo + "})");
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any location lookup still running once the fragment is no longer visible.
        locationHelper.stopLocating();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Creates and shows a dialog only when none is pending, so a redirect chain that fires
     * onPageStarted several times shows a single dialog.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaoLoadingDialog();
            loadingDialog.showDialog(getFragmentManager(), "maoDialogFragment");
        }
    }

    /**
     * Detaches the dialog from the field at once, so the next page start can open a fresh one, and
     * dismisses the detached dialog 1000 ms later. If the field was already null, the posted
     * runnable does nothing. The Handler binds to the calling thread's looper, which is the UI
     * thread for WebView callbacks.
     */
    protected void dismissLoading() {
        final MaoLoadingDialog dialog = loadingDialog;
        loadingDialog = null;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismissDialog();
                }
            }
        }, 1000);

    }

    /**
     * Builds space-separated key/value tokens from ContextUtils: OS version, app name with version
     * name, client type, channel id, IMEI, and a fixed company tag.
     */
    private static String getUserAgentSuffix() {
        return (" Android/" + ContextUtils.getOsVersion()) +
                (" " + ContextUtils.getAppName() + "/" + ContextUtils.getVersionName(AppContext.getContext())) +
                (" ClientType/" + ContextUtils.getClientType()) +
                (" ChannelId/" + ContextUtils.getChannelId()) +
                (" IMEI/" + ContextUtils.getImei()) +
                " Company/www.loans.example";
    }

}

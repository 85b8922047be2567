/*
 * Hosts the #/credit-card WebView page with the same bridge, cookie, user-agent and location setup
 * as BigLoanFragment, and adds pull-to-refresh, login handling and a check when the user returns.
 * initWebView registers the fragment on OttoBus and wires the swipe layout. It then configures the
 * WebView, sets the auth-jwt cookie for the host URLChooser selects, loads the page and starts
 * locating. A login event resends the cookie and reloads the page. A push event records its time,
 * so that onResume can ask the page to show an application result once more than 30 seconds have
 * passed. The refreshing flag links a reload started by a swipe to the page-finished callbacks
 * that end the spinner.
 */
package com.welronix.bpo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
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
import com.welronix.bpo.widget.MaoSwipeRefreshLayout;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class CreditCardFragment extends BaseFragment implements LocationHelper.LocationListener,
        MaoSwipeRefreshLayout.OnRefreshListener {
    @Res
    private WebView creditCardWebview;
    @Res
    MaoSwipeRefreshLayout mSwipeLayout;
    /**
     * Slid downward by onPullPastThreshold.
     */
    @Res
    ImageView maoClaw;
    @Res
    private ImageView goBack;

    private LocationHelper locationHelper;
    private double longitude;
    private double latitude;

    private MaoLoadingDialog loadingDialog;
    private String userAgentSuffix;
    /**
     * Written on the UI thread by onPageStarted and read by H5Native on the JavaScript bridge
     * thread, hence volatile.
     */
    private volatile String currentPageUrl;

    /**
     * Time in ms of the last push event from the page. The starting value of -1 means no push yet,
     * and the > 0 test in onResume skips it. Once set, the value is never reset, so every later
     * resume past the 30 s mark sends the event again.
     */
    private long lastPushTime = -1;
    /**
     * True from onRefresh until finishRefresh runs, so only a reload started by a swipe stops the
     * swipe spinner.
     */
    private boolean refreshing = false;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_home_creditcard;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initWebView();
    }

    private void initWebView() {
        // Registers on OttoBus so that onLogin receives Intents posted on the bus.
        OttoBus.register(this);
        mSwipeLayout.setOnRefreshListener(this);

        creditCardWebview.getSettings().setAllowFileAccess(true);
        creditCardWebview.getSettings().setJavaScriptEnabled(true);
        creditCardWebview.getSettings().setAllowFileAccess(true);
        creditCardWebview.getSettings().setAppCacheEnabled(true);
        creditCardWebview.getSettings().setDomStorageEnabled(true);
        creditCardWebview.getSettings().setDatabaseEnabled(true);
        creditCardWebview.getSettings().setBuiltInZoomControls(false);
        // A transparent background lets views behind the WebView show until the page paints.
        creditCardWebview.setBackgroundColor(Color.TRANSPARENT);
        // Debugging is switched on only for debuggable builds; this code never switches it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (creditCardWebview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            creditCardWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setUserAgent();

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The canGoBack check means a tap with no history does nothing.
                if (creditCardWebview.canGoBack()) {
                    creditCardWebview.goBack();
                }
            }
        });

        creditCardWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.info("onPageFinished", url);
                dismissLoading();
                // Ends a swipe refresh once the reloaded page finishes; for other loads,
                // refreshing is false and this does nothing.
                finishRefresh();

                if (creditCardWebview.canGoBack()) {
                    goBack.setVisibility(View.VISIBLE);
                } else {
                    goBack.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.info("onPageStarted", url);
                currentPageUrl = url;
                showLoadingDialog();
                super.onPageStarted(view, url, favicon);
            }

        });
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress reaching 100 ends the dialog and any swipe refresh even if
                // onPageFinished has not fired yet; whichever callback comes second finds both
                // already cleared.
                if (newProgress == 100) {
                    dismissLoading();
                    finishRefresh();
                }
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text goes to the host activity and is confirmed at once, so the page's
                // alert() returns without a WebView dialog.
                getRealActivity().showMessage(message);
                result.confirm();
                return true;
            }

        };
        if (!(creditCardWebview instanceof WebView)) {
            creditCardWebview.setWebChromeClient(chromeClient);
        } else {
            VdsAgent.setWebChromeClient(creditCardWebview, chromeClient);
        }
        // Page scripts reach H5Native as the global loanriver, the same name used in the
        // javascript: calls back into the page.
        creditCardWebview.addJavascriptInterface(new H5Native(), "loanriver");

        // The cookie is set before loadUrl so the first API request sends the token. The Demo type
        // pairs the demo host with Constants.userId as the page base; other types use the
        // production host with Constants.userName, with Constants.deviceId as the query in both
        // cases.
        if (URLChooser.getUrlType() == URLChooser.BaseURLType.Demo) {
            syncCookies(getContext(), "https://api-demo.loans.example", UserStatus.getToken());
            String url = Constants.userId + "?" + Constants.deviceId + "#/credit-card";
            Log.info("creditCardFragment.url:", url);
            creditCardWebview.loadUrl(url);
        } else {
            syncCookies(getContext(), "https://api.loans.example", UserStatus.getToken());
            String url = Constants.userName + "?" + Constants.deviceId + "#/credit-card";
            Log.info("creditCardFragment.url:", url);
            creditCardWebview.loadUrl(url);
        }

        locationHelper = new LocationHelper(this);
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

    @Subscribe
    public void onLogin(Intent intent) {
        // Otto delivers every posted Intent here, and only the logged-in action is acted on. The
        // cookie is rebuilt from the new token for the same host initWebView chose, and the reload
        // makes the page's requests carry it.
        if ("com.solmero.android.common.ACTION_LOGGED_IN".equals(intent.getAction())) {
            if (URLChooser.getUrlType() == URLChooser.BaseURLType.Demo) {
                syncCookies(getContext(), "https://api-demo.loans.example", UserStatus.getToken());
                creditCardWebview.reload();
            } else {
                syncCookies(getContext(), "https://api.loans.example", UserStatus.getToken());
                creditCardWebview.reload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, a push at time t followed by a resume at t + 45000 ms gives 45000 > 30000,
        // so the page receives showCreditCardApplyResult. A resume at t + 10000 ms sends nothing.
        if (lastPushTime > 0 && System.currentTimeMillis() - lastPushTime > 30000) {
            creditCardWebview.loadUrl(
                    "javascript:loanriver.onAppEvent({name:'showCreditCardApplyResult'})");
        }
        // Also clears a swipe refresh that was still running while the fragment was away.
        finishRefresh();
    }

    private void syncCookies(Context context, String url, String token) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.acceptCookie();
            cookieManager.removeSessionCookie();
            // A session cookie for the given host, set after all existing session cookies are
            // removed; exceptions are only logged.
            cookieManager.setCookie(url, "auth-jwt=" + token);// key & value

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, third-party cookies are enabled per WebView and are off by
                // default.
                cookieManager.setAcceptThirdPartyCookies(creditCardWebview, true);
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            android.util.Log.e("webView.failed", e.toString());
        }
    }

    protected void setUserAgent() {
        String userAgent = creditCardWebview.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(userAgentSuffix)) {
            // The assignment inside the expression caches the suffix on the first call; later
            // calls take the else branch and reuse it.
            userAgent += (userAgentSuffix = getUserAgentSuffix());
        } else {
            userAgent += userAgentSuffix;
        }
        Log.info("WebControllerActivity", "userAgent: " + userAgent);
        creditCardWebview.getSettings().setUserAgentString(userAgent);
    }

    private static String getUserAgentSuffix() {
        // Builds space-separated key/value tokens from ContextUtils: OS version, app name with
        // version name, client type, channel id, IMEI, and a fixed company tag.
        return (" Android/" + ContextUtils.getOsVersion()) +
                (" " + ContextUtils.getAppName() + "/" + ContextUtils.getVersionName(AppContext.getContext())) +
                (" ClientType/" + ContextUtils.getClientType()) +
                (" ChannelId/" + ContextUtils.getChannelId()) +
                (" IMEI/" + ContextUtils.getImei()) +
                " Company/www.loans.example";
    }


    /**
     * 如果webview可以退回，就后退到上一页
     *
     * @return 是否已后退
     */
    public boolean goBackIfPossible() {
        // The null check lets this be called before the views are bound; false means no page was
        // popped.
        if (creditCardWebview != null && creditCardWebview.canGoBack()) {
            creditCardWebview.goBack();
            return true;
        }
        return false;
    }

    public class H5Native {

        @JavascriptInterface
        public void sendAppEvent(final String info) {
            Log.info("sendAppEvent:", info.toString());
            // Events are dropped unless MaoWebviewActivity.isH5Page accepts the URL of the most
            // recently started page.
            if (!MaoWebviewActivity.isH5Page(currentPageUrl)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(info);
                if (json.has("name")) {
                    String name = json.optString("name");
                    if ("login".equals(name)) {
                        if (!UserStatus.isReady()) {
                            // Login starts, with request code 11, only when the user is not
                            // already ready.
                            DRAccountUtils.startLoginForResult(getActivity(), 11);
                        }
                    } else if ("push".equals(name)) {
                        String url = json.optString("url");
                        // Recorded before the link opens, so onResume measures the time since this
                        // push.
                        lastPushTime = System.currentTimeMillis();
                        DRWebControllerActivity.openLink(getRealActivity(), url, "");
                    } else if ("nativeInfo".equals(name)) {
                        final String nativeInfo = H5InfoUtils.buildNativeInfo(longitude, latitude);
                        // WebView methods must run on the view's thread, so the call is posted
                        // from the bridge thread; nativeInfo is wrapped in braces as an
                        // object-literal argument.
                        creditCardWebview.post(new Runnable() {
                            public void run() {
                                creditCardWebview.loadUrl("javascript:loanriver.onAppEvent({" + nativeInfo + "})");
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
    public void onPullPastThreshold() {
        // Slides maoClaw down by 1.2 times its own height over 1000 ms; fill-after on the set
        // keeps it at the end position instead of snapping back.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.2f);
        translateAnimation.setDuration(1000);
        set.setFillAfter(true);
        set.addAnimation(translateAnimation);
        maoClaw.startAnimation(set);
    }


    @Override
    public void onPullBelowThreshold() {

    }

    @Override
    public void onRefresh() {
        // refreshing is set before the reload so that the next page-finished or progress-100
        // callback ends the spinner; scrollTo(0, 0) returns to the top of the reloaded content.
        refreshing = true;
        creditCardWebview.reload();
        creditCardWebview.scrollTo(0, 0);
    }

    /**
     * Stops the spinner, returns the layout to its start position and clears the flag, so later
     * page loads leave the swipe layout alone.
     */
    private void finishRefresh() {
        if (refreshing) {
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout.resetToStart();
            refreshing = false;
        }
    }

    /**
     * Creates and shows a dialog only when none is pending, so several onPageStarted calls in a
     * redirect chain show a single dialog.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaoLoadingDialog();
            loadingDialog.showDialog(getFragmentManager(), "maoDialogFragment");
        }
    }

    /**
     * Detaches the dialog from the field at once, so a following page start can open a new one,
     * and dismisses the old dialog 1000 ms later. A call that finds the field null posts a
     * runnable that does nothing.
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

}

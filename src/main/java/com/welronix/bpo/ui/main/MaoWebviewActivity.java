/*
 * Hosts one web page in a WebView, taking its URL and title from the launching intent. It shows a
 * loading dialog while pages load, and the back button steps through page history. Pages can call
 * into the app through a JavaScript object named loanriver. Those calls are acted on only while
 * the current page shares scheme and host with the app's own H5 site, as checked by isH5Page. When
 * the start page is such a page, the activity asks LocationHelper for a location fix, keeps it in
 * fields and returns it to the page on a nativeInfo event. Permission and activity results are
 * forwarded to that helper.
 */
package com.welronix.bpo.ui.main;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.common.LocationHelper;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.util.H5InfoUtils;
import com.welronix.bpo.widget.MaoLoadingDialog;

import org.json.JSONObject;

public class MaoWebviewActivity extends BaseFragmentActivity implements LocationHelper.LocationListener {
    @Res
    WebView maoWebview;
    @Res
    ImageView goBack;

    // 指定内嵌连接
    private String linkUrl;
    // webview title
    private String pageTitle;


    private String userAgentSuffix;

    private MaoLoadingDialog loadingDialog;

    private double latitude;
    private double longitude;

    private LocationHelper locationHelper;
    private volatile String currentPageUrl;


    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_mao_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be missing, or the intent may be null, which leaves linkUrl null;
            // isH5Page then treats the page as foreign, so no location is requested and no IMEI is
            // added.
            linkUrl = intent.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK");
            pageTitle = intent.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE");
        }
        // Runs after the extras are read because setupUserAgent and the location check both look
        // at linkUrl.
        initWebView();
    }

    private void initWebView() {
        maoWebview.getSettings().setAllowFileAccess(true);
        //设置WebView属性，能够执行Javascript脚本
        maoWebview.getSettings().setJavaScriptEnabled(true);
        maoWebview.getSettings().setAllowFileAccess(true);
        maoWebview.getSettings().setAppCacheEnabled(true);
        maoWebview.getSettings().setDomStorageEnabled(true);
        maoWebview.getSettings().setDatabaseEnabled(true);
        maoWebview.getSettings().setBuiltInZoomControls(false);// 设置缩放控制
        maoWebview.setBackgroundColor(Color.TRANSPARENT);// 背景透明


        // Remote debugging of page content is switched on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // 5.0之上解决Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maoWebview.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setupUserAgent();

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Back goes through the WebView's own history first and closes the activity only
                // when there is no earlier page.
                if (maoWebview.canGoBack()) {
                    maoWebview.goBack();
                } else {
                    finish();
                }
            }
        });


        maoWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("onPageFinished", url);
                hideLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted", url);
                // Written on the UI thread and read by the JavaScript bridge on another thread;
                // the volatile field makes the write visible there.
                currentPageUrl = url;
                showLoading();
                super.onPageStarted(view, url, favicon);
            };
        });

        /* an instance of WebChromeClient for handling various things from JavaScript,
         * such as javascript dialogs, favicons and titles, for example.
         */
        //WebChromeClient作用：辅助WebView处理类似alert和confirm,JavaScript信息,favicons,title,网页请求进度等。
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Both this and onPageFinished call hideLoading; the second call finds
                // loadingDialog already null and posts a task that does nothing.
                if (newProgress == 100) {
                    hideLoading();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are shown natively and confirmed at once, and returning true keeps the
                // WebView from showing its own dialog.
                showMessage(message);
                result.confirm();
                return true;
            }
        };

        // maoWebview is declared as WebView, so whenever it is non-null this test is false and the
        // client goes to VdsAgent.setWebChromeClient.
        if (!(maoWebview instanceof WebView)) {
            maoWebview.setWebChromeClient(chromeClient);
        } else {
            VdsAgent.setWebChromeClient(maoWebview, chromeClient);
        }
        //H5和Native交互
        maoWebview.addJavascriptInterface(new H5Native(), "loanriver");
        // The bridge is added before the first load so the page can reach loanriver from the
        // start.
        maoWebview.loadUrl(linkUrl);

        // Only the app's own pages can ask for the location (nativeInfo).
        locationHelper = new LocationHelper(this);
        // The test uses only the start URL; later navigations never start locating.
        if (isH5Page(linkUrl)) {
            locationHelper.startLocating();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both forwarding methods rely on init having created locationHelper already.
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLocationReceived(double latitude, double longitude) {
        // The helper is stopped after the first fix, so these fields hold that one reading; before
        // any fix both stay 0.0.
        locationHelper.stopLocating();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Whether the url is a page of the app's own H5 site, the only pages the bridges answer. */
    static boolean isH5Page(String url) {
        // The reference URL is Constants.userId for the Demo URL type and Constants.userName
        // otherwise.
        String h5Url = URLChooser.getUrlType() == URLChooser.BaseURLType.Demo ? Constants.userId : Constants.userName;
        if (url == null || h5Url == null) {
            return false;
        }
        Uri base = Uri.parse(h5Url);
        Uri page = Uri.parse(url);
        // Only scheme and host are compared, ignoring letter case and path: a page that differs
        // only in path or case matches, one on the same host over http does not match an https
        // base, and a URL without a host, such as a relative one, never matches.
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
    }

    /**
     * Exposed to page JavaScript as loanriver; its method runs on a WebView background thread, so
     * it checks the volatile currentPageUrl and posts any WebView call back to the UI thread.
     */
    public class H5Native {
        /**
         * H5发送给Native的事件
         *
         * @param message 事件JSON
         */
        @JavascriptInterface
        public void sendAppEvent(final String message) {
            Log.d("sendAppEvent:", message.toString());
            // Events from any page outside the app's H5 site are dropped before the message is
            // parsed.
            if (!isH5Page(currentPageUrl)) {
                return;
            }
            // Malformed JSON or any other failure is caught and printed, and the page gets no
            // reply.
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.has("name")) {
                    String type = jsonObject.optString("name");
                    if ("login".equals(type)) {//登录
                        if (!UserStatus.isReady()) {
                            // Login starts with request code 11 only when the user is not ready;
                            // otherwise the event is ignored.
                            DRAccountUtils.startLogin(MaoWebviewActivity.this, 11);
                        }
                    } else if ("push".equals(type)) {//跳转H5
                        // optString yields an empty string when url is absent, and that value is
                        // passed on unchanged with an empty title.
                        String data = jsonObject.optString("url");
                        DRWebControllerActivity.openLink(MaoWebviewActivity.this, data, "");
                    } else if ("nativeInfo".equals(type)) {//地理位置获取
                        // Longitude is passed before latitude; both are the last fix, or 0.0 if
                        // none has arrived.
                        final String info = H5InfoUtils.buildNativeInfo(longitude,latitude);
                        // loadUrl has to run on the UI thread, so the reply is posted to the
                        // WebView; the text from H5InfoUtils is placed between braces as the
                        // single argument of loanriver.onAppEvent.
                        maoWebview.post(new Runnable() {
                            @Override
                            public void run() {
                                maoWebview.loadUrl("javascript:loanriver.onAppEvent({" + info + "})");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setupUserAgent() {
        String userAgent = maoWebview.getSettings().getUserAgentString();
        // On the first call the built suffix is appended to the WebView's default agent, and the
        // combined string is stored in userAgentSuffix.
        if (TextUtils.isEmpty(userAgentSuffix)) {
            userAgent += buildUserAgentSuffix();
            userAgentSuffix = userAgent;
        } else {
            userAgent += userAgentSuffix;
        }
        Log.d("WebControllerActivity", "userAgent: " + userAgent);
        maoWebview.getSettings().setUserAgentString(userAgent);
    }

    protected void showLoading() {
        // A dialog is created only when none is held, so several page starts in a row do not stack
        // dialogs.
        if (loadingDialog == null) {
            loadingDialog = new MaoLoadingDialog();
            loadingDialog.showDialog(getSupportFragmentManager(), "maoDialogFragment");
        }
    }

    protected void hideLoading() {
        final MaoLoadingDialog dialog = loadingDialog;
        // The field is cleared at once but the dialog is dismissed one second later; a page start
        // during that second creates and shows a new dialog.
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

    private String buildUserAgentSuffix() {
        String releaseVersion = ContextUtils.getOsVersion();
        String appName = ContextUtils.getAppName();
        String versionName = ContextUtils.getVersionName(AppContext.getContext());
        String appNameVersion = appName + "/" + versionName;

        // Each part begins with a space, so the result can be appended directly to the default
        // agent; the IMEI part is added only when the start URL is an H5 page.
        return " Android/" // 设备操作系统信息
                + releaseVersion
                + " " + appNameVersion
                + " ClientType/" + ContextUtils.getClientType()
                + " ChannelId/" + ContextUtils.getChannelId()
                + (isH5Page(linkUrl) ? " IMEI/" + ContextUtils.getImei() : "")
                + " Company/www.lender.example";
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

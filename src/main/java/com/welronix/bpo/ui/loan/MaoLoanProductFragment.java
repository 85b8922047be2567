/*
 * Shows two switchable loan panels: a native list of small-loan items fetched from a platform
 * service, and a WebView page for large loans. init wires the listeners, requests the list, then
 * sets up the WebView (settings, user-agent suffix, auth cookie, clients, JavaScript bridge) and
 * starts locating. Pull-to-refresh reloads whichever panel is visible, and the refreshRequested
 * flag lets each load's completion path reset the swipe layout only after a user-started refresh.
 * The list fetch and page loads share one loading dialog through showLoading and hideLoading. The
 * bridge acts only while the current page has the same scheme and host as the page first loaded,
 * and it feeds the latest location back to the page.
 */
package com.welronix.bpo.ui.loan;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.common.LocationHelper;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.service.platform.PlatformEntity;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.util.H5InfoUtils;
import com.welronix.bpo.widget.CoverScrollView;
import com.welronix.bpo.widget.MaoLoadingDialog;
import com.welronix.bpo.widget.MaoSwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * A simple {@link Fragment} subclass.
 */
public class MaoLoanProductFragment extends BaseFragment implements View.OnClickListener,
    LocationHelper.LocationListener, MaoSwipeRefreshLayout.OnRefreshListener {
  /**
   * Written by onLocationReceived; they stay 0.0 until a fix arrives, and nativeInfo replies send
   * whatever values are current.
   */
  private double lastLatitude;
  private double lastLongitude;

  @Res
  private ImageView goBack;

  @Res
  ViewGroup allLoanLayout;

  @Res
  MaoSwipeRefreshLayout mSwipeLayout;

  @Res
  ViewGroup maoSmallLoanLayout;

  @Res
  ViewGroup maoBigLoanLayout;

  @Res
  TextView small_bigLoanTextview;

  @Res
  TextView big_smallLoanTextview;

  @Res
  ImageView maoAskLoan;

  @Res
  ImageView maoClaw;

  @Res
  CoverScrollView smallScrollView;

  @Res
  WebView maoBigLoanWebview;

  /**
   * Set by onRefresh and cleared by stopRefreshing, so the initial load and onResume never reset
   * the swipe layout unless a pull is pending.
   */
  private boolean refreshRequested = false;

  /**
   * Built at field initialisation, before init runs; shared by the platform-info fetch and the
   * click report.
   */
  protected Retrofit retrofit = DRApplication.createRetrofit(Constants.HOST.getLoanRiverHost());
  /**
   * Null means no dialog is showing; showLoading checks it, so overlapping loads share one dialog.
   */
  private MaoLoadingDialog loadingDialog;
  private LocationHelper locationHelper;
  /**
   * Filled on first use by setUserAgent, so later calls append the cached suffix without
   * rebuilding it.
   */
  private String userAgentSuffix;
  /**
   * volatile because the bridge reads these from the WebView's JavaScript thread while the UI
   * thread writes them.
   */
  private volatile Uri h5Uri;
  private volatile String currentPageUrl;

  @Override
  protected int getContentViewResId() {
    return R.layout.fragment_mao_loan_product;
  }

  @Override
  protected void init(Bundle savedInstanceState) {
    mSwipeLayout.setOnRefreshListener(this);
    small_bigLoanTextview.setOnClickListener(this);
    big_smallLoanTextview.setOnClickListener(this);
    maoAskLoan.setOnClickListener(this);

    smallScrollView.setonScrollViewListener(new CoverScrollView.ScrollViewListener() {
      @Override public void onScrolled(CoverScrollView scrollView, int x, int y, int oldx, int oldy) {

      }
    });
    // The list request shows the dialog first; the WebView's own showLoading calls then find it
    // present and add none.
    loadSmallLoans();
    setupBigLoanWebView();
  }

  private void loadSmallLoans() {
    requestPlatformInfo();
  }

  @Override public void onResume() {
    super.onResume();
    // Clears a refresh spinner still pending from before the fragment was paused.
    stopRefreshing();
  }

  /**
   * Inflates one item_hot_loan row, fills it and appends it to allLoanLayout, so rows keep the
   * order of the calls; e.g. loanCount "42" is formatted into the lp_counter string.
   */
  private void addLoanItem(String itemLogoUrl, String itemTitle, String loanRange, String loanTerm,
      String loanCount, String loanUrl) {
    LayoutInflater layoutInflater = getRealActivity().getLayoutInflater();
    View view = layoutInflater.inflate(R.layout.item_hot_loan, null);

    TextView itemTextView = (TextView) view.findViewById(R.id.tvLoanName);
    ImageView itemImageView = (ImageView) view.findViewById(R.id.ivLoanIcon);

    TextView rangeTextView = (TextView) view.findViewById(R.id.tvLoanRange);
    TextView termTextView = (TextView) view.findViewById(R.id.tvLoanTerm);
    TextView countTextView = (TextView) view.findViewById(R.id.tvLoanInterest);
    Button itemButton = (Button) view.findViewById(R.id.btnLoanApply);

    itemTextView.setText(itemTitle);
    ImageLoader.loadImage(itemLogoUrl, itemImageView);

    rangeTextView.setText(loanRange);
    termTextView.setText(loanTerm);
    countTextView.setText(String.format(getString(R.string.lp_counter), loanCount));

    // The title and URL ride on the button as tags, and the click listener reads them back rather
    // than using the parameters.
    itemButton.setTag(R.string.tagName, itemTitle);
    itemButton.setTag(R.string.tagUrl, loanUrl);
    itemButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String url = String.valueOf(v.getTag(R.string.tagUrl));
        String itemTitle = String.valueOf(v.getTag(R.string.tagName));

        EventUtils.trackEventWithName(getRealActivity(), EventUtils.HOT_LOAN_APPLY, itemTitle);
        reportClick(itemTitle);

        DRWebControllerActivity.openLink(getRealActivity(), url, itemTitle);
      }
    });
    allLoanLayout.addView(view);
  }

  /**
   * Puts the same parameters into a server request and an analytics event; the phone is added only
   * when a user is present.
   */
  private void reportClick(String title) {
    HashMap<String, String> params = new HashMap<>();
    params.put("appName", title);
    params.put("sourceFrom", "SHUO_JIE_ANDROID");
    if (UserStatus.getUser() != null) {
      params.put("phone", UserStatus.getUser().getPhone());
    }

    // The response is ignored by onPostClickResponse, so a failed report does not affect opening
    // the link.
    addRequestV3("post-click", retrofit.create(PlatformService.class).postClick(params), this::onPostClickResponse);

    DRAnalytics.getInstance().trackEvent(getRealActivity(), "click_ads", params);
  }

  private void onPostClickResponse(ContentWrapper contentWrapper) throws Exception {
    //do nothing
  }

  private void requestPlatformInfo() {
    // The dialog shown here is hidden at the start of onPlatformInfoLoaded.
    showLoading();
    addRequestV3("get-platformInfo",
        retrofit.create(PlatformService.class).getPlatformInfo("lr-app-smallads"),
        this::onPlatformInfoLoaded);
  }

  /**
   * Rows are replaced only when the content and its list are non-null, so a null response keeps
   * the old rows while an empty list clears them. The rate goes through Formatter.formatGrouped
   * and the counter becomes text by concatenation, e.g. 42 becomes "42". The refresh ends here
   * only for the small panel; the big panel's refresh ends in onProgressChanged.
   */
  final void onPlatformInfoLoaded(ContentWrapper<PlatformEntity> response) throws Exception {
    hideLoading();
    PlatformEntity platformInfo = response.getContent();
    if (platformInfo != null && platformInfo.getList() != null) {
      if (allLoanLayout != null) {
        allLoanLayout.removeAllViews();
      }
      List<PlatformEntity.PlatformInfo> dataList = platformInfo.getList();
      for (int i = 0; i < dataList.size(); i++) {
        PlatformEntity.PlatformInfo item = dataList.get(i);
        addLoanItem(item.getLogo(), item.getName(), item.getQuota(), Formatter.formatGrouped(item.getRate()),
            item.getCounter() + "", item.getUrl());
      }
    }
    if (maoSmallLoanLayout.getVisibility() == View.VISIBLE) {
      stopRefreshing();
    }
  }

  /**
   * The two switch labels toggle which panel is visible; the ask image requires the host activity
   * to be a MainActivity because of the cast.
   */
  @Override public void onClick(View v) {
    if (big_smallLoanTextview == v) {
      EventUtils.trackEvent(this.getRealActivity(), EventUtils.SWITCH_TO_SMALL_LOAN);
      maoBigLoanLayout.setVisibility(View.GONE);
      maoSmallLoanLayout.setVisibility(View.VISIBLE);
    } else if (small_bigLoanTextview == v) {
      EventUtils.trackEvent(this.getRealActivity(), EventUtils.SWITCH_TO_BIG_LOAN);
      maoSmallLoanLayout.setVisibility(View.GONE);
      maoBigLoanLayout.setVisibility(View.VISIBLE);
    } else if (maoAskLoan == v) {
      ((MainActivity) this.getActivity()).showNewComerHome();
    }
  }

  /**
   * Order matters: the user agent and the auth cookie are set and h5Uri recorded before loadUrl,
   * so the first request carries both and the bridge check has a base to compare with.
   */
  private void setupBigLoanWebView() {
    maoBigLoanWebview.getSettings().setAllowFileAccess(true);
    maoBigLoanWebview.getSettings().setJavaScriptEnabled(true);
    maoBigLoanWebview.getSettings().setAllowFileAccess(true);
    maoBigLoanWebview.getSettings().setAppCacheEnabled(true);
    maoBigLoanWebview.getSettings().setDomStorageEnabled(true);
    maoBigLoanWebview.getSettings().setDatabaseEnabled(true);
    maoBigLoanWebview.getSettings().setBuiltInZoomControls(false);
    maoBigLoanWebview.setBackgroundColor(Color.TRANSPARENT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Remote debugging of page content is enabled only when the app is built debuggable.
      WebView.setWebContentsDebuggingEnabled(
          (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Allows some insecure subresources on secure pages, on API 21 and above only.
      maoBigLoanWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    setUserAgent();
    goBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        maoBigLoanWebview.goBack();
      }
    });
    maoBigLoanWebview.setWebViewClient(new WebViewClient() {
      @Override public void onPageFinished(WebView view, String url) {
        Log.d("onPageFinished", url);
        hideLoading();
        // The back arrow is shown only when the WebView has history to go back to.
        if (maoBigLoanWebview.canGoBack() == false) {
          goBack.setVisibility(View.GONE);
        } else {
          goBack.setVisibility(View.VISIBLE);
        }
        super.onPageFinished(view, url);
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("onPageStarted", url);
        // Updated at each page start, so the bridge checks the page actually being loaded rather
        // than the first one.
        currentPageUrl = url;
        showLoading();
        super.onPageStarted(view, url, favicon);
      }
    });

    maoBigLoanWebview.setWebChromeClient(new WebChromeClient() {

      @Override public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress 100 hides the dialog; the refresh ends here only when the big panel is the
        // visible one.
        if (newProgress == 100) {
          hideLoading();
          if (maoBigLoanLayout.getVisibility() == View.VISIBLE) {
            stopRefreshing();
          }
        }
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        getRealActivity().showMessage(message);
        result.confirm();
        return true;
      }
    });

    // Exposes H5Native to page scripts as the global object loanriver.
    maoBigLoanWebview.addJavascriptInterface(new H5Native(), "loanriver");

    // The build type picks the cookie host; the page URL is Constants.userId or
    // Constants.userName, then "?", Constants.phoneNumber and the fragment "#/large/products".
    if (URLChooser.getUrlType() == URLChooser.BaseURLType.Demo) {
      setupCookies(getContext(), "https://api-demo.lender.example", UserStatus.getToken());
      String webUrl = Constants.userId + "?" + Constants.phoneNumber + "#/large/products";
      Log.d("maoBigLoanWebview.url:", webUrl);
      h5Uri = Uri.parse(webUrl);
      maoBigLoanWebview.loadUrl(webUrl);
    } else {
      setupCookies(getContext(), "https://api.lender.example", UserStatus.getToken());
      String webUrl = Constants.userName + "?" + Constants.phoneNumber + "#/large/products";
      Log.d("maoBigLoanWebview.url:", webUrl);
      h5Uri = Uri.parse(webUrl);
      maoBigLoanWebview.loadUrl(webUrl);
    }

    locationHelper = new LocationHelper(this);
    // Results arrive in onLocationReceived and are used by the nativeInfo bridge event.
    locationHelper.startLocating();
  }

  private boolean isH5Page(String url) {
    Uri base = h5Uri;
    if (url == null || base == null || base.getHost() == null) {
      return false;
    }
    Uri page = Uri.parse(url);
    return base.getHost().equalsIgnoreCase(page.getHost())
        && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded so the helper can finish its location flow; locationHelper is set in init, which
    // runs before these callbacks.
    locationHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override public void onLocationReceived(double lat, double lon) {
    // Stops after the first fix, so the stored coordinates are the first received.
    locationHelper.stopLocating();
    lastLatitude = lat;
    lastLongitude = lon;
  }

  /**
   * Clears session cookies and then sets auth-jwt to the token for the given host;
   * CookieSyncManager.sync pushes the change out on older platforms. Any failure is only logged,
   * so the page still loads, just without the cookie.
   */
  private void setupCookies(Context context, String url, String token) {
    try {
      CookieSyncManager.createInstance(context);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.acceptCookie();
      cookieManager.removeSessionCookie();
      cookieManager.setCookie(url, "auth-jwt=" + token);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        cookieManager.setAcceptThirdPartyCookies(maoBigLoanWebview, true);
      }
      CookieSyncManager.getInstance().sync();
    } catch (Exception e) {
      Log.e("webView.failed", e.toString());
    }
  }

  protected void setUserAgent() {
    WebSettings webSettings = maoBigLoanWebview.getSettings();
    String userAgent = webSettings.getUserAgentString();
    // The suffix is built only when the cached value is empty.
    if (TextUtils.isEmpty(userAgentSuffix)) {
      userAgent += (userAgentSuffix = buildUserAgentSuffix());
    } else {
      userAgent += userAgentSuffix;
    }
    Log.d("WebControllerActivity", "userAgent: " + userAgent);
    webSettings.setUserAgentString(userAgent);
  }

  /**
   * Returns true when the press was used to go back in the WebView's history; false leaves the
   * press to the caller.
   */
  public boolean handleBackPressed() {
    if (maoBigLoanWebview != null && maoBigLoanWebview.canGoBack()) {
      maoBigLoanWebview.goBack();
      return true;
    }
    return false;
  }

  @Override public void onStop() {
    super.onStop();
    locationHelper.stopLocating();
  }

  /**
   * Builds space-separated Key/value tokens with a leading space, so appending it to the default
   * agent string gives e.g. "... Android/<os> <app>/<version> ClientType/<type> ...".
   */
  private static String buildUserAgentSuffix() {
    StringBuilder sb = new StringBuilder();
    sb.append(" ");
    sb.append("Android");
    sb.append("/");
    sb.append(ContextUtils.getOsVersion());
    sb.append(" ");
    sb.append(ContextUtils.getAppName());
    sb.append("/");
    sb.append(ContextUtils.getAppVersion(AppContext.getContext()));
    sb.append(" ");
    sb.append("ClientType");
    sb.append("/");
    sb.append(ContextUtils.getClientType());
    sb.append(" ");
    sb.append("ChannelId");
    sb.append("/");
    sb.append(ContextUtils.getChannelId());
    sb.append(" ");
    sb.append("IMEI");
    sb.append("/");
    sb.append(ContextUtils.getImei());
    sb.append(" ");
    sb.append("Company");
    sb.append("/");
    sb.append("www.lender.example");
    return sb.toString();
  }

  @Override public void onPullBelowThreshold() {
  }

  /**
   * Slides the claw image down by 1.2 times its own height over 1000 ms; fillAfter keeps it in the
   * end position.
   */
  @Override public void onPullPastThreshold() {
    AnimationSet zoomSet = new AnimationSet(true);
    TranslateAnimation translateAnimation =
        new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.2f);
    translateAnimation.setDuration(1000);
    zoomSet.setFillAfter(true);
    zoomSet.addAnimation(translateAnimation);
    maoClaw.startAnimation(zoomSet);
  }

  /**
   * Does nothing unless a pull is pending, so plain loads leave the swipe layout alone.
   */
  private void stopRefreshing() {
    if (refreshRequested) {
      mSwipeLayout.setRefreshing(false);
      mSwipeLayout.resetToStart();
      refreshRequested = false;
    }
  }

  @Override public void onRefresh() {
    // Set before starting the reload so that whichever completion path fires next finds it set.
    refreshRequested = true;
    if (maoSmallLoanLayout.getVisibility() == View.VISIBLE) {
      smallScrollView.scrollTo(0, 0);
      loadSmallLoans();
    } else if (maoBigLoanLayout.getVisibility() == View.VISIBLE) {
      maoBigLoanWebview.reload();
      maoBigLoanWebview.scrollTo(0, 0);
    }
  }

  protected void showLoading() {
    if (loadingDialog == null) {
      loadingDialog = new MaoLoadingDialog();
      loadingDialog.showDialog(getFragmentManager(), "maoDialogFragment");
    }
  }

  /**
   * Clears the field at once so the next showLoading can create a new dialog, and dismisses the
   * old one 1000 ms later. A second call, as from onPageFinished after progress 100, finds null
   * and posts a runnable that does nothing.
   */
  public void hideLoading() {
    final MaoLoadingDialog dialog = loadingDialog;
    loadingDialog = null;
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        if (dialog != null) {
          dialog.dismissDialog();
        }
      }
    }, 1000);
  }

  public class H5Native {
    /**
     * Called on the WebView's JavaScript thread. Messages are dropped unless the current page
     * passes isH5Page; then the JSON "name" selects the action: "login" starts login with request
     * code 11 only if the user is not ready, "push" opens "url", and "nativeInfo" sends location
     * data back to the page. Other names do nothing, and bad JSON is printed and ignored.
     */
    @JavascriptInterface public void sendAppEvent(String message) {
      Log.d("sendAppEvent:", message.toString());
      if (!isH5Page(currentPageUrl)) {
        return;
      }
      try {
        JSONObject jsonObject = new JSONObject(message);
        if (jsonObject.has("name")) {
          String name = jsonObject.optString("name");
          if ("login".equals(name)) {
            if (!UserStatus.isReady()) {
              DRAccountUtils.startLoginForResult(getActivity(), 11);
            }
          } else if ("push".equals(name)) {
            String url = jsonObject.optString("url");
            DRWebControllerActivity.openLink(getRealActivity(), url, "");
          } else if ("nativeInfo".equals(name)) {
            final String nativeInfo = H5InfoUtils.buildNativeInfo(lastLongitude, lastLatitude);

            // WebView calls must run on the UI thread, so the reply is posted to it and delivered
            // as a call to loanriver.onAppEvent.
            maoBigLoanWebview.post(new Runnable() {
              @Override public void run() {
                maoBigLoanWebview.loadUrl("javascript:loanriver.onAppEvent({" + nativeInfo + "})");
              }
            });
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}

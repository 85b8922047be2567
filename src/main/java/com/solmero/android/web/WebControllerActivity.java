/*
 * Hosts a web page in a BridgeWebView and connects it to native share, title-bar, routing and
 * file-picking features. Static launch builds the intent, and initViews reads its extras into the
 * page and share fields. It then sets up the title bar, configures the web view with its clients,
 * JavaScript objects and bridge handlers, and loads the link. Page calls arrive through the
 * "DR_Share" and "Title_Bar" objects and the two bridge handlers. They change the share fields and
 * menu flag that the options-menu methods read. Permission and chooser results return through the
 * activity callbacks, and the static pending-handler fields are cleared in onDestroy.
 */
package com.solmero.android.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.router.Router;
import com.solmero.android.web.deeplink.DeepLink;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers setupWebView turning JavaScript on for every page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebControllerActivity extends AppCompatActivity {

  private static final String TAG = "WebControllerActivity";

  /**
   * Looked for both as a query parameter inside the page link and as a boolean intent extra;
   * setupTitleBar decides which one wins.
   */
  private static final String HIDE_TITLE_BAR = "hideTitleBar";
  /**
   * Extra keys written by launch and read back in initViews.
   */
  private static final String ACTION_WEB_PAGE_EXTRA_TITLE = "com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE";
  private static final String ACTION_WEB_PAGE_EXTRA_LINK = "com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK";

  /**
   * Last callback handed in by bridgeHandler; nativeCallJS answers through it, and each new bridge
   * call replaces it.
   */
  CallBackFunction jsCallback;

  protected BridgeWebView webView;

  /**
   * Static, so the values outlive any one activity; while the name is non-empty and the callback
   * non-null, setupWebView and onResume call that handler in the page, and onDestroy resets them
   * to stop further calls.
   */
  private static String bridgeHandlerName, bridgeHandlerData;
  private static CallBackFunction bridgeHandlerCallback;
  /**
   * Built on the first setUserAgent call in the process and reused by every later instance.
   */
  private static String userAgentSuffix;

  protected ProgressBar progressBar;

  protected String pageTitle;
  protected String pageLink;
  private boolean titleBarHidden;
  /**
   * Read by onCreateOptionsMenu; every change is followed by supportInvalidateOptionsMenu so the
   * share item is added or dropped.
   */
  protected boolean shareMenuEnabled;
  protected String shareTitle;
  protected String shareDescription;
  protected String shareLink;
  protected String shareIconUrl;

  /**
   * Set by shouldOverrideUrl before dispatch, so onRequestPermissionsResult can dial or message
   * the link after the user grants permission.
   */
  private String currentUrl;

  /**
   * When non-empty, loadPageContent sends it as a POST body instead of a plain GET.
   */
  protected String postData;

  /**
   * Passes null share link and icon, so the full overload falls back to the title for the
   * description.
   */
  public static void launch(Context context, String url, String title) {
    launch(context, url, title, null, null, null);
  }

  /**
   * The "link" key is always put, even with a null value, so initViews sees hasExtra("link") as
   * true and keeps this argument instead of falling back to the page URL. Starting an activity
   * from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
   */
  public static void launch(Context context, String url, String title, String shareLink, String iconUrl,
      String description) {
    Intent intent = new Intent(context, WebControllerActivity.class);
    intent.putExtra(ACTION_WEB_PAGE_EXTRA_TITLE, title);
    intent.putExtra(ACTION_WEB_PAGE_EXTRA_LINK, url);
    intent.putExtra("link", shareLink);
    intent.putExtra("iconUrl", iconUrl);
    intent.putExtra("description", description != null? description : title);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * 构造webview的user agent
   */
  private static String buildUserAgentSuffix() {
    // The result starts with a space so it can be appended straight onto the WebView's default
    // string, giving parts like " Android/<system version> <app name>/<version name>
    // ClientType/<type> ChannelId/<id>".
    StringBuilder sb = new StringBuilder();
    sb.append(" ").append("Android/").append(ContextUtils.getSystemVersion()).append(" ");
    sb.append(ContextUtils.getAppName()).append("/").append(ContextUtils.getVersionName(AppContext.getContext())).append(" ");
    sb.append("ClientType/").append(ContextUtils.getClientType()).append(" ");
    sb.append("ChannelId/").append(ContextUtils.getChannelId()).append(" ");
    sb.append("Company/www.company.example");
    return sb.toString();
  }

  /**
   * Registered for both "DR_ShareMenu" and "DR_OpenUri". JSON with "enable" true turns the share
   * menu on; any other payload turns it off and routes the URL-decoded "uri". Example:
   * {"enable":true,"title":"A"} sets shareTitle to "A" and the description, icon and link to "",
   * because optString returns "" for missing keys.
   */
  private BridgeHandler bridgeHandler = new BridgeHandler() {
    @Override public void handler(String data, CallBackFunction function) {
      Log.info(TAG, "BridgeHandler data: " + data);
      try {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.optBoolean("enable")) {
          shareMenuEnabled = true;
          shareTitle = jsonObject.optString("title");
          shareDescription = jsonObject.optString("description");
          shareIconUrl = jsonObject.optString("iconUrl");
          shareLink = jsonObject.optString("link");
        } else {
          // open native page
          shareMenuEnabled = false;
          try {
            // A missing "uri" yields "", which decodes to "" and skips routing.
            String uri = URLDecoder.decode(jsonObject.optString("uri"), "utf-8");
            if (!TextUtils.isEmpty(uri)) {
              try {
                Router.openUri(WebControllerActivity.this, uri);
              } catch (Exception e) {
                e.printStackTrace();
                Log.logException(TAG, e);
              }
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.logException(TAG, e);
          }
        }
        // Runs after either branch, so the menu is rebuilt whether sharing was turned on or off.
        supportInvalidateOptionsMenu();
      } catch (JSONException e) {
        e.printStackTrace();
        Log.logException(TAG, e);
      }
      // Stored even when the JSON fails to parse, so nativeCallJS can still answer this call.
      jsCallback = function;
    }
  };

  /**
   * Exposed to page scripts as "DR_Share" by setupWebView. JavascriptInterface methods run on a
   * WebView background thread, so each one posts its work to the UI thread before touching fields
   * or the menu.
   */
  class ShareInterface {

    private ShareInterface() {
    }

    @JavascriptInterface
    public void enableShareMenu(final String title, final String description, final String iconUrl,
        final String shareLink) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          Log.info(TAG,
              String.format("native show share menu:\n\t\t\ttitle: %1$s\n\t\t\tdes: %2$s\n\t\t\ticonUrl: %3$s\n\t\t\tlink: %4$s",
                  title, description, iconUrl, shareLink));
          // Empty values and the literal string "null" leave the current share value untouched;
          // only non-empty ones replace it.
          if (!TextUtils.isEmpty(title) && !title.equals("null")) {
            WebControllerActivity.this.shareTitle = title;
          }
          if (!TextUtils.isEmpty(description) && !description.equals("null")) {
            WebControllerActivity.this.shareDescription = description;
          }
          if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("null")) {
            WebControllerActivity.this.shareIconUrl = iconUrl;
          }
          if (!TextUtils.isEmpty(shareLink) && !shareLink.equals("null")) {
            WebControllerActivity.this.shareLink = shareLink;
          }
          WebControllerActivity.this.shareMenuEnabled = true;
          WebControllerActivity.this.supportInvalidateOptionsMenu();
        }
      });
    }

    /**
     * Null or "null" arguments fall back to the current share fields, except the title, which
     * falls back to pageTitle. Example: share("null", "", "img", "x") shares with pageTitle, and
     * the empty description is then replaced by shareContent's default.
     */
    @JavascriptInterface public void share(final String title, final String content, final String imgUrl, final String link) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          Log.info(TAG,
              String.format(
                  "native share:\n\t\t\ttitle: %1$s\n\t\t\tdes: %2$s\n\t\t\ticonUrl: %3$s\n\t\t\tlink: %4$s",
                  title, content, imgUrl, link));

          String t = (title == null || title.equals("null")) ? pageTitle : title;
          String d = (content == null || content.equals("null")) ? shareDescription : content;
          String l = (link == null || link.equals("null")) ? shareLink : link;
          String i = (imgUrl == null || imgUrl.equals("null")) ? shareIconUrl : imgUrl;

          shareContent(t, d, l, i);
        }
      });
    }

    /**
     * Invalidates the menu only when the flag actually changes.
     */
    @JavascriptInterface public void disableShareMenu() {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          if (shareMenuEnabled) {
            shareMenuEnabled = false;
            supportInvalidateOptionsMenu();
          }
        }
      });
    }

    /**
     * Unlike share, this form does no "null"-string handling and passes the arguments straight to
     * shareContentWithType.
     */
    @JavascriptInterface
    public void keyShare(final String key, final String title,
        final String content, final String link, final String imgUrl) {
      runOnUiThread(() -> {
        Log.info(TAG,
            String.format(
                "native share:\n\t\t\ttitle: %1$s\n\t\t\tdes: %2$s\n\t\t\ticonUrl: %3$s\n\t\t\tlink: %4$s",
                title, content, imgUrl, link));

        shareContentWithType(key, title, content, link, imgUrl);
      });
    }

    /**
     * The content argument is passed as the icon URL. With title, description and link all null,
     * shareContentWithType reports the share type as "image".
     */
    @JavascriptInterface public void keyShare(final String key, final String content) {
      runOnUiThread(() -> {
        Log.info(TAG, "native key share: " + content);
        // only an image is given, so title, description and link stay empty
        shareContentWithType(key, null, null, null, content);
      });
    }
  }

  /**
   * Otto subscriber registered in onCreate; it forwards the "RESPONSE" extra to the last bridge
   * callback. Nothing happens when no bridge call has arrived yet or the response is empty. The
   * callback is not cleared, so later events answer the same call again.
   */
  @Subscribe public void nativeCallJS(Intent t) {
    Log.info(TAG, "event: " + t);
    if (t != null) {
      Bundle extras = t.getExtras();
      if (extras != null) {
        String content = extras.getString("RESPONSE");
        if (!TextUtils.isEmpty(content) && jsCallback != null) {
          jsCallback.onCallBack(content);
        }
      }
    }
  }

  /**
   * Exposed as "Title_Bar"; each method hops to the UI thread, because the action bar and back
   * navigation may only be touched there.
   */
  class ActionBarInterface {

    private ActionBarInterface() {
    }

    @JavascriptInterface
    public void hideTitleBar() {
      runOnUiThread(() -> setTitleBarHidden(true));
    }

    @JavascriptInterface
    public void showTitleBar() {
      runOnUiThread(() -> setTitleBarHidden(false));
    }

    @JavascriptInterface
    public void onAppBack() {
      // Goes through onBackPressed, so the page's own history is walked before the activity
      // closes.
      runOnUiThread(() -> onBackPressed());
    }

  }

  /**
   * initViews sets up and loads the page before the bus registration; onDestroy undoes that
   * registration.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentViewWithLocale(R.layout.drweb_activity_webview);
    initViews(savedInstanceState);
    OttoBus.register(this);
  }

  /**
   * On N and above, inflating the layout can change the resources' locale; the locale read before
   * inflation is compared with the one after and written back through updateConfiguration when
   * they differ.
   */
  protected void setContentViewWithLocale(@LayoutRes int layoutId) {
    // On Android N and above, restore the locale if inflating the layout changed it
    int currentVersion = Build.VERSION.SDK_INT;
    if (currentVersion >= Build.VERSION_CODES.N) {
      Resources resources = getResources();
      Locale originLocale = ConfigurationCompat.getLocale(resources);
      setContentView(layoutId);
      Locale currentLocale = ConfigurationCompat.getLocale(resources);
      if (!currentLocale.equals(originLocale)) {
        Configuration configuration = resources.getConfiguration();
        ConfigurationCompat.setLocale(configuration, originLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
      }
    } else {
      setContentView(layoutId);
    }
  }

  /**
   * "postData" and "showActionShareMenu" are never set by launch, so with launch they stay null
   * and false. setupWebView runs before loadPageContent, so clients, interfaces and handlers are
   * in place before the first request.
   */
  protected void initViews(Bundle savedInstanceState) {
    webView = (BridgeWebView) findViewById(R.id.webView);

    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    pageTitle = getIntent().getStringExtra(ACTION_WEB_PAGE_EXTRA_TITLE);
    pageLink = getIntent().getStringExtra(ACTION_WEB_PAGE_EXTRA_LINK);
    shareTitle = pageTitle;
    // After launch this holds even when the share link passed in was null, leaving shareLink null.
    if (getIntent().hasExtra("link")) {
      shareLink = getIntent().getStringExtra("link");
    } else {
      shareLink = pageLink;
    }
    shareDescription = getIntent().getStringExtra("description");
    shareIconUrl = getIntent().getStringExtra("iconUrl");
    postData = getIntent().getStringExtra("postData");

    shareMenuEnabled = getIntent().getBooleanExtra("showActionShareMenu", false);

    setupTitleBar();
    setupWebView();
    loadPageContent();
    Log.info(TAG, "link: " + pageLink);
  }

  /**
   * A link containing "hideTitleBar" decides alone, and only the exact value "true" hides the bar.
   * Example: a link ending in "?hideTitleBar=1" keeps the bar visible and ignores the intent
   * extra. Otherwise the intent extra applies, defaulting to visible.
   */
  private void setupTitleBar() {
    // priority to link
    if (TextUtils.isEmpty(pageLink) || !pageLink.contains(HIDE_TITLE_BAR)) {
      if (getIntent().hasExtra(HIDE_TITLE_BAR)) {
        titleBarHidden = getIntent().getBooleanExtra(HIDE_TITLE_BAR, false);
      }
    } else {
      String hideTitleBar = Uri.parse(pageLink).getQueryParameter(HIDE_TITLE_BAR);
      if (!TextUtils.isEmpty(hideTitleBar) && hideTitleBar.equals("true")) {
        titleBarHidden = true;
      }
    }
    setTitleBarHidden(titleBarHidden);
  }

  /**
   * Does nothing when the theme provides no support action bar.
   */
  private void setTitleBarHidden(boolean isHidden) {
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar == null) {
      return;
    }
    if (isHidden) {
      supportActionBar.hide();
    } else {
      supportActionBar.show();
    }
  }

  /**
   * Enables JavaScript and disables the HTTP cache. It installs the clients, exposes the two
   * JavaScript objects and registers both bridge handlers on the same bridgeHandler. It then
   * replays any pending static handler call. Remote content debugging is turned on only in
   * debuggable builds.
   */
  private void setupWebView() {
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    webView.setWebViewClient(createWebViewClient());
    WebChromeClient client = createChromeClient();
    if (!(webView instanceof WebView)) {
      webView.setWebChromeClient(client);
    } else {
      VdsAgent.setWebChromeClient((WebView) webView, client);
    }

    webView.setDefaultHandler(new DefaultHandler());

    webView.addJavascriptInterface(new ShareInterface(), "DR_Share");
    webView.addJavascriptInterface(new ActionBarInterface(),"Title_Bar");
    webView.registerHandler("DR_ShareMenu", bridgeHandler);
    webView.registerHandler("DR_OpenUri", bridgeHandler);

    if (!TextUtils.isEmpty(bridgeHandlerName) && bridgeHandlerCallback != null) {
      webView.callHandler(bridgeHandlerName, bridgeHandlerData, bridgeHandlerCallback);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Lets HTTPS pages load some HTTP subresources on Lollipop and above, where mixed content is
      // blocked by default.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    // Subclasses get the view after clients and interfaces are set, but before the user agent,
    // title and storage settings are applied.
    onWebViewReady(webView);
    setUserAgent();
    setTitle(getPageTitle());
    configureWebStorage();
  }

  /**
   * 构造webview的user agent
   */
  protected void setUserAgent() {
    // The suffix is appended to the view's current user agent string and logged.
    WebSettings webSettings = webView.getSettings();
    String userAgent = webSettings.getUserAgentString();
    if (TextUtils.isEmpty(userAgentSuffix)) {
      userAgentSuffix = WebControllerActivity.buildUserAgentSuffix();
    }
    userAgent = userAgent + userAgentSuffix;
    Log.info(TAG, "userAgent: " + userAgent);
    webSettings.setUserAgentString(userAgent);
  }

  /**
   * Empty hook for subclasses.
   */
  protected void onWebViewReady(WebView webView) {
  }

  /**
   * Turns on DOM storage, the app cache under a "localstorage" folder in the cache directory, file
   * access and the database. The database path is set explicitly only below KitKat.
   */
  @SuppressWarnings("deprecation") public void configureWebStorage() {
    if (webView != null) {
      webView.getSettings().setDomStorageEnabled(true);
      String cacheDirPath = getCacheDir().getAbsolutePath() + "/localstorage/";
      webView.getSettings().setAppCachePath(cacheDirPath);
      webView.getSettings().setAllowFileAccess(true);
      webView.getSettings().setAppCacheEnabled(true);
      webView.getSettings().setDatabaseEnabled(true);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        webView.getSettings()
            .setDatabasePath("/data/data/"
                + webView.getContext().getPackageName()
                + "/databases/localstorage/");
      }
    }
  }

  /**
   * getBytes() with no charset encodes postData in the platform default charset.
   */
  private void loadPageContent() {
    if (StringUtils.isEmpty(postData)) {
      webView.loadUrl(pageLink);
    } else {
      webView.postUrl(pageLink, postData.getBytes());
    }
  }

  /**
   * Re-sends the pending static handler call on every resume while it is set.
   */
  @Override protected void onResume() {
    super.onResume();
    if (!TextUtils.isEmpty(bridgeHandlerName) && bridgeHandlerCallback != null) {
      webView.callHandler(bridgeHandlerName, bridgeHandlerData, bridgeHandlerCallback);
    }
  }

  /**
   * Clearing the statics stops a later instance from repeating the handler call.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      webView.destroy();
    }
    bridgeHandlerName = "";
    bridgeHandlerData = "";
    bridgeHandlerCallback = null;
    OttoBus.unregister(this);
  }

  /**
   * Falls back to the app name and stores it in pageTitle, so later share title fallbacks also get
   * the app name.
   */
  public String getPageTitle() {
    if (pageTitle == null) {
      pageTitle = getString(R.string.app_name);
    }
    return pageTitle;
  }

  /**
   * Hides the progress bar at 100 and shows and updates it below that. Page titles replace the
   * activity title when non-empty. File requests store their callback and start a chooser whose
   * result arrives in onActivityResult.
   */
  protected WebChromeClient createChromeClient() {
    return new WebChromeClient() {

      @Override public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
          }
          progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
      }

      @Override public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (!TextUtils.isEmpty(title)) {
          WebControllerActivity.this.setTitle(title);
        }
      }

      // Each openFileChooser variant stores a single-Uri callback in uploadMessage. It opens a
      // chooser filtered by acceptType, or by images when none is given, under
      // FILECHOOSER_RESULTCODE.
      @JavascriptInterface public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
      }

      @JavascriptInterface public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(StringUtils.isEmpty(acceptType) ? "image/*" : acceptType);
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
      }

      @JavascriptInterface public void openFileChooser(ValueCallback<Uri> uploadMsg,
          String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(StringUtils.isEmpty(acceptType) ? "image/*" : acceptType);
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
      }

      // fileChooserParams are ignored and the chooser always asks for images; returning true means
      // the callback will be answered in onActivityResult.
      @Override public boolean onShowFileChooser(WebView webView,
          ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        openChooserForFilePaths(filePathCallback);
        return true;
      }

      // Every prompt is confirmed at once with no dialog shown.
      @Override public boolean onJsPrompt(WebView view, String url, String message,
          String defaultValue, JsPromptResult result) {
        Log.info(TAG, "Js prompt -- url: " + url + ", msg: " + message + ", default: " + defaultValue);
        result.confirm();
        return true;
      }

      @Override public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
      }
    };
  }

  /**
   * Only one array callback is kept, so a second request before a result replaces the first.
   */
  private void openChooserForFilePaths(ValueCallback<Uri[]> filePathCallback) {
    mUploadMessageArray = filePathCallback;

    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("image/*");

    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_ARRAY);
  }

  /**
   * The bridge client gets each URL first, and shouldOverrideUrl runs only when it declines. The
   * page hooks run before the bridge client's own start and finish handling.
   */
  protected WebViewClient createWebViewClient() {
    return new BridgeWebViewClient(webView) {
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url) ||
            shouldOverrideUrl(view, url);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
      }

      @Override public void onPageFinished(WebView view, String url) {
        Log.info(TAG, "onPageFinished: " + url);
        onPageFinishedHook(view, url);
        super.onPageFinished(view, url);
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        onPageStartedHook(view, url, favicon);
        super.onPageStarted(view, url, favicon);
      }
    };
  }

  protected boolean onPageStartedHook(WebView view, String url, Bitmap favicon) {
    return false;
  }

  public void onPageFinishedHook(WebView view, String url) {

  }

  /**
   * @return if true, not perform default behaviour.
   */
  protected boolean shouldOverrideUrl(WebView webView, String url) {
    // Returning true consumes the URL. Phone links need CALL_PHONE on M and above; when it is
    // missing, the permission is requested and the dial waits for onRequestPermissionsResult. SMS
    // links follow the same pattern with SEND_SMS. Mail links go to sendMessage without a check.
    // "solmero" links go to DeepLink. Any other scheme, including web links, is consumed by
    // Router.openUri unless that call throws.
    try {
      Log.debug(TAG, "onShouldOverrideUrl: " + url);

      currentUrl = url;
      // A URL without a scheme gives null here, and the exception path below then lets the WebView
      // load it.
      String scheme = Uri.parse(url).getScheme();
      if (scheme.equalsIgnoreCase("tel")) {
        //special handling for Tel link
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Check if we have runtime permission
          int callPermissionCheck =
              ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
          if (callPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Do not have permission, request it now
            ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.CALL_PHONE
            }, CALL_PERMISSION_REQUEST_CODE);
            return true;
          }
        }
        WebViewUtils.dial(this, url);
        return true;
      } else if (scheme.equalsIgnoreCase("sms") || scheme.equalsIgnoreCase("smsto")) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Check if we have runtime permission
          int smsPermissionCheck =
              ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
          if (smsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Do not have permission, request it now
            ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.SEND_SMS
            }, SMS_PERMISSION_REQUEST_CODE);
            return true;
          }
        }
        WebViewUtils.sendMessage(this, url);
        return true;
      } else if (scheme.equalsIgnoreCase("mailto") || scheme.equalsIgnoreCase("email")) {
        WebViewUtils.sendMessage(this, url);
        return true;
      } else if (scheme.equals("solmero")) {
        if (DeepLink.openDeepLink(this, url, "solmero")) {
          return true;
        }
      } else {
        try {
          Router.openUri(WebControllerActivity.this, url);
          return true;
        } catch (Exception e) {
          e.printStackTrace();
          Log.logException(TAG, e);
        }
      }
      // Reached only when DeepLink declines a "solmero" link or Router.openUri throws; the WebView
      // then loads the URL itself.
      pageLink = url;
    } catch (Exception e) {
      Log.log(e);
      return false;
    }
    return false; //return false, to let webview to process this url.
  }

  /**
   * Request codes that match each permission request in shouldOverrideUrl to its result.
   */
  private static final int CALL_PERMISSION_REQUEST_CODE = 21001;
  private static final int SMS_PERMISSION_REQUEST_CODE = 21002;

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // On grant, the stored currentUrl is dialed or messaged; a denial is only logged.
    switch (requestCode) {
      case CALL_PERMISSION_REQUEST_CODE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted, yay! Do the call
          WebViewUtils.dial(this, currentUrl);
        } else {
          Log.error(TAG, "Permission denied!");
        }
        return;
      }
      case SMS_PERMISSION_REQUEST_CODE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted, yay! Send the message
          WebViewUtils.sendMessage(this, currentUrl);
        } else {
          Log.error(TAG, "Permission denied!");
        }
        break;
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Pending chooser callbacks; each is cleared after delivery so it is answered once.
   */
  protected ValueCallback<Uri> uploadMessage;
  protected ValueCallback<Uri[]> mUploadMessageArray;
  private static final int FILECHOOSER_RESULTCODE = 11001;
  private static final int FILECHOOSER_RESULTCODE_ARRAY = 11002;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // A cancelled pick or a missing intent delivers null, which releases the page's file input.
    if (requestCode == FILECHOOSER_RESULTCODE && null != uploadMessage) {
      Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
      uploadMessage.onReceiveValue(result);
      uploadMessage = null;
      return;
    }
    // The array callback gets an empty array on cancel rather than null, and at most the single
    // Uri from getData.
    if (requestCode == FILECHOOSER_RESULTCODE_ARRAY && null != mUploadMessageArray) {
      Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
      if (result != null) {
        mUploadMessageArray.onReceiveValue(new Uri[] { result });
      }  else {
        mUploadMessageArray.onReceiveValue(new Uri[]{});
      }
      mUploadMessageArray = null;
    } else if (resultCode == 100001) { //reload webview
      webView.reload();
    } else if (resultCode == 100000) { //close webview
      finish();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The share item is present only while shareMenuEnabled is set; every code path that changes
    // the flag invalidates the menu so this runs again.
    if (shareMenuEnabled) {
      getMenuInflater().inflate(R.menu.drweb_forum_share, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  @Instrumented
  public boolean onOptionsItemSelected(MenuItem item) {
    // VdsAgent is called before handling and again with the final boolean result.
    VdsAgent.onOptionsItemSelected(this, item);
    boolean result;
    // The home button closes the activity rather than going back in web history.
    if (item.getItemId() == android.R.id.home) {
      finish();
      result = true;
    } else if (item.getItemId() == R.id.actionbar_menu_share) {
      shareContent(shareTitle, shareDescription, shareLink, shareIconUrl);
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    VdsAgent.handleClickResult(new Boolean(result));
    return result;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key walks web history first, as onBackPressed does.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      if (webView.canGoBack()) {
        webView.goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onBackPressed() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * An empty title falls back to pageTitle, and an empty link or description falls back to string
   * resources. Without an icon URL nothing is shared and an error is logged.
   */
  protected void shareContent(String title, String description, String link, String iconUrl) {
    if (TextUtils.isEmpty(title)) {
      title = pageTitle;
    }
    if (TextUtils.isEmpty(link)) {
      link = getString(R.string.drweb_shareDefaultLink);
    }
    if (TextUtils.isEmpty(description)) {
      description = getString(R.string.drweb_shareDefaultDescription);
    }
    if (TextUtils.isEmpty(iconUrl)) {
      Log.error(TAG, "share icon url is null!");
    } else {
      try {
        Router.routerUri().shareRequest(title, description, link, iconUrl);
      } catch (Exception e) {
        e.printStackTrace();
        Log.logException(TAG, e);
      }
    }
  }

  /**
   * isImage is computed before the defaults fill the fields, so it reflects what the page sent. An
   * empty key uses the plain share request; otherwise the custom request gets the key and type
   * "image" or "". Example: keyShare("k", "pic") gives title pageTitle, the default link and
   * description, and type "image".
   */
  protected void shareContentWithType(String key, String title, String description, String link,
      String iconUrl) {

    boolean isImage =
        TextUtils.isEmpty(title) && TextUtils.isEmpty(description) && TextUtils.isEmpty(link);

    if (TextUtils.isEmpty(title)) {
      title = pageTitle;
    }
    if (TextUtils.isEmpty(link)) {
      link = getString(R.string.drweb_shareDefaultLink);
    }
    if (TextUtils.isEmpty(description)) {
      description = getString(R.string.drweb_shareDefaultDescription);
    }

    if (TextUtils.isEmpty(key)) {
      try {
        Router.routerUri().shareRequest(title, description, link, iconUrl);
      } catch (Exception e) {
        e.printStackTrace();
        Log.logException(TAG, e);
      }
    } else {
      try {
        String t = isImage ? "image" : "";
        Router.routerUri().shareCustomRequest(title, description, link, iconUrl,
            key, t);
      } catch (Exception e) {
        e.printStackTrace();
        Log.logException(TAG, e);
      }
    }
  }

}

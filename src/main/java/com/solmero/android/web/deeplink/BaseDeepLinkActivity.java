/*
 * Serves as a trampoline activity for deep links. onCreate checks the incoming intent and parses
 * its query into a map. Only when the link says from=app and carries the token that
 * DeepLink.openDeepLink attaches does it pass the map to DeepLink.dispatchDeepLink, which calls
 * the subclass method whose DeepLinkMapping action matches. Rejected or unhandled links go to
 * onLinkRejected, and the activity finishes. When a handler starts another activity for a result,
 * onActivityResult routes the codes to a DeepLinkResult method and then finishes.
 */
package com.solmero.android.web.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.solmero.android.web.R;

import java.util.Map;

/**
 *  注意为了分发处理结果
 *  必须在Activity 重写 onActivityResult 方法
 *
 *  <code>
 *  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 *      super.onActivityResult(requestCode, resultCode, data);
 *      DeepLink.dispatchActivityResult(this, requestCode, resultCode);
 *      finish();
 *  }
 *  </code>
 */

public abstract class BaseDeepLinkActivity extends AppCompatActivity {

    /**
     * Raw data string of the launching intent; it is handed to onLinkRejected when the link is
     * turned away.
     */
    protected String uriString;
    protected Map<String, String> params;
    protected BaseInfo baseInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 参见 styles.xml 的 DRWebDeepLinkStyle
        setTheme(R.style.DRWebDeepLinkStyle);

        // The theme is set before super.onCreate so that the window is created with it.
        super.onCreate(savedInstanceState);
        initViews();

        String scheme = getIntent().getScheme();
        uriString = getIntent().getDataString();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uriString)) {
            Log.e("BaseDeepLink", getString(R.string.drweb_checkUriFormat));
            finish();
        }

        try {
            params = DeepLinkUri.parse(uriString);
            // A missing or non-numeric version value makes BaseInfo throw NumberFormatException,
            // which the catch below handles by finishing without calling onLinkRejected.
            baseInfo = new BaseInfo(params);
            if (BaseInfo.SOURCE_APP.equalsIgnoreCase(baseInfo.getFrom())
                    && DeepLink.APP_TOKEN.equals(getIntent().getStringExtra(DeepLink.EXTRA_APP_TOKEN))) {
                // getActivity() is the reflection target, so it has to be an instance of a
                // subclass of this class, or no mapping is found and the link is rejected. On
                // success the activity stays open, so a handler can start another activity for a
                // result.
                boolean isDispatch = DeepLink.dispatchDeepLink(getActivity(), params);
                if (!isDispatch) {
                    Log.d("BaseDeepLink", "Please set DeepLinkMapping");
                    onLinkRejected(uriString);
                    finish();
                }
            } else {
                Log.e("DeepLink", "not come from app");
                onLinkRejected(uriString);
                finish();
            }

        } catch (NumberFormatException formatException) {
            formatException.printStackTrace();
            Log.e("BaseDeepLink", formatException.toString());
            finish();
        }
    }

    protected abstract void initViews();

    protected abstract void onLinkRejected(String uri);

    protected abstract Activity getActivity();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A DeepLinkResult method runs only when both codes equal its annotation values; the
        // activity finishes whether or not one matched.
        DeepLink.dispatchActivityResult(getActivity(), requestCode, resultCode);
        finish();
    }

    public final static class Params {

    }

    public static class BaseInfo {

        public static String SOURCE_APP = "app";

        private final long version;
        private final String action;
        private final String from;

        public BaseInfo(Map<String, String> paramsMap) {
            // version is required and parsed as a long; action and from may be null when their
            // keys are absent.
            this.version = Long.parseLong(paramsMap.get("version"));
            this.action = paramsMap.get("action");
            this.from = paramsMap.get("from");
        }

        public String getFrom() {
            return from;
        }
    }
}

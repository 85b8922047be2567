/*
 * Opens web pages in MaoWebviewActivity and hands WebView downloads to other apps. The static
 * helpers pack the page URL, the title and the sharing fields into intent extras and start the
 * screen from any Context. When this activity's views are set up, initViews binds the
 * BridgeWebView and installs a download listener before the parent class finishes setup, and each
 * download callback then goes through openDownloadUrl.
 */
package com.welronix.bpo.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.DownloadListener;

import com.solmero.android.web.WebControllerActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.welronix.bpo.R;
import com.welronix.bpo.ui.main.MaoWebviewActivity;

public class DRWebControllerActivity extends WebControllerActivity {
    public static void openLink(Context context, String link, String title) {
        Log.d("openLink:", link);
        // The share link, icon and description are passed as null, so the description extra falls
        // back to the title.
        DRWebControllerActivity.startMaoWebview(context, link, title, null,
                null, null);
    }

    public static void startMaoWebview(Context context, String webUrl,
                                       String title, String link, String iconUrl, String description) {
        Intent intent = new Intent(context, MaoWebviewActivity.class);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE",
                title);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK",
                webUrl);
        intent.putExtra("link", link);
        intent.putExtra("iconUrl", iconUrl);
        // A missing description is replaced by the title, so the extra is non-null whenever the
        // title is.
        intent.putExtra("description", description == null ? title : description);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // webView is assigned and given its listener before super.initViews runs.
        webView = (BridgeWebView) findViewById(R.id.webView);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                openDownloadUrl(url, userAgent, contentDisposition, mimetype,
                        contentLength);
            }

        });
        super.initViews(savedInstanceState);
    }

    /**
     * Only the URL is used. The download is handed to whatever app handles ACTION_VIEW for it, and
     * if none does, the download is skipped.
     */
    private void openDownloadUrl(String url, String userAgent,
                                 String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("openDownloadUrl:", "no activity to view " + url, e);
        }
    }
}

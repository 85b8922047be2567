package com.solmero.android.upgrade.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solmero.android.common.utils.Log;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.upgrade.R;
import com.solmero.android.upgrade.content.UpgradeInfo;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Asks the upgrade server for the newest release and, when it is newer than the installed app,
 * offers it in a dialog; accepting hands over to {@link UpgradeUtils#checkUpgrade}.
 */
public class UpgradeManager {
    private static UpgradeManager instance;

    private Disposable request;
    private ICommonDialog dialog;

    interface UpgradeRequest {
        @GET
        Flowable<Result<ContentWrapper<UpgradeInfo>>> check(@Url String url, @Query("appId") String appId,
                                                           @Query("channel") String channel,
                                                           @Query("versionCode") int versionCode);
    }

    private UpgradeManager() {
    }

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * @param baseUrl the upgrade server, ending with "/"
     */
    public void check(Activity activity, String baseUrl, String appId, String channel) {
        destroy();
        int versionCode = getVersionCode(activity);
        UpgradeRequest upgradeRequest = NetworkFactory.getRetrofit().create(UpgradeRequest.class);
        request = ServiceCreator.createFlowable("upgrade", upgradeRequest.check(baseUrl + "upgrade/check", appId, channel, versionCode), null)
                .subscribe(wrapper -> onChecked(activity, wrapper.getContent(), versionCode),
                        throwable -> Log.error("UpgradeManager", "upgrade check failed: " + throwable));
    }

    private void onChecked(Activity activity, UpgradeInfo info, int versionCode) {
        UpgradeHelper.setUpgradeInfo(info);
        if (!UpgradeHelper.isUpgradeNeeded(info, versionCode) || activity.isFinishing()) {
            return;
        }
        String message = TextUtils.isEmpty(info.getDescription())
                ? activity.getString(R.string.drupgrade_newVersion) : info.getDescription();
        dialog = CommonDialog.showDialog(activity,
                activity.getString(R.string.drupgrade_title, info.getCurrentVersion()), message,
                activity.getString(R.string.drupgrade_upgradeNow), activity.getString(R.string.drupgrade_later),
                (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        UpgradeUtils.checkUpgrade(activity);
                    }
                });
    }

    /**
     * Drops a running check and closes the dialog, so the activity is not kept.
     */
    public void destroy() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

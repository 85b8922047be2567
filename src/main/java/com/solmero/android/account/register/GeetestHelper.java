/*
 * Runs the geetest check for a caller and reports back through Callback. requestGeetest shows a
 * loading dialog and fetches the geetest parameters with the register request helper. A response
 * opens a GtDialog, and a null response or a failed request calls onResult(false). The dialog's
 * own outcome goes to onResult, onSuccess with challenge, seccode and validate, or onError. A
 * second call dismisses any dialog still showing and disposes the earlier request first.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmero.android.account.Account;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.geetest.GtDialog;
import com.solmero.android.geetest.GtResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

class GeetestHelper {

    Activity activity;
    Callback callback;
    /**
     * Shows the loading dialog for the time the parameter request is pending.
     */
    LoadingHelper loadingHelper;

    /**
     * The latest GtDialog, which the next requestGeetest dismisses before fetching again.
     */
    private GtDialog dialog;
    private Disposable disposable;

    public GeetestHelper(@NonNull Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.loadingHelper = new LoadingHelper(activity);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * safely dismiss dialog
     */
    public static void dismissDialog(@Nullable Dialog dialog) {
        // Dismisses only when the dialog has an owner activity that is not finishing and is
        // showing. A dialog without an owner is left alone, so showGtDialog sets one.
        if (dialog != null && dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Requests the geetest parameters while showing a loading dialog, then shows the gt dialog.
     */
    public void requestGeetest() {
        dismissDialog(dialog);
        loadingHelper.showLoading(false);
        Utils.disposeQuietly(disposable);
        disposable = Account.Register.getRequestHelper()
                .getGeetestParams(activity)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object ob) throws Exception {
                        GeeTestEntity response = (GeeTestEntity) ob;
                        // If the activity is already finishing, the response is dropped before any
                        // dialog is touched.
                        if (activity.isFinishing()) {
                            return;
                        }
                        loadingHelper.dismissLoading(true);
                        if (response != null) {
                            showGtDialog(response.getChallenge(), response.getGt(), response.isSuccess());
                        } else {
                            // A null response counts as a failure to start, the same as a failed
                            // request.
                            callback.onResult(false);
                        }
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The error path posts to the UI thread before it dismisses loading and
                        // calls back.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                loadingHelper.dismissLoading(true);
                                callback.onResult(false);
                            }
                        });
                    }
                });
    }

    final void showGtDialog(String challenge, String gt, boolean success) {
        dialog = new GtDialog(activity, gt, challenge, success);
        // Setting the owner lets dismissDialog close this dialog on the next requestGeetest.
        dialog.setOwnerActivity(activity);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.setGtListener(new GtDialog.GtListener() {

            @Override
            public void onReady() {
            }

            @Override
            public void onResult(Boolean success) {
                // Passes on the dialog's start result. A false value is what makes
                // ForgetPasswordActivity fall back to the image captcha.
                callback.onResult(success);
            }

            @Override
            public void onValidateResult(boolean success, GtResult result) {
                if (success) {
                    // Only a successful validation hands the three values to the caller, which
                    // sends them with the SMS captcha request.
                    callback.onSuccess(result.challenge, result.seccode, result.validate);
                } else {
                    callback.onError();
                }
            }
        });
        dialog.show();
    }

    public interface Callback {
        /**
         * Called with the geetest challenge, seccode and validate after the verification succeeded.
         */
        void onSuccess(String challenge, String seccode, String validate);

        void onError();

        /**
         * false means geetest could not be started, either because the parameters failed or
         * because the dialog reported failure. ForgetPasswordActivity then switches to SMS mode.
         */
        void onResult(boolean success);
    }
}

/*
 * Base activity that owns a RetrofitAdapter and a LoadingHelper, both created in onCreate and
 * released in onDestroy, so subclasses should use the inherited helpers only between those two
 * callbacks. Requests go to the adapter through addRequest or addRequestV3. Errors reach
 * reportError, either directly or through accept. onApiFailed shows the failure message in a
 * confirm dialog on the UI thread.
 */
package com.solmero.android.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.OnApiFailed;
import com.solmero.android.network.retrofit.RetrofitAdapter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements OnApiFailed, Consumer<Throwable> {

    /**
     * Both fields are null before onCreate, and showLoading, hideLoading and the request methods
     * all depend on them.
     */
    private LoadingHelper loadingHelper;
    private RetrofitAdapter retrofitAdapter;

    @Override
    public void accept(Throwable throwable) {
        // Lets the activity itself be passed wherever an Rx error Consumer is expected, routing
        // each error to reportError.
        reportError(throwable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is passed for both constructor arguments.
        this.retrofitAdapter = new RetrofitAdapter(this, this);
        this.loadingHelper = new LoadingHelper(this);
    }

    public void showLoading(boolean hideOnDestroy) {
        this.loadingHelper.showLoading(hideOnDestroy);
    }

    public void hideLoading(boolean force){
        this.loadingHelper.dismissLoading(force);
    }

    @Override
    protected void onDestroy() {
        // Forces the loading indicator away and cancels the adapter's work before the framework
        // tears the activity down.
        loadingHelper.dismissLoading(true);
        retrofitAdapter.cancelAll();
        super.onDestroy();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean handled;
        int id = item.getItemId();
        // The action bar's home/up item acts like the back key, and any other item falls to the
        // default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        // The result is reported to VdsAgent before it is returned.
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    protected void addDisposable(Disposable disposable) {
        retrofitAdapter.addDisposable(disposable);
    }

    public <T,C extends ContentWrapper<T>> void addRequest(Object tag, Publisher<Result<C>> publisher, Consumer<C> callback) {
        retrofitAdapter.subscribePublisher(tag, publisher, callback);
    }

    /**
     * Unlike addRequest, the publisher emits the bare body type, and the callback receives it
     * wrapped in ContentWrapper.
     */
    public <T> void addRequestV3(Object tag, Publisher<Result<T>> publisher, Consumer<ContentWrapper<T>> callback) {
        retrofitAdapter.subscribeWrappedPublisher(tag, publisher, callback);
    }

    @Override
    public void onApiFailed(Object tag, String msg, ContentWrapper<?> wrapper) {
        // runOnUiThread runs the dialog at once on the UI thread and posts it otherwise, so a
        // caller on any thread is handled.
        runOnUiThread(() -> CommonDialog.showConfirm(this, msg));
    }

    public void reportError(Throwable throwable) {
        retrofitAdapter.handleError(throwable);
    }

    @Deprecated
    public void reportErrorLegacy(Throwable throwable) {
        reportError(throwable);
    }

    @SuppressWarnings("unused")
    public void openActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    //@formatter:off
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(@IdRes int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned, and an absent id gives null.
        return (V)findViewById(id);
    }
    //@formatter:on
}

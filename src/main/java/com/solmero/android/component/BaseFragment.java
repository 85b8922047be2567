/*
 * Base fragment with request and error helpers backed by a RetrofitAdapter, plus visibility
 * tracking and lookups of fragments, views and the action bar. The adapter exists from
 * construction and is cancelled in onDestroy, while the LoadingHelper is only made in onAttach, so
 * loading calls need an attached fragment. The hidden and resume flags combine so that onVisible
 * fires when the fragment is resumed and not hidden, whichever of the two changes last. The finder
 * methods cast the manager's result to the caller's chosen type.
 */
package com.solmero.android.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

import retrofit2.Call;
import retrofit2.adapter.rxjava2.Result;

@Instrumented
public class BaseFragment extends Fragment implements OnApiFailed, Consumer<Throwable> {

    public static final String EXTRA_ORDER_ID = "orderId";

    public static final String EXTRA_LOAN_ID = "loanId";

    /**
     * Last value given to onHiddenChanged; it starts false, so a fragment that is never hidden
     * counts as shown.
     */
    private boolean hidden = false;

    /**
     * True between onResume and onPause.
     */
    private boolean resume = false;

    private RetrofitAdapter retrofitAdapter;

    private LoadingHelper loadingHelper;

    public BaseFragment() {
        // The adapter is made here, before any lifecycle callback, with this fragment for both
        // arguments.
        this.retrofitAdapter = new RetrofitAdapter(this, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built from the host activity; until then loadingHelper is null, and showLoading or
        // hideLoading would throw NullPointerException.
        loadingHelper = new LoadingHelper(getActivity());
    }

    public void showLoading(boolean hideOnDestroy) {
        this.loadingHelper.showLoading(hideOnDestroy);
    }

    public void hideLoading(boolean force){
        this.loadingHelper.dismissLoading(force);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        VdsAgent.onFragmentHiddenChanged(this, hidden);
        this.hidden = hidden;
        // Example: hidden while resumed and then shown again gives resume true and hidden false,
        // so onVisible runs; a show while paused waits for onResume instead.
        if (resume && !hidden) {
            onVisible();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        // Clearing the flag stops a later onHiddenChanged(false) from calling onVisible while the
        // fragment is paused.
        resume = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        resume = true;
        // A hidden fragment that resumes gets no onVisible here; it comes later from
        // onHiddenChanged when the fragment is shown.
        if (!hidden) {
            onVisible();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels the adapter's work before the framework destroys the fragment.
        retrofitAdapter.cancelAll();
        super.onDestroy();
    }

    /**
     * 显示的时候调用
     */
    protected void onVisible() {
        // Do nothing.
    }

    /**
     * Takes a Retrofit Call whose body is already a ContentWrapper, and passes that wrapper to the
     * callback.
     */
    protected <T> void addCall(Object tag, Call<ContentWrapper<T>> call, Consumer<ContentWrapper<T>> callback) {
        retrofitAdapter.subscribeCall(tag, call, callback);
    }

    /**
     * Takes a Call of the bare body type; the callback still receives the body wrapped in
     * ContentWrapper.
     */
    protected <T> void addCallV3(Object tag, Call<T> call, Consumer<ContentWrapper<T>> callback) {
        retrofitAdapter.subscribeWrappedCall(tag, call, callback);
    }

    protected void addDisposable(Disposable disposable) {
        retrofitAdapter.addDisposable(disposable);
    }

    public <T, C extends ContentWrapper<T>> void addRequest(Object tag, Publisher<Result<C>> publisher, Consumer<C> callback) {
        retrofitAdapter.subscribePublisher(tag, publisher, callback);
    }

    public <T> void addRequestV3(Object tag, Publisher<Result<T>> publisher, Consumer<ContentWrapper<T>> callback) {
        retrofitAdapter.subscribeWrappedPublisher(tag, publisher, callback);
    }

    @Override
    public void accept(Throwable throwable) {
        // Errors go straight to the adapter's handleError.
        retrofitAdapter.handleError(throwable);
    }

    @Deprecated
    public void call(Throwable throwable) {
        // Deprecated alias that only forwards to accept.
        accept(throwable);
    }

    @Override
    public void onApiFailed(Object tag, String msg, ContentWrapper<?> wrapper) {
        // Shows the caller's message in a confirm dialog, run on the host activity's UI thread.
        getActivity().runOnUiThread(() -> CommonDialog.showConfirm(getActivity(), msg));
    }

    public void startActivity(Class<? extends Activity> clazz) {
        // Overload that builds an explicit intent from the host activity to the given activity
        // class.
        startActivity(new Intent(getActivity(), clazz));
    }

    protected ActionBar getActionBar() {
        // Returns null when the host activity has no support action bar.
        return getCompatActivity().getSupportActionBar();
    }

    public void setActivityTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        // Without an action bar the title change is skipped.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected AppCompatActivity getCompatActivity() {
        // Requires an AppCompatActivity host; any other activity makes this cast throw
        // ClassCastException.
        return (AppCompatActivity) getActivity();
    }

    protected <F extends BaseFragment> F findFragmentFromActivity(@IdRes int containerId) {
        // Searches the host activity's fragment manager by container id; null comes back when
        // nothing is there, and a fragment of another type fails at the caller's assignment.
        return (F) getActivity().getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * 根据tag查找Fragment
     *
     * @param tag Fragment的Tag
     * @param <F> BaseFragment提供类型自动转型结果
     * @return 找到的Fragment
     */
    protected <F extends BaseFragment> F findFragmentFromActivity(String tag) {
        return (F) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected <F extends BaseFragment> F findChildFragment(@IdRes int containerId) {
        // Same lookup in this fragment's child manager, for fragments nested inside it.
        return (F) getChildFragmentManager().findFragmentById(containerId);
    }

    /**
     * 根据tag查找Fragment
     *
     * @param tag Fragment的Tag
     * @param <F> BaseFragment提供类型自动转型结果
     * @return 找到的Fragment
     */
    protected <F extends BaseFragment> F findChildFragment(String tag) {
        return (F) getChildFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(@NonNull View root, @IdRes int id) {
        // Searches the given root view, because a support Fragment has no findViewById of its own.
        return (V) root.findViewById(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The new hint is reported to VdsAgent after the framework has recorded it.
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}

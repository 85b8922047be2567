package com.solmero.android.network.retrofit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

/**
 * Use this with a {@link Context}, {@link Fragment} or {@link View}.
 * Failures are reported to the {@link OnApiFailed} callback; kept {@link Disposable}s are disposed by {@link #cancelAll()}.
 */
public class RetrofitAdapter implements Consumer {

    /**
     * Backed by a WeakHashMap, so entries are held weakly: a Disposable no longer referenced
     * elsewhere can drop out, and cancelAll() reaches only those still alive.
     */
    private Set<Disposable> disposables = Collections.newSetFromMap(new WeakHashMap<Disposable, Boolean>());
    private Set<Call<?>> calls = Collections.newSetFromMap(new WeakHashMap<Call<?>, Boolean>());
    private Object context;
    private OnApiFailed failureCallback;

    @Override
    public void accept(Object o) throws Exception {
        // Serves as the error consumer passed to subscribe(consumer, this); a non-Throwable
        // argument would throw ClassCastException.
        handleError((Throwable) o);
    }

    public <T, C extends ContentWrapper<T>> void subscribeCall(
            Object tag,
            Call<C> call,
            Consumer<C> consumer) {

        addDisposable(Flowable
                .fromPublisher(ServiceCreator.<T, C>createWithDefaultLogin(
                        tag,
                        Flowable.create(new FlowableOnSubscribe<Result<C>>() {
                            @Override
                            public void subscribe(FlowableEmitter<Result<C>> emitter) throws Exception {
                                try {
                                    // Retrofit runs a Call only once, so each subscription,
                                    // including a resubscription by the auto-login retry, executes
                                    // a fresh clone.
                                    Response<C> response = executeClone(call, emitter);
                                    emitter.onNext(Result.<C>response(response));
                                } catch (Exception e) {
                                    // Failures are emitted as a Result item, not via onError, so
                                    // the interceptor in the downstream flatMap handles them with
                                    // successful responses.
                                    emitter.onNext(Result.<C>error(e));
                                }
                            }
                        }, BackpressureStrategy.LATEST)
                ))
                .subscribe(consumer, this));
    }

    /**
     * Executes a fresh clone of the call. The clone is kept for cancelAll() and is cancelled when
     * the emitter's subscription is disposed.
     */
    private <R> Response<R> executeClone(Call<R> call, FlowableEmitter<?> emitter) throws IOException {
        final Call<R> executing = call.clone();
        calls.add(executing);
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                executing.cancel();
            }
        });
        return executing.execute();
    }

    /**
     * Same as subscribeCall, but for bodies that are not already a ContentWrapper; the wrapped
     * creator produces the ContentWrapper.
     */
    public <T> void subscribeWrappedCall(Object tag, Call<T> call, Consumer<ContentWrapper<T>> consumer) {
        addDisposable(Flowable.<ContentWrapper<T>>fromPublisher(ServiceCreator.<T>createWrappedWithDefaultLogin(
                tag,
                Flowable.create(new FlowableOnSubscribe<Result<T>>() {
                    @Override
                    public void subscribe(FlowableEmitter<Result<T>> emitter) throws Exception {
                        try {
                            Response<T> response = executeClone(call, emitter);
                            emitter.onNext(Result.<T>response(response));
                        } catch (Exception e) {
                            emitter.onNext(Result.<T>error(e));
                        }
                    }
                }, BackpressureStrategy.LATEST)
        ))
                .subscribe(consumer, this));
    }

    /**
     * Turn the {@link Publisher} into the {@link Flowable}
     *
     * @param tag       Api tag
     * @param publisher which conversion to {@link Flowable}
     * @param consumer  The consumer to receive the data
     * @param <T>       The original {@link Class<T>}
     * @param <C>       {@link ContentWrapper} which has wrapped the {@link Class<T>}
     */
    public <T, C extends ContentWrapper<T>> void subscribePublisher(
            Object tag,
            Publisher<Result<C>> publisher,
            Consumer<C> consumer) {

        // The subscription starts at once; its Disposable is kept so cancelAll() can stop it.
        addDisposable(ServiceCreator
                .<T, C>createWithDefaultLogin(tag, publisher)
                .subscribe(consumer, this));
    }

    /**
     * Turn the wrapped {@link Publisher} into {@link Flowable}
     *
     * @param tag       Api tag
     * @param publisher which will be subscribe
     * @param consumer  The consumer to receive the data
     * @param <T>       The original {@link Class<T>}
     */
    public <T> void subscribeWrappedPublisher(Object tag, Publisher<Result<T>> publisher, Consumer<ContentWrapper<T>> consumer) {
        addDisposable(ServiceCreator.<T>createWrappedWithDefaultLogin(tag, publisher).subscribe(consumer, this));
    }

    /**
     * An ApiError reports its own tag and message; any other throwable, including null, reports a
     * generic network error with no tag and is logged.
     */
    public void handleError(Throwable e) {
        if (e != null && e instanceof ApiError) {
            ApiError err = (ApiError) e;
            failureCallback.onApiFailed(err.getTag(), err.getMessage(), null);
        } else {
            // Null when a Fragment is not attached, so the plain-text fallback is used.
            if (resolveContext() != null) {
                failureCallback.onApiFailed(
                        null
                        , resolveContext().getString(R.string.drNetwork_error_networkError_fmt, resolveContext().getString(R.string.drNetwork_error_networkError_fmt_dataParseError))
                        , null);
            } else {
                failureCallback.onApiFailed(
                        null
                        , "network error"
                        , null);
            }

            Log.errorWithThrowable("API", "network error", e);
        }
    }

    public RetrofitAdapter(Object context, @NonNull OnApiFailed onApiFailed) {
        // Rejects anything but a Context, Fragment or View before it is stored.
        checkContext(context);
        this.context = context;
        this.failureCallback = onApiFailed;
    }

    /**
     * Keeps this {@link Disposable} so that {@link #cancelAll()} disposes it.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Skips disposed entries and does not clear the sets, so the adapter can keep subscribing
     * afterwards.
     */
    public void cancelAll() {
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        for (Call<?> call : calls) {
            if (call != null && call.isExecuted() && !call.isCanceled()) {
                call.cancel();
            }
        }
    }

    // Android context of the given Context, Fragment or View
    private Context resolveContext() {
        if (context instanceof Context) {
            return (Context) context;
        } else if (context instanceof Fragment) {
            // Fragment.getContext() returns null while the fragment is detached.
            return ((Fragment) context).getContext();
        } else if (context instanceof View) {
            return ((View) context).getContext();
        }

        // Reached only for a context of another type, which the constructor rejects.
        return null;
    }

    private void checkContext(Object context) {
        if (!(context instanceof Context)
                && !(context instanceof Fragment)
                && !(context instanceof View)) {
            throw new IllegalArgumentException("parameter 'context' must be a Context, Fragment or View.");
        }
    }

}

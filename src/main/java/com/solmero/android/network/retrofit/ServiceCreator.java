/*
 * Builds the RxJava chains for API calls: a Retrofit result publisher is subscribed on the io
 * scheduler, its items are observed on the Android main thread, and each item is flat-mapped
 * through an interceptor created for the call's tag. When a login publisher is given and a user
 * token is stored, a session-expired ApiError makes the chain run that login publisher and then
 * subscribe to the source again. The login publisher comes from one static factory that all calls
 * share; the getter installs a token-login default the first time it finds none.
 */
package com.solmero.android.network.retrofit;

import android.text.TextUtils;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

/**
 * Wraps API publishers with scheduling, response interception and token auto-login.
 * When no {@link AutoLoginServiceFactory} has been set, a default one that logs in with the stored token is used.
 */
public class ServiceCreator {

    /**
     * Supplies the publisher run when a session has expired; only the fact that it emits an item
     * matters, not the item's value.
     */
    public interface AutoLoginServiceFactory {

        Publisher<?> createLoginPublisher();

    }

    private static AutoLoginServiceFactory autoLoginServiceFactory;

    /**
     * Because subscribeOn comes before observeOn, the source publisher runs on an io thread, while
     * the interceptor and every later step run on the main thread.
     */
    public static <T, C extends ContentWrapper<T>> Flowable<C> createFlowable(
            Object tag,
            Publisher<Result<C>> publisher,
            Publisher<?> loginPublisher) {

        return applyAutoLogin(
                loginPublisher,
                Flowable.fromPublisher(publisher)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ApiInterceptor.create(tag))
        );
    }

    /**
     * Same chain as createFlowable, but it uses ApiInterceptorV3 and yields the plain
     * ContentWrapper<T>.
     */
    public static <T> Flowable<ContentWrapper<T>> createWrappedFlowable(Object tag, Publisher<Result<T>> publisher,
                                                                        Publisher<?> autoLoginPublisher) {
        return applyAutoLogin(autoLoginPublisher,
                Flowable.fromPublisher(publisher)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ApiInterceptorV3.<T>create(tag)));
    }

    /**
     * The login publisher, user state and token are checked once, when the chain is built; if any
     * check fails, the chain gets no retry at all.
     */
    private static <T> Flowable<T> applyAutoLogin(final Publisher<?> loginPublisher, Flowable<T> tFlowable) {
        if (loginPublisher != null && UserStatus.isReady() && !TextUtils.isEmpty(UserStatus.getToken())) {
            // On an expired session, log in again and retry; other errors are passed on
            tFlowable = tFlowable.retryWhen(new Function<Flowable<? extends Throwable>, Publisher<?>>() {
                @Override
                public Publisher<?> apply(Flowable<? extends Throwable> throwableFlowable) throws Exception {
                    return throwableFlowable.flatMap(new Function<Throwable, Publisher<?>>() {
                        @Override
                        public Publisher<?> apply(Throwable throwable) throws Exception {
                            // Only a SessionExpired ApiError leads to a login; every item the
                            // login emits resubscribes the upstream, and a login error ends the
                            // chain with that error.
                            if (throwable != null
                                    && throwable instanceof ApiError
                                    && ((ApiError) throwable).getErrorType() == ApiError.ErrorType.SessionExpired) {
                                return Flowable.fromPublisher(loginPublisher)
                                        .flatMap(new Function<Object, Flowable<byte[]>>() {
                                            @Override
                                            public Flowable<byte[]> apply(Object o) throws Exception {
                                                // The value is an empty placeholder; retryWhen reads
                                                // only the signal, not its content.
                                                return Flowable.just(new byte[0]);
                                            }
                                        });
                            }

                            // Any other error ends the chain; a null throwable is replaced because
                            // Flowable.error rejects null.
                            return Flowable.error(throwable == null ? new NullPointerException() : throwable);
                        }
                    });
                }
            });
        }

        // If the subscriber falls behind, only the newest item is kept.
        return tFlowable.onBackpressureLatest();
    }

    public static <T, C extends ContentWrapper<T>> Flowable<C> createWithDefaultLogin(
            Object tag,
            Publisher<Result<C>> publisher) {

        if (getAutoLoginServiceFactory() == null) {
            throw new IllegalStateException("First setup the LoginServiceFactory");
        }

        // Each chain gets its own login publisher from the factory.
        return createFlowable(tag, publisher, autoLoginServiceFactory.createLoginPublisher());
    }

    public static <T> Flowable<ContentWrapper<T>> createWrappedWithDefaultLogin(Object tag, Publisher<Result<T>> publisher) {
        if (getAutoLoginServiceFactory() == null) {
            throw new IllegalStateException("First setup the LoginServiceFactory");
        }

        return createWrappedFlowable(tag, publisher, autoLoginServiceFactory.createLoginPublisher());
    }

    /**
     * Unless a factory has been set earlier, the first call installs the default token-login
     * factory, and later calls return that same instance.
     */
    public static AutoLoginServiceFactory getAutoLoginServiceFactory() {
        if (autoLoginServiceFactory == null) {
            autoLoginServiceFactory = new AutoLoginServiceFactory() {
                @Override
                public Publisher<?> createLoginPublisher() {
                    Log.error("API", "token login ...");
                    // The token and account id stay empty strings when the user is not ready or
                    // the values are missing, and they are sent that way.
                    String accessToken = "";
                    String username = "";
                    if (UserStatus.isReady()) {
                        if (!TextUtils.isEmpty(UserStatus.getToken())) {
                            accessToken = UserStatus.getToken();
                        }

                        if (UserStatus.getUser() != null && !TextUtils.isEmpty(UserStatus.getUser().getAid())) {
                            username = UserStatus.getUser().getAid();
                        }
                    }

                    // A new TokenLogin service is created from the shared Retrofit instance on
                    // every login.
                    TokenLogin tokenLogin = NetworkFactory.getRetrofit().create(TokenLogin.class);
                    return tokenLogin
                            .tokenLogin(accessToken, username, ContextUtils.getDeviceToken(), ContextUtils.getMessageChannel())
                            .flatMap(ApiInterceptor.create("TokenLogin"))
                            .flatMap(new Function<ContentWrapper<EmptyEntity>, Publisher<byte[]>>() {
                                @Override
                                public Publisher<byte[]> apply(ContentWrapper<EmptyEntity> wrapper) throws Exception {
                                    return Flowable.just(new byte[0]);
                                }
                            });
                }
            };
        }

        return autoLoginServiceFactory;
    }

    /**
     * Chains that are already built keep the login publisher they got; only chains built after
     * this call use the new factory.
     */
    public static void setAutoLoginServiceFactory(AutoLoginServiceFactory autoLoginServiceFactory) {
        ServiceCreator.autoLoginServiceFactory = autoLoginServiceFactory;
    }

}

/*
 * Implements the payment interface by turning each prepay or confirm request into an AppPayRequest
 * call on the application's shared Retrofit instance, creating the proxy anew on every call. The
 * raw Flowable goes with the tag to ServiceCreator. Its ContentWrapper output is then unwrapped,
 * so callers receive only the Prepay or PayConfirm content.
 */
package com.welronix.bpo.service;

import android.app.Activity;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.payments.IPayService;
import com.solmero.android.payments.net.content.PayConfirm;
import com.solmero.android.payments.net.content.Prepay;
import com.welronix.bpo.DRApplication;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Map;

import org.reactivestreams.Publisher;

public class AppPayService implements IPayService {

  @Override
  public Flowable<Prepay> requestPrepay(String tag, String url, Map<String, String> params) {
    return ServiceCreator.createWrappedWithDefaultLogin(tag,
        DRApplication.getRetrofit().create(AppPayRequest.class).prepay(url, params)
    ).flatMap(new Function<ContentWrapper<Prepay>, Publisher<Prepay>>() {
      @Override
      public Publisher<Prepay> apply(ContentWrapper<Prepay> result) {
        // RxJava 2 does not accept null items, so the wrapped content must be non-null here or the
        // stream ends with an error instead of emitting.
        return Flowable.just(result.getContent());
      }
    });
  }

  @Override
  public Flowable<PayConfirm> requestPayConfirm(String tag, String url, Map<String, String> params) {
    return ServiceCreator.createWrappedWithDefaultLogin(tag,
        DRApplication.getRetrofit().create(AppPayRequest.class).payConfirm(url, params)
    ).flatMap(new Function<ContentWrapper<PayConfirm>, Publisher<PayConfirm>>() {
      @Override
      public Publisher<PayConfirm> apply(ContentWrapper<PayConfirm> result) {
        return Flowable.just(result.getContent());
      }
    });
  }

  @Override public void bankBindFail(Activity activity) {

  }
}

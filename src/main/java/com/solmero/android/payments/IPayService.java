package com.solmero.android.payments;

import android.app.Activity;

import com.solmero.android.payments.net.content.PayConfirm;
import com.solmero.android.payments.net.content.Prepay;

import io.reactivex.Flowable;

import java.util.Map;

/**
 * What the host app provides to the payments library: the prepay and confirm requests go to the
 * host's own server, and the host decides what to do when a card cannot be bound.
 */
public interface IPayService {

  /**
   * Posts params as a form to url. Emits the prepay content; failures are ApiErrors with tag.
   */
  Flowable<Prepay> requestPrepay(String tag, String url, Map<String, String> params);

  /**
   * Posts params as a form to url. Emits the confirm content; failures are ApiErrors with tag.
   */
  Flowable<PayConfirm> requestPayConfirm(String tag, String url, Map<String, String> params);

  void bankBindFail(Activity activity);
}

package com.solmero.android.payments;

import android.app.Activity;
import android.content.Context;

import com.solmero.android.payments.net.content.PayConfirm;
import com.solmero.android.payments.net.content.Prepay;

import io.reactivex.Flowable;

import java.util.Map;

/**
 * Entry point of the payments library to the host app's pay service. The host hands its
 * IPayService over once at start with setPayService; every screen of the library then reaches it
 * through getInstance.
 */
public class PayService implements IPayService {

  private static PayService instance;

  private static IPayService payService;

  private PayService() {
  }

  public static void setPayService(IPayService service) {
    payService = service;
  }

  public static synchronized PayService getInstance(Context context) {
    if (instance == null) {
      instance = new PayService();
    }
    return instance;
  }

  private IPayService service() {
    if (payService == null) {
      throw new IllegalStateException("No IPayService set: call PayService.setPayService first");
    }
    return payService;
  }

  @Override
  public Flowable<Prepay> requestPrepay(String tag, String url, Map<String, String> params) {
    return service().requestPrepay(tag, url, params);
  }

  @Override
  public Flowable<PayConfirm> requestPayConfirm(String tag, String url, Map<String, String> params) {
    return service().requestPayConfirm(tag, url, params);
  }

  @Override
  public void bankBindFail(Activity activity) {
    service().bankBindFail(activity);
  }
}

/*
 * Home page that links to loan products, credit cards, tag-filtered product lists and the three
 * big-loan steps, and lists up to three credit cards fetched at startup. Web targets open through
 * DRWebControllerActivity, with URLs built on Constants.userId for the Demo URL type and on
 * Constants.userName otherwise. Credit card pages and big-loan steps first require
 * UserStatus.isReady() and start login if it is false. Otherwise they copy the user token into an
 * auth-jwt cookie through syncCookies before opening the page. Product lists, the new-comer home
 * and loan products open without that check.
 */
package com.welronix.bpo.ui.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.user.UserStatus;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.service.platform.CreditCardEntity;
import com.welronix.bpo.service.platform.PlatformService;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

public class HomeIndexFragment extends BaseFragment implements View.OnClickListener {
  @Res LinearLayout mianzx;
  @Res LinearLayout lowFree;
  @Res LinearLayout zhima;
  @Res RelativeLayout bigLoanLayout;
  @Res LinearLayout bigLoanStep0, bigLoanStep1, bigLoanStep2;
  @Res RelativeLayout smallLoanLayout;
  @Res TextView bigLoanTitle;
  @Res TextView bigLoanMore;
  @Res TextView creditCardTitle;
  @Res TextView creditCardMore;
  @Res TextView smallLoanTitle;
  @Res TextView smallLoanMore;
  @Res LinearLayout creditcardListView;

  @Override protected int getContentViewResId() {
    return R.layout.fragment_home_index;
  }

  /**
   * Clickable views route to onClick. The three category views carry label strings as tags, which
   * onClick appends to the products URL.
   */
  @Override protected void init(Bundle savedInstanceState) {
    bigLoanTitle.setOnClickListener(this);
    bigLoanMore.setOnClickListener(this);
    bigLoanLayout.setOnClickListener(this);
    creditCardTitle.setOnClickListener(this);
    creditCardMore.setOnClickListener(this);
    smallLoanLayout.setOnClickListener(this);
    smallLoanTitle.setOnClickListener(this);
    smallLoanMore.setOnClickListener(this);
    bigLoanStep0.setOnClickListener(this);
    bigLoanStep1.setOnClickListener(this);
    bigLoanStep2.setOnClickListener(this);
    mianzx.setOnClickListener(this);
    mianzx.setTag("热门借款");
    lowFree.setOnClickListener(this);
    lowFree.setTag("普惠借款");
    zhima.setOnClickListener(this);
    zhima.setTag("芝麻信用");

    // Cards are requested once per init and appended to creditcardListView.
    loadCreditCards();
  }

  /**
   * Dispatch compares view identity against the bound fields.
   */
  @Override @Instrumented public void onClick(View view) {
    VdsAgent.onClick(this, view);
    if (view == smallLoanLayout) {
      MainActivity activity = (MainActivity) getActivity();
      activity.showNewComerHome();
    } else if (view == bigLoanMore || view == bigLoanLayout) {
      ((MainActivity) getActivity()).showLoanProducts();
    } else if (view == creditCardTitle || view == creditCardMore) {
      openCreditCardPage();
    } else if (view == smallLoanTitle || view == smallLoanMore) {
      // The product list opens without a login check or cookie sync.
      String url;
      if (URLChooser.getUrlType() == URLChooser.BaseURLType.Demo) {
        url = Constants.userId + "#/products";
      } else {
        url = Constants.userName + "#/products";
      }
      DRWebControllerActivity.openLink(getContext(), url, "");
    } else if (view == bigLoanStep0 || view == bigLoanStep1 || view == bigLoanStep2) {
      openLargeLoanStep(view);
    } else if (view == mianzx || view == lowFree || view == zhima) {
      // For example, tapping zhima opens the base plus "#/products?tag=" followed by zhima's tag,
      // appended as it is.
      String url;
      if (URLChooser.getUrlType() == URLChooser.BaseURLType.Demo) {
        url = Constants.userId + "#/products?tag=";
      } else {
        url = Constants.userName + "#/products?tag=";
      }
      if (view == mianzx) {
        url = url + mianzx.getTag();
      } else if (view == lowFree) {
        url = url + lowFree.getTag();
      } else if (view == zhima) {
        url = url + zhima.getTag();
      }
      DRWebControllerActivity.openLink(getContext(), url, "");
    }
  }

  /**
   * Logged-out users are sent to login and no page opens. Otherwise the auth cookie is set for the
   * demo or production API domain and the credit card navigation page opens.
   */
  private void openCreditCardPage() {
    if (!UserStatus.isReady()) {
      DRAccountUtils.startLogin(getActivity());
    } else {
      boolean isDemo = URLChooser.getUrlType() == URLChooser.BaseURLType.Demo;
      String baseUrl;
      String baseUrlWithoutFlavor;
      if (isDemo) {
        baseUrl = Constants.userId;
        baseUrlWithoutFlavor = "https://api-demo.loanplatform.example";
      } else {
        baseUrl = Constants.userName;
        baseUrlWithoutFlavor = "https://api.loanplatform.example";
      }
      String url;
      // Constants.deviceId is appended directly after '?' as the query string.
      url = baseUrl + "#/credit-card/navigation?" + Constants.deviceId;
      // On API 21+ the cookie is written in an asynchronous callback, so openLink may run before
      // it is set.
      syncCookies(getContext(), baseUrlWithoutFlavor, UserStatus.getToken());
      DRWebControllerActivity.openLink(getContext(), url, "");
    }
  }

  /**
   * Same login and cookie flow as openCreditCardPage, with a step index chosen by view:
   * bigLoanStep0 gives 0, bigLoanStep1 gives 1, and any other view gives 2. Then "&" and
   * Constants.phoneNumber are appended.
   */
  private void openLargeLoanStep(View view) {
    if (!UserStatus.isReady()) {
      DRAccountUtils.startLogin(getActivity());
    } else {
      boolean isDemo = URLChooser.getUrlType() == URLChooser.BaseURLType.Demo;
      String baseUrl;
      String baseUrlWithoutFlavor;
      if (isDemo) {
        baseUrl = Constants.userId + "#/large?step=";
        baseUrlWithoutFlavor = "https://api-demo.loanplatform.example";
      } else {
        baseUrl = Constants.userName + "#/large?step=";
        baseUrlWithoutFlavor = "https://api.loanplatform.example";
      }
      String url;
      if (view == bigLoanStep0) {
        url = baseUrl + "0";
      } else if (view == bigLoanStep1) {
        url = baseUrl + "1";
      } else {
        url = baseUrl + "2";
      }
      url = url + "&" + Constants.phoneNumber;
      syncCookies(getContext(), baseUrlWithoutFlavor, UserStatus.getToken());
      DRWebControllerActivity.openLink(getContext(), url, "");
    }
  }

  private void loadCreditCards() {
    PlatformService service = retrofit.create(PlatformService.class);
    // Requests the card list with the fixed channel code and position "HOME"; the response goes to
    // handleCardList.
    addRequestV3("get-creditCardList", service.getCreditCardList("m_bolrdsjand01_ccd", "HOME"),
        new Consumer<ContentWrapper<CreditCardEntity>>() {
          @Override
          public void accept(@NonNull
              ContentWrapper<CreditCardEntity> creditCardEntityContentWrapper) throws Exception {
            handleCardList(creditCardEntityContentWrapper);
          }

          public void handleCardList(
              @NonNull ContentWrapper<CreditCardEntity> creditCardList)
              throws Exception {
            // Null content or a null list adds nothing. Otherwise at most the first three entries
            // are used and null ones are skipped: with five cards, items 0 to 2 are added; with
            // two cards, both are.
            if (creditCardList.getContent() == null) {
              return;
            }
            List<CreditCardEntity.Data> data = creditCardList.getContent().getData();
            if (data == null) {
              return;
            }
            int num = 3;
            if (data.size() < 3) {
              num = data.size();
            }
            for (int i = 0; i < num; i++) {
              CreditCardEntity.Data item = data.get(i);
              if (item != null) {
                addCreditCardItem(item);
              }
            }
          }
        });
  }

  private void addCreditCardItem(final CreditCardEntity.Data data) {
    // Inflated with no parent and attached by addView at the end, so each call adds one row.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.creditcard_item, null);
    ImageView imageView = (ImageView) view.findViewById(R.id.creditCardImg);
    ImageLoader.loadImage(data.getCreditCard().getImageUrl(), imageView);
    TextView title = (TextView) view.findViewById(R.id.creditCardTitle);
    title.setText(data.getCardName());

    TextView content1 = (TextView) view.findViewById(R.id.creditCardContent1);
    TextView content2 = (TextView) view.findViewById(R.id.creditCardContent2);
    TextView content3 = (TextView) view.findViewById(R.id.creditCardContent3);
    // Up to three privilege titles fill the three text views in order. With one privilege only
    // content1 is set, and the other two keep their layout text.
    int size = 3;
    if (data.getExclusivePriviledges().size() < 3) {
      size = data.getExclusivePriviledges().size();
    }
    for (int i = 0; i < size; i++) {
      if (i == 0) {
        content1.setText(data.getExclusivePriviledges().get(0).getTitle());
      } else if (i == 1) {
        content2.setText(data.getExclusivePriviledges().get(1).getTitle());
      } else if (i == 2) {
        content3.setText(data.getExclusivePriviledges().get(2).getTitle());
      }
    }
    // Login state is checked at tap time, not when the row was built. The detail URL carries the
    // card id followed by Constants.deviceId.
    view.setOnClickListener(new View.OnClickListener() {
      @Override @Instrumented public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (!UserStatus.isReady()) {
          DRAccountUtils.startLogin(getActivity());
        } else {
          boolean isDemo = URLChooser.getUrlType() == URLChooser.BaseURLType.Demo;
          String baseUrl;
          String baseUrlWithoutFlavor;
          if (isDemo) {
            baseUrl = Constants.userId;
            baseUrlWithoutFlavor = "https://api-demo.loanplatform.example";
          } else {
            baseUrl = Constants.userName;
            baseUrlWithoutFlavor = "https://api.loanplatform.example";
          }
          syncCookies(getContext(), baseUrlWithoutFlavor, UserStatus.getToken());

          String dtlUrl = baseUrl + "#/credit-card/detail?cardId=" + data.getCreditCard().getId();
          dtlUrl = dtlUrl + "&" + Constants.deviceId;
          DRWebControllerActivity.openLink(getContext(), dtlUrl, "");
        }
      }
    });
    creditcardListView.addView(view);
  }

  /**
   * Enables cookies, removes session cookies, then stores "auth-jwt=" plus the token for the given
   * domain. Any exception is logged and swallowed, so callers still open their page.
   */
  private void syncCookies(Context context, final String domain, final String token) {
    try {
      // createInstance comes before CookieSyncManager.getInstance below, which needs an existing
      // instance.
      CookieSyncManager.createInstance(context);
      final CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.acceptCookie();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The auth-jwt cookie is set only once the removal has completed.
        cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
          @Override public void onReceiveValue(Boolean removed) {
            cookieManager.setCookie(domain, "auth-jwt=" + token);
            cookieManager.flush();
          }
        });
      } else {
        // Before API 21 the removal and the set are synchronous, in this order.
        cookieManager.removeSessionCookie(); //移除旧cookie
        cookieManager.setCookie(domain, "auth-jwt=" + token);
      }
      // Sync runs on both paths; on API 21+ it can run before the callback has set the cookie.
      CookieSyncManager.getInstance().sync();
    } catch (Exception e) {
      Log.e("webView.failed", e.toString());
    }
  }
}

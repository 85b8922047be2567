/*
 * Declares the route methods that Router turns into a dynamic proxy. On each method, @RouterUri
 * gives the base URI. Each @RouterParam parameter is added, in declaration order, both as a query
 * parameter and as a string intent extra under the annotation's name. Overloads share one URI and
 * differ only in the parameters appended. A method with @RouterCall (here only fastLogout) is
 * routed to a reflective static call on the resolved activity class instead of starting that
 * activity. In that case the String result is whatever that call returns, and an activity launch
 * returns null.
 */
package com.solmero.android.router;

import android.content.Context;

import com.solmero.android.router.annotation.RouterCall;
import com.solmero.android.router.annotation.RouterParam;
import com.solmero.android.router.annotation.RouterUri;

public interface IRouterUri {
  /**
   * A route without parameters yields the bare URI with no query string and starts the matching
   * activity.
   */
  @RouterUri(routerUri = "drm-sdk://settings.drm/accountProtection")
  String accountProtectionRequest();

  @RouterUri(routerUri = "drm-sdk://settings.drm/bankcardmanager")
  String bankCardManagerRequest();

  @RouterUri(routerUri = "drm-sdk://settings.drm/bindcall")
  String bindCallRequest();

  // 登录
  @RouterUri(routerUri = "drm-sdk://fastlogin.drm/login")
  String fastLogin();

  // 退出
  @RouterCall
  @RouterUri(routerUri = "drm-sdk://fastlogin.drm/logout")
  String fastLogout(@RouterParam("context") Context context);

  @RouterUri(routerUri = "drm-sdk://feedback.drm/feedback")
  String feedbackRequest();

  @RouterUri(routerUri = "drm-sdk://feedback.drm/feedback")
  String feedbackRequest(@RouterParam("imagePath") String imagePath);

  @RouterUri(routerUri = "drm-sdk://settings.drm/bindcall/modify")
  String modifyCallRequest();

  @RouterUri(routerUri = "drm-sdk://settings.drm/passwordmanager")
  String passwordManagerRequest();

  @RouterUri(routerUri = "drm-sdk://qrcode.drm/code")
  String qrCodeRequest(@RouterParam("qrcode") String qrcode,
      @RouterParam("showIcon") boolean showIcon);

  @RouterUri(routerUri = "drm-sdk://qrcode.drm/decode")
  String qrDecodeRequest();

  /**
   * The realname routes differ from the display route only by their last path segment, so each
   * resolves to its own target activity.
   */
  @RouterUri(routerUri = "drm-sdk://settings.drm/realname/authentication")
  String realnameAuthenticationRequest();

  @RouterUri(routerUri = "drm-sdk://settings.drm/realname/display")
  String realnameDisplayRequest();

  // 充值
  @RouterUri(routerUri = "drm-sdk://pay.drm/recharge")
  String rechargeRequest();

  /**
   * 借呗充值接口
   *
   * @param amount 充值金额
   * @param isOverdue 是否逾期标
   * @param deductInterests 抵扣利息额度
   * @param cashBonuses 抵扣奖励金额度
   * @param loanId loanId
   */
  @RouterUri(routerUri = "drm-sdk://pay.drm/lb/pay")
  String rechargeRequest(@RouterParam("amount") double amount,
      @RouterParam("isOverdue") boolean isOverdue,
      @RouterParam("deductInterests") double deductInterests,
      @RouterParam("cashBonuses") double cashBonuses, @RouterParam("loanId") long loanId);

  /**
   * 借呗充值接口
   *
   * @param amount 充值金额
   * @param deductInterests 抵扣利息额度
   * @param cashBonuses 抵扣奖励金额度
   * @param loanId loanId
   * @param fundPurpose 资金用途
   */
  @RouterUri(routerUri = "drm-sdk://pay.drm/lb/pay")
  String rechargeRequest(@RouterParam("amount") double amount,
      @RouterParam("deductInterests") double deductInterests,
      @RouterParam("cashBonuses") double cashBonuses, @RouterParam("loanId") long loanId,
      @RouterParam("fundPurpose") String fundPurpose);

  /**
   * 充值接口
   *
   * @param isPay 是否是充值，false：提现
   * @param amount 充值金额
   * @param channel 渠道
   */
  @RouterUri(routerUri = "drm-sdk://pay.drm/recharge")
  String rechargeRequest(@RouterParam("isPay") boolean isPay, @RouterParam("amount") double amount,
      @RouterParam("channel") String channel);

  /**
   * This uses the same URI as shareRequest but adds channel and type after iconUrl, giving six
   * query parameters in this order.
   */
  @RouterUri(routerUri = "drm-sdk://share.drm/share")
  String shareCustomRequest(@RouterParam("title") String title,
      @RouterParam("description") String description, @RouterParam("link") String link,
      @RouterParam("iconUrl") String iconUrl, @RouterParam("channel") String channel,
      @RouterParam("type") String type);

  /**
   * With only four parameters, the target receives no channel or type extras and must handle their
   * absence itself.
   */
  @RouterUri(routerUri = "drm-sdk://share.drm/share")
  String shareRequest(@RouterParam("title") String title,
      @RouterParam("description") String description, @RouterParam("link") String link,
      @RouterParam("iconUrl") String iconUrl);

  /**
   * 显示主版启动界面
   */
  @RouterUri(routerUri = "drm-sdk://splash.drm")
  String splashRequest();

  /**
   * 显示主版启动界面
   *
   * @param startDuration 启动页显示时间
   */
  @RouterUri(routerUri = "drm-sdk://splash.drm")
  String splashRequest(@RouterParam("startDuration") int startDuration);

  @RouterUri(routerUri = "drm-sdk://settings.drm/tradepasswordmanager")
  String tradePasswordManagerRequest();

  // 提现
  @RouterUri(routerUri = "drm-sdk://pay.drm/withdraw")
  String withdrawRequest();
}

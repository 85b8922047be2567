/*
 * Starts a WeChat authorization request. login lazily creates and registers the IWXAPI with the
 * configured app id. If WeChat is not installed it shows a toast and returns. Otherwise it sends a
 * SendAuth request with scope snsapi_userinfo and state weixinLogin. loginCallback is stored but
 * never invoked here, so this class produces no ThirdPartyInfo itself.
 */
package com.solmero.android.account.login.internal;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.common.utils.Log;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.widgets.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinLoginHelper {
    private ThirdPartyLogin loginCallback;
    private BaseActivity activity;
    private IWXAPI api;

    public WeixinLoginHelper(BaseActivity activity, ThirdPartyLogin loginCallback) {
        this.activity = activity;
        this.loginCallback = loginCallback;
    }

    public void login() {
        // Created and registered once per helper; later login calls reuse the same api.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, Account.Login.getInstance().getWeixinAppId(),
                    true);

            api.registerApp(Account.Login.getInstance().getWeixinAppId());
        }

        // The install check runs on every call, before any request is built.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showResource(activity, R.string.drlogin_thirdPartLoginWeixinNotInstall);
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "weixinLogin";
        api.sendReq(req);

        Log.info("dev", "test: wx login");
    }

}

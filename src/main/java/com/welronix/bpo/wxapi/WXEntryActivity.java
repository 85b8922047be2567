package com.welronix.bpo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.account.Account;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.common.OttoBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers the app's sign-in request (WeixinLoginHelper) here, at the place its SDK names:
 * {@code <package>.wxapi.WXEntryActivity}. An approved sign-in is posted as a ThirdPartyInfo with
 * the WeChat code, for the login screen to sign in with.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Account.Login.getInstance().getWeixinAppId(), false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && "weixinLogin".equals(((SendAuth.Resp) resp).state)) {
            OttoBus.post(new ThirdPartyInfo().source("WEIXIN").code(((SendAuth.Resp) resp).code)
                    .requestSource(Account.Login.getInstance().getAccessToken()));
        }
        finish();
    }
}

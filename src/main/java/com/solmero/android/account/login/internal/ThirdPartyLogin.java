/*
 * Callback through which the QQ and Weibo helpers hand collected ThirdPartyInfo onward.
 */
package com.solmero.android.account.login.internal;

import com.solmero.android.account.login.ThirdPartyInfo;

public interface ThirdPartyLogin {
    void onThirdPartyInfo(ThirdPartyInfo info);
}

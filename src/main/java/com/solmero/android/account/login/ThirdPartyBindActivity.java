/*
 * Reuses the registration screen with a bind layout for an account arriving from third-party
 * sign-in. When started with the idThirdpartyLogin flag, it stores the intent's ThirdPartyInfo in
 * the static ThirdPartyLoginHolder. Its bind button opens LoginActivity with the same flag and
 * info, then closes itself.
 */
package com.solmero.android.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.solmero.android.account.R;
import com.solmero.android.account.register.RegisterActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ThirdPartyBindActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 更新三方登录返回的信息
        if (getIntent().getBooleanExtra("idThirdpartyLogin", false)) {
            // If the intent has no thirdpartyInfo extra, this stores null, and
            // ThirdPartyLoginHolder.hasInfo then reports false.
            ThirdPartyLoginHolder.hold((ThirdPartyInfo) getIntent().getSerializableExtra("thirdpartyInfo"));
        }
        findViewById(R.id.btnBindAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the click to the GrowingIO analytics SDK before handling it.
                VdsAgent.onClick(this, view);
                ThirdPartyInfo info = (ThirdPartyInfo) getIntent().getSerializableExtra("thirdpartyInfo");
                Intent intent = new Intent(ThirdPartyBindActivity.this, LoginActivity.class);
                intent.putExtra("idThirdpartyLogin", true);
                intent.putExtra("thirdpartyInfo", info);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing Back on the login
                // screen does not return here.
                finish();
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Whatever layout id is passed in, including one from the superclass, is ignored in favour
        // of the bind layout.
        super.setContentView(R.layout.drlogin_activity_thirdparty_bind);
    }
}

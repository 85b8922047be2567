/*
 * Shows partner products from the production argument as square logos in the first children of
 * layoutProductions, one product per child. Each logo keeps its product as a tag. A tap opens that
 * product's URL in WebControllerActivity and then reports the click to the backend through
 * PlatformService and to DRAnalytics. Failed reports are dropped.
 */
package com.welronix.bpo.ui.main.thirdpartplatform;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.NetImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.platform.PlatformEntity;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Retrofit;

public class ProductionFragment extends BaseFragment implements View.OnClickListener {

    @Res
    private ViewGroup layoutProductions;
    /**
     * Built when the fragment is constructed, one client per instance, against the loan river
     * host.
     */
    protected Retrofit retrofit = DRApplication.createRetrofit(Constants.HOST.getLoanRiverHost());

    public ProductionFragment() {
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_thirdpart_production;
    }

    @Override
    protected void init(Bundle savedState) {
        // A missing Bundle or key ends in a NullPointerException, and the list must not hold more
        // products than layoutProductions has NetImageView children.
        @SuppressWarnings("unchecked")
        ArrayList<PlatformEntity.PlatformInfo> productions = (ArrayList<PlatformEntity.PlatformInfo>) getArguments().getSerializable("production");
        int size = productions.size();
        // The screen width less 100 dp is split evenly by integer division: on a 1080 px screen
        // where 100 dp is 300 px, three products get 260 px squares. An empty list makes size
        // zero, and the division throws ArithmeticException.
        int childSize = (getResources().getDisplayMetrics().widthPixels - Utils.dpToPx(100.0F)) / size;
        for (int i=0; i<size; i++)
        {
            NetImageView imageView = (NetImageView) layoutProductions.getChildAt(i);
            PlatformEntity.PlatformInfo platformInfo = productions.get(i);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(childSize, childSize));
            imageView.setImageUrl(platformInfo.getLogo());
            // The product is stored under the R.id.layoutProductions key, which onClick reads
            // back.
            imageView.setTag(R.id.layoutProductions, platformInfo);
            imageView.setOnClickListener(this);
        }
    }

    private void recordClick(String appName) {
        HashMap<String, String> request = new HashMap<>();
        request.put("appName", appName);
        request.put("sourceFrom", "SHUO_JIE_ANDROID");
        // The phone number is added only when a user is present.
        if (UserStatus.getUser() != null) {
            request.put("phone", UserStatus.getUser().getPhone());
        }
        // Requests tagged post-click have an empty response handler, and onApiFailed stops their
        // failures from reaching the base class.
        addRequestV3("post-click", retrofit.create(PlatformService.class).postClick(request),
                wrapper -> onPostClickResponse(wrapper));
        // The same map, including the phone when present, is sent to analytics as a click_ads
        // event.
        DRAnalytics.getInstance().trackEvent(getActivity(), "click_ads", request);
    }

    static void onPostClickResponse(ContentWrapper wrapper) throws Exception {
    }

    @Override
    public void onApiFailed(Object tag, String message, ContentWrapper<?> wrapper) {
        if ("post-click".equals(tag)) return;
        super.onApiFailed(tag, message, wrapper);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PlatformEntity.PlatformInfo platformInfo = (PlatformEntity.PlatformInfo) v.getTag(R.id.layoutProductions);
        // The page is opened first, and the click is then reported with the product name as
        // appName.
        WebControllerActivity.launch(getContext(), platformInfo.getUrl(), platformInfo.getName());
        recordClick(platformInfo.getName());
    }
}

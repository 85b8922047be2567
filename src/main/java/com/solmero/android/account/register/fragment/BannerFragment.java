/*
 * Shows one banner image in a pager page and opens its link in a web screen when tapped.
 * newInstance puts the entity in the arguments bundle, onCreate reads it back into the banner
 * field, and onCreateView uses it both to load the image and to handle clicks. The lifecycle and
 * visibility overrides only pass each event on to VdsAgent after the platform call.
 */
package com.solmero.android.account.register.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmero.android.account.R;
import com.solmero.android.account.register.net.entity.BannerEntity;
import com.solmero.android.web.WebControllerActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class BannerFragment extends Fragment {

    /**
     * Passing the entity through arguments, not a constructor, lets the fragment be recreated by
     * the system with the same banner.
     */
    public static BannerFragment newInstance(BannerEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_banner", entity);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold a banner under this key, so the fragment must be built through
        // newInstance. Otherwise getArguments() returns null and this line throws.
        banner = getArguments().getParcelable("extra_banner");
    }

    /**
     * Set in onCreate, which always runs before onCreateView, so the image load and click handler
     * can read it.
     */
    BannerEntity banner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draccount_layout_banner, container, false);
        ImageView bannerImage = (ImageView) view.findViewById(R.id.ivBanner);
        // Glide loads the image asynchronously into the view, tied to this fragment's context.
        Glide.with(getContext()).load(banner.getImage()).into(bannerImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A banner with an empty or null link still shows its image, but a tap does
                // nothing.
                if (!TextUtils.isEmpty(banner.getLink())) {
                    WebControllerActivity.launch(getContext(), banner.getLink(), banner.getName());
                }
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}

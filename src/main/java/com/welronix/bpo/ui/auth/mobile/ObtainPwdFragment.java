/*
 * Switches between carrier instruction pages from a radio group. Each checked id gets one
 * ObtainPwdDetailFragment in the child fragment manager, tagged with the id's string form. A page
 * is created on first selection and found again by tag afterwards. The previous page is hidden
 * rather than removed, so it keeps its state. init checks the first carrier button, which fires
 * the listener and shows the first page.
 */
package com.welronix.bpo.ui.auth.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.solmero.android.common.viewholder.Res;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;

public class ObtainPwdFragment extends BaseFragment {

    @Res
    private RadioGroup rgMobileAuth;

    /**
     * The page now shown; null until the first selection, so no hide is attempted then.
     */
    private Fragment currentFragment;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_auth_obtain_pwd;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rgMobileAuth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                showCarrierFragment(checkedId);
            }
        });
        // The listener is set first, so this check runs showCarrierFragment and fills the frame on
        // entry.
        rgMobileAuth.check(R.id.rbCMCC);
    }

    private void showCarrierFragment(int checkedId) {
        // The tag is the numeric id as text, so the same id always finds the same page.
        String fragmentTag = String.valueOf(checkedId);
        FragmentManager fm = getChildFragmentManager();
        Fragment newFragment = fm.findFragmentByTag(fragmentTag);
        if (newFragment == null) {
            newFragment = createCarrierFragment(checkedId);
        }
        // The page is not retained across configuration changes.
        newFragment.setRetainInstance(false);
        FragmentTransaction ft = fm.beginTransaction();
        // A page is passed to ft.add only while it is not yet attached, so returning to a carrier
        // does not attach it twice.
        if (!newFragment.isAdded()) {
            ft.add(R.id.frameObtainPWD, newFragment, fragmentTag);
        }
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        ft.show(newFragment).commit();
        currentFragment = newFragment;
    }

    /**
     * An unknown id falls to the default case, which builds the same page as the first carrier.
     */
    private Fragment createCarrierFragment(int checkedId) {
        Fragment newFragment = new ObtainPwdDetailFragment();
        Bundle bundle = new Bundle();
        switch (checkedId) {
            case R.id.rbCMCC:
                bundle.putInt("layout_id", R.layout.fragment_auth_cmcc);
                bundle.putInt("link", R.string.authCMCC_2);
                break;
            case R.id.cbChinaUnicom:
                bundle.putInt("layout_id", R.layout.fragment_auth_chinaunicom);
                bundle.putInt("link", R.string.authChinaUnicom_2);
                break;
            case R.id.cbChinaTelecom:
                bundle.putInt("layout_id", R.layout.fragment_auth_chinatelecom);
                bundle.putInt("link", R.string.authChinaTelecom_2);
                break;
            default:
                bundle.putInt("layout_id", R.layout.fragment_auth_cmcc);
                bundle.putInt("link", R.string.authCMCC_2);
                break;
        }
        newFragment.setArguments(bundle);
        return newFragment;
    }
}

/*
 * Shows one carrier's password instructions, built from two arguments: a layout id and the id of a
 * link string formatted with the primary colour's hex value, rendered underlined and clickable.
 */
package com.welronix.bpo.ui.auth.mobile;

import android.os.Bundle;
import android.widget.TextView;

import com.solmero.android.common.utils.ColorUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.text.CustomLinkMovementMethod;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.SpannableUtils;

public class ObtainPwdDetailFragment extends BaseFragment {

    @Res
    private TextView tvMethod2;

    @Override
    protected int getContentViewResId() {
        // getInt returns 0 when the argument is missing, which selects the default layout.
        int layoutId = getArguments().getInt("layout_id", 0);
        if (layoutId == 0) {
            layoutId = R.layout.fragment_auth_cmcc;
        }
        return layoutId;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        int carrierLink = getArguments().getInt("link");
        // The string resource takes the colour hex as its format argument; "link" has no fallback,
        // so it must always be supplied.
        String authLink = getString(carrierLink, ColorUtils.getColorHex(getContext(), R.color.colorPrimary, true));
        tvMethod2.setText(SpannableUtils.toUnderlinedSpannable(authLink));
        // Without this movement method the links in the spannable would not respond to taps.
        tvMethod2.setMovementMethod(CustomLinkMovementMethod.getInstance());
    }
}

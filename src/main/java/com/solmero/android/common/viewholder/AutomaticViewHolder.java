package com.solmero.android.common.viewholder;

import android.view.View;

/**
 * A view holder whose {@link Res} fields are bound from its item view when it is created.
 */
public class AutomaticViewHolder {
    public AutomaticViewHolder(View itemView) {
        AutomaticViewHolderUtil.bind(this, itemView);
    }
}

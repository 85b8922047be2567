package com.solmero.android.network.retrofit;

import android.support.annotation.Nullable;

import com.solmero.android.network.ContentWrapper;

/**
 * Callback that receives the request tag, the failure message and an optional response wrapper.
 */
public interface OnApiFailed {
    void onApiFailed(Object tag, String errorMessage, @Nullable ContentWrapper<?> contentWrapper);
}

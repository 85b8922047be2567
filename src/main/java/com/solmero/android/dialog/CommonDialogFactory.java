/*
 * Builds an ICommonDialog from a context and builder parameters; CommonDialogBuilder.create uses
 * it instead of CommonDialog when one is set.
 */
package com.solmero.android.dialog;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public interface CommonDialogFactory {
	ICommonDialog create(Context context, CommonDialogBuilder.CommonDialogParameter parameter);
}

/*
 * Shared handle for dialogs; getDialog exposes the underlying platform Dialog.
 */
package com.solmero.android.dialog;

import android.app.Dialog;
import android.widget.Button;

public interface ICommonDialog {
	Dialog getDialog();
	Button getButton(int which);
	void dismiss();
	void show();
}

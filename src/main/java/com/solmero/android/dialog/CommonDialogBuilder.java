/*
 * Collects dialog settings in one CommonDialogParameter through chained setters and turns them
 * into an ICommonDialog on create. The same parameter object is passed by reference to whatever is
 * built. create hands it to the static factory when one is set, otherwise to the CommonDialog
 * constructor.
 */
package com.solmero.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

public class CommonDialogBuilder {
	
	private final Context context;
	private final CommonDialogParameter parameter;
	
	/**
	 * Static, so once set it applies to every builder.
	 */
	private static CommonDialogFactory factory;
	
	public CommonDialogBuilder(Context context) {
		this.context = context;
		parameter = new CommonDialogParameter();
	}
	
	public CommonDialogBuilder setTitle(CharSequence title) {
		parameter.title = title;
		return this;
	}
	
	/**
	 * The string is resolved at once through the builder's context.
	 */
	public CommonDialogBuilder setMessageRes(@StringRes int messageId) {
		parameter.message = context.getString(messageId);
		return this;
	}
	
	public CommonDialogBuilder setMessage(CharSequence message) {
		parameter.message = message;
		return this;
	}
	
	public CommonDialogBuilder setCancelable(boolean flag) {
		parameter.cancelable = flag;
		return this;
	}
	
	public CommonDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		parameter.canceledOnTouchOutside = cancel;
		return this;
	}
	
	public CommonDialogBuilder setClickListener(DialogInterface.OnClickListener listener) {
		parameter.clickListener = listener;
		return this;
	}
	
	public CommonDialogBuilder setButton(int which, CharSequence text) {
		parameter.setButtonText(which, text);
		return this;
	}
	
	public CommonDialogBuilder setButtonRes(int which, @StringRes int id) {
		parameter.setButtonText(which, context.getString(id));
		return this;
	}
	
	public CommonDialogBuilder setCustomView(View view) {
		parameter.customView = view;
		return this;
	}
	
	/**
	 * Each call builds a new dialog from the same parameter object.
	 */
	public ICommonDialog create() {
		return factory != null ? factory.create(context, parameter) : new CommonDialog(context, parameter);
	}
	
	public static class CommonDialogParameter {
		
		private int iconRes;
		private CharSequence title;
		private CharSequence message;
		private CharSequence description;
		private String hint;
		/**
		 * Package-private so CommonDialog can loop over it by index; a null entry hides the
		 * matching button.
		 */
		final CharSequence[] buttonTexts = new CharSequence[3];
		private boolean closeButtonVisible, cancelable, canceledOnTouchOutside;
		private DialogInterface.OnClickListener clickListener;
		
		private View customView;

		{
			// Dialogs are cancelable and close on an outside touch unless the builder turns these
			// off. The close button stays hidden, and iconRes 0 means no icon.
			cancelable = canceledOnTouchOutside = true;
		}
		
		// BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2), BUTTON_NEUTRAL (-3) map to indices 0, 1, 2
		public CharSequence getButtonText(int which) {
			return buttonTexts[-1 - which];
		}
		
		/**
		 * which must be one of the three button constants; any other value indexes outside the
		 * array and throws.
		 */
		void setButtonText(int which, CharSequence text) {
			buttonTexts[-1 - which] = text;
		}
		
		public int getIconRes() {
			return iconRes;
		}
		
		public CharSequence getTitle() {
			return title;
		}
		
		public CharSequence getMessage() {
			return message;
		}

		public CharSequence getDescription() {
			return description;
		}
		
		public String getHint(){ return hint; }
		
		public boolean isCloseButtonVisible() {
			return closeButtonVisible;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		public boolean isCanceledOnTouchOutside() {
			return canceledOnTouchOutside;
		}
		
		public DialogInterface.OnClickListener getClickListener() {
			return clickListener;
		}
		
		public View getCustomView() {
			return customView;
		}
	}
}

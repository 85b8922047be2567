/*
 * Builds a styled dialog from a CommonDialogBuilder.CommonDialogParameter. The constructor
 * inflates a fixed layout and binds the annotated views. It then picks a vertical or horizontal
 * button bar and shows or hides the title, texts, icon, edit field and each button according to
 * which parameter values are set. Button taps go through ButtonBarHolder, which turns the tapped
 * view into a DialogInterface button constant and passes it to the click listener; the default
 * listener simply dismisses. Static show helpers wrap the builder for one- or two-button message
 * dialogs and parse plain String messages as HTML.
 */
package com.solmero.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CommonDialog extends Dialog implements ICommonDialog{
	
	@Res
	private ViewStub buttonBarStub;
	
	@Res
	private View btnClose;
	
	@Res
	private ImageView imgIcon;
	
	@Res
	private TextView txtTitle;
	
	@Res
	private TextView txtContent;
	
	@Res
	private TextView txtDescription;
	
	@Res
	private ViewGroup customContainer;
	@Res
	private MyEditText edt;
	@Res
	private TextView txtError;
	
	protected CommonDialog(Context context, CommonDialogBuilder.CommonDialogParameter parameter) {
		super(context, R.style.DR_CommonDialog);
		
		setContentView(R.layout.drdialog_common_dialog);
		// The @Res fields are used from here on, so this binding has to run before any of them is
		// touched, including btnClose inside the ButtonBarHolder constructor.
		AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));
		// Reads the parameter rather than the canceledOnTouchOutside field, so a later
		// setCanceledOnTouchOutside call on the dialog does not change what a tap on the root area
		// does.
		findViewById(R.id.layoutRoot).setOnClickListener(v->{
			if (parameter.isCanceledOnTouchOutside())
				dismiss();
		});
		
		// A neutral button switches to the vertical bar layout; otherwise the horizontal layout is
		// used.
		if (parameter.getButtonText(DialogInterface.BUTTON_NEUTRAL) != null) {
			buttonBarStub.setLayoutResource(R.layout.drdialog_button_bar_v);
		} else {
			buttonBarStub.setLayoutResource(R.layout.drdialog_button_bar_h);
		}
		
		// The stub's layout resource must be set before inflate. The holder hides all three
		// buttons, so only the buttons given text below become visible.
		buttonBarHolder = new ButtonBarHolder(buttonBarStub.inflate());
		btnClose.setVisibility(parameter.isCloseButtonVisible() ? View.VISIBLE : View.GONE);
		// An icon resource of 0 means no icon.
		if (parameter.getIconRes() != 0) {
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(parameter.getIconRes());
		} else {
			imgIcon.setVisibility(View.GONE);
		}
		
		bindText(txtTitle, parameter.getTitle());
		bindText(txtContent, parameter.getMessage());
		bindText(txtDescription, parameter.getDescription());
		
		// Index i follows the buttonTexts order of positive, negative and neutral, which matches
		// the holder's buttons array; a null text leaves that button GONE.
		for (int i = 0; i < 3; i++)
			bindText(buttonBarHolder.buttons[i], parameter.buttonTexts[i]);
		
		txtError.setVisibility(View.GONE);
		
		// The hint is the only trigger for showing the edit field; without it the field stays
		// hidden.
		if(parameter.getHint() == null){
			edt.setVisibility(View.GONE);
		}else{
			edt.setHint(parameter.getHint());
		}
		
		// A null listener keeps the holder's own listener, which dismisses on any button.
		if (parameter.getClickListener() != null)
			buttonBarHolder.clickListener = parameter.getClickListener();
		
		// These calls go through the overridden setCanceledOnTouchOutside, which also records the
		// flag in the field.
		setCancelable(parameter.isCancelable());
		setCanceledOnTouchOutside(parameter.isCanceledOnTouchOutside());
		
		if (parameter.getCustomView() != null)
			customContainer.addView(parameter.getCustomView());
	}
	
	@Deprecated
	public static class Builder extends CommonDialogBuilder {
		public Builder(Context context) {
			super(context);
		}
	}

	/**
	 * One-button message whose button just dismisses the dialog.
	 */
	public static void showConfirm(@NonNull Context ctx, CharSequence message) {
	    showMessage(ctx, message, ctx.getString(R.string.drDialog_confirm), (dialog, which)-> dialog.dismiss());
	}
	
	public static void showMessage(@NonNull Context ctx, CharSequence message, CharSequence buttonText, DialogInterface.OnClickListener clickListener) {
	    showMessageWithButton(ctx, null, message, buttonText, clickListener);
	}
	
    public static void showMessageWithButton(@NonNull Context ctx, CharSequence title, CharSequence message, CharSequence buttonText, DialogInterface.OnClickListener clickListener) {
        showMessageWithDismiss(ctx, title, message, buttonText, clickListener, null);
    }

    public static void showMessageWithDismiss(@NonNull Context ctx, CharSequence title, CharSequence message, CharSequence buttonText, DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
        CommonDialogBuilder builder = new CommonDialogBuilder(ctx);
        if (title != null)
            builder.setTitle(title);
        // Only String messages are parsed as HTML, so "<b>Hi</b>" shows as bold text; other
        // CharSequence values, such as spanned text, are shown as given.
        if (message instanceof String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message = Html.fromHtml(message.toString(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                message = Html.fromHtml((String) message);
            }
        }
        builder.setMessage(message);
        builder.setButton(Dialog.BUTTON_POSITIVE, buttonText);
        // With no listener, the button falls back to the holder's default, which dismisses.
        if (clickListener != null)
            builder.setClickListener(clickListener);
        ICommonDialog dialog = builder.create();
        // The dismiss listener is set on the platform Dialog from getDialog, after create and
        // before show.
        if (dismissListener != null) {
            dialog.getDialog().setOnDismissListener(dismissListener);
        }
        dialog.show();
    }
	
	/**
	 * Unlike showMessageWithDismiss, this skips an empty title as well as a null one, and adds
	 * each button only when its label is non-null. A null clickListener still leaves the default
	 * dismissing listener, because the constructor ignores null.
	 */
	public static ICommonDialog showDialog(@NonNull Context context, CharSequence title, CharSequence message, CharSequence positiveBtnLabel, CharSequence negativeBtnLabel, DialogInterface.OnClickListener clickListener){
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
		if(!TextUtils.isEmpty(title)){
			builder.setTitle(title);
		}
		if (message instanceof String) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				message = Html.fromHtml(message.toString(), Html.FROM_HTML_MODE_LEGACY);
			} else {
				message = Html.fromHtml((String) message);
			}
		}
		builder.setMessage(message);
		if (positiveBtnLabel != null) {
			builder.setButton(Dialog.BUTTON_POSITIVE, positiveBtnLabel);
		}
		if (negativeBtnLabel != null) {
			builder.setButton(Dialog.BUTTON_NEGATIVE, negativeBtnLabel);
		}
		builder.setClickListener(clickListener);
		ICommonDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	private final ButtonBarHolder buttonBarHolder;
	
	/**
	 * Copy of the outside-touch flag, package-private so CanceledOnTouchOutsideListener can read
	 * it.
	 */
	boolean canceledOnTouchOutside;
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		super.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * A null text hides the view; any other text sets it and shows the view.
	 */
	private void bindText(TextView textView, CharSequence text) {
		if (text != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Wraps the inflated button bar. It handles view clicks for every button and also serves as
	 * the fallback dialog click listener.
	 */
	class ButtonBarHolder extends AutomaticViewHolder implements View.OnClickListener, DialogInterface.OnClickListener{

		public ButtonBarHolder(View itemView) {
			super(itemView);
			// btnClose belongs to the enclosing dialog, so it must already be bound when this
			// constructor runs.
			btnClose.setOnClickListener(this);
			clickListener = this;
			
			btnPositive.setVisibility(View.GONE);
			btnNegative.setVisibility(View.GONE);
			btnNeutral.setVisibility(View.GONE);
			
			btnPositive.setOnClickListener(this);
			btnNegative.setOnClickListener(this);
			btnNeutral.setOnClickListener(this);
			
			// The order must match buttonTexts and the -1 - which index: positive 0, negative 1,
			// neutral 2.
			buttons = new Button[] {btnPositive, btnNegative, btnNeutral};
		}

		@Res
		private Button btnPositive;
		@Res
		private Button btnNegative;
		@Res
		private Button btnNeutral;
		private final Button[] buttons;
		
		private DialogInterface.OnClickListener clickListener;
		
		@Override
		@Instrumented
		public void onClick(View view) {
			VdsAgent.onClick(this, view);
			// Close dismisses without notifying the click listener. The other buttons pass their
			// matching constant, for example btnNegative gives BUTTON_NEGATIVE (-2).
			if (view == btnClose) {
				dismiss();
			} else if (clickListener != null) {
				if (view == btnPositive) {
					clickListener.onClick(CommonDialog.this, Dialog.BUTTON_POSITIVE);
				} else if (view == btnNegative) {
					clickListener.onClick(CommonDialog.this, Dialog.BUTTON_NEGATIVE);
				} else if (view == btnNeutral) {
					clickListener.onClick(CommonDialog.this, Dialog.BUTTON_NEUTRAL);
				}
			}
		}
		
		@Override
		@Instrumented
		public void onClick(DialogInterface di, int idx) {
			VdsAgent.onClick(this, di, idx);
			dismiss();
		}
	}
	
	/**
	 * Both setTitle overloads also make the title visible, because the constructor hides it when
	 * no title was given.
	 */
	@Override
	public void setTitle(@StringRes int titleId) {
		txtTitle.setText(titleId);
		txtTitle.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * which = -2 gives index 1, which is btnNegative; a value outside -1 to -3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Button getButton(int which) {
		return buttonBarHolder.buttons[-1 - which];
	}

	/**
	 * Returns this dialog for callers that need the platform Dialog, for example to set a dismiss
	 * listener.
	 */
	@Override
	public Dialog getDialog() {
	    return this;
	}
}

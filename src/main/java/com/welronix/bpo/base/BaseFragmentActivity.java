/*
 * Base activity that builds its content view, optionally placing it under a shared toolbar layout,
 * enables up navigation on the action bar, binds views, and then runs the subclass's init under a
 * guard that reports errors and shows a crash dialog. After init it makes the status bar
 * transparent on Lollipop and above. It also provides dialog helpers that fragments reach through
 * getRealActivity, permission requests with a synthesized result when nothing is missing,
 * subscription of network requests, analytics resume and pause hooks, and forwarding of touch
 * events to a tracking delegate.
 */
package com.welronix.bpo.base;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.CrashHandler;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.Entity;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.instabug.library.InstabugTrackingDelegate;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;

public abstract class BaseFragmentActivity extends BaseActivity {


	/**
	 * Null until onCreate assigns it, which happens before init runs.
	 */
	protected Retrofit retrofit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		retrofit = DRApplication.getRetrofit();
		DRAnalytics.getInstance().setPageName(this, BaseFragmentActivity.class.getName());
		LayoutInflater inflater = getLayoutInflater();
		View containerView;
		// With a toolbar layout, the subclass layout is inflated against the LinearLayout root so
		// it gets that parent's layout params, then added below the toolbar. Without one, the
		// subclass layout is the whole content, and inflating with a null parent drops its root
		// layout params.
		if (hasToolbarLayout()) {
			containerView = inflater.inflate(R.layout.activity_toolbar_root, null);
			((LinearLayout) containerView).addView(inflater.inflate(getContentViewResId(), (LinearLayout) containerView, false));
		} else {
			containerView = inflater.inflate(getContentViewResId(), null);
		}
		setContentView(containerView);
		// May be null when hasToolbarLayout is false and the subclass layout has no toolbar; any
		// action bar from the theme is then kept.
		Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		// Up navigation is enabled on whichever action bar exists, whether it comes from the
		// toolbar or from the theme.
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Binding runs before init so whatever it binds is ready when init uses it.
		AutomaticViewHolderUtil.bind(this, containerView);
		// An init failure is reported, loading is hidden and a crash dialog is shown, and the
		// activity is kept open.
		try {
			init(savedInstanceState);
		} catch (Exception e) {
			CrashHandler.getInstance().handleException(e, false);
			hideLoading(true);
			showMessage(getString(R.string.crashDialog));
		}
		// Runs after the guard, so the status bar is styled even when init failed.
		setTransparentStatusBar();
	}

	/**
	 * Override to return false so the subclass layout is used alone, without the toolbar root.
	 */
	protected boolean hasToolbarLayout() {
		return true;
	}

	//5.0及以上设置透明状态栏
	private void setTransparentStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// LAYOUT_FULLSCREEN lets the content draw beneath the status bar, and LAYOUT_STABLE
			// keeps the reported insets steady.
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// Required for setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}


	public <T extends Entity, C extends ContentWrapper<T> > void addRequest(Object observable, Publisher<Result<C>> publisher, Consumer<C> consumer, Consumer<Throwable> onError) {
		addDisposable(ServiceCreator.createWithDefaultLogin(observable, publisher)
				.subscribe(consumer, onError));
	}

	protected abstract void init(Bundle savedInstanceState);

	@LayoutRes
	protected abstract int getContentViewResId();

	/**
	 * Used as the click listener for plain messages; which is ignored.
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	public void showMessage(CharSequence msg) {
		// One confirm button, whose click only dismisses the dialog.
		this.showConfirmDialog(msg, getString(R.string.confirm), (DialogInterface dialog, int which) -> dismissDialog(dialog, which));
	}

	public void showConfirmDialog(CharSequence msg, CharSequence positive, DialogInterface.OnClickListener listener) {
		// A null title makes showDialog use the default tip title.
		showDialog(null, msg, positive, listener);
	}

	public void showDialog(CharSequence title, CharSequence msg, CharSequence positive, DialogInterface.OnClickListener listener) {
		CommonDialogBuilder builder = new CommonDialogBuilder(this);
		// Only null gets the default; an empty title is set as given.
		if (title == null) builder.setTitle(getString(R.string.tipString));
		else builder.setTitle(title);
		// Only String messages are parsed as HTML, so "<b>Hi</b>" shows bold; other CharSequences
		// such as styled text are passed through unchanged.
		builder.setMessage(msg instanceof String ? Html.fromHtml(msg.toString()) : msg);
		builder.setButton(DialogInterface.BUTTON_POSITIVE, positive);
		builder.setClickListener(listener);
		builder.create().show();
	}

	public ICommonDialog buildDialog(CharSequence title, CharSequence msg, CharSequence positive, CharSequence negative, DialogInterface.OnClickListener listener) {
		// Both cancelable and canceledOnTouchOutside are true.
		return buildDialogWithOptions(title, msg, positive, negative, true, true, listener);
	}

	public ICommonDialog buildDialogWithOptions(CharSequence title, CharSequence msg, CharSequence positive, CharSequence negative, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnClickListener listener) {
		CommonDialogBuilder builder = new CommonDialogBuilder(this);
		// Unlike showDialog, an empty or null title leaves the title unset, and a null button
		// label leaves that button out. The dialog is shown before it is returned, so the caller
		// can dismiss it later.
		if (!TextUtils.isEmpty(title)) builder.setTitle(title);
		builder.setMessage(msg instanceof String ? Html.fromHtml(msg.toString()) : msg);
		if (positive != null) builder.setButton(DialogInterface.BUTTON_POSITIVE, positive);
		if (negative != null) builder.setButton(DialogInterface.BUTTON_NEGATIVE, negative);
		builder.setClickListener(listener);
		builder.setCancelable(cancelable);
		builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
		ICommonDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 以下两个方法负责动态申请权限：
	 */
	@TargetApi(23)
	public void requestPermission(int requestCode, String... permissions) {
		if (permissions != null) {
			ArrayList<String> requestList = new ArrayList<>();
			for (String permission : permissions) {
				collectDeniedPermission(permission, requestList);
			}
			if (requestList.size() > 0) {
				requestPermissions(requestList.toArray(new String[requestList.size()]), requestCode);
			} else {
				int[] grantResults = new int[permissions.length];
				for (int i = 0; i < grantResults.length; i++) {
					grantResults[i] = PackageManager.PERMISSION_GRANTED;
				}
				onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@TargetApi(23)
	private void collectDeniedPermission(String permission, ArrayList<String> requestList) {
		// Below Android M nothing is added to the list, so requestPermission calls the result
		// callback with every permission granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestList.add(permission);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause are reported against this activity instance.
		DRAnalytics.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DRAnalytics.getInstance().onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is passed to the tracking delegate first, and normal dispatch and its return
		// value are left as they are.
		InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this);
		return super.dispatchTouchEvent(ev);
	}
}

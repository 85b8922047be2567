/*
 * Base for the app's fragments: it inflates the layout a subclass names, makes any toolbar in it
 * the host activity's action bar, binds views, and then runs the subclass's init. init runs inside
 * a guard that reports any exception and shows a crash message through the host instead of
 * failing. The title comes from an explicit value or a string resource, and it is pushed to the
 * activity both after the view is created and whenever the options menu is created. Requests are
 * subscribed through addRequest, and analytics events follow create, resume and pause.
 */
package com.welronix.bpo.base;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.CrashHandler;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.Entity;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;

public abstract class BaseFragment extends com.solmero.android.component.BaseFragment {

	private CharSequence title;

	private Toolbar toolbar;
	protected View root;
	/**
	 * Taken from the application when the fragment object is constructed, so it is set before any
	 * lifecycle callback.
	 */
	protected Retrofit retrofit = DRApplication.getRetrofit();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the view itself; root is kept for
		// findView calls in init and in subclasses.
		root = inflater.inflate(getContentViewResId(), container, false);
		// The toolbar is optional. When the layout has one, it becomes the host's action bar,
		// which only works when the host is a BaseFragmentActivity.
		toolbar = (Toolbar) findView(root, R.id.toolbar);
		if (toolbar != null) {
			getRealActivity().setSupportActionBar(toolbar);
		}
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding runs before init so whatever it binds is ready when init uses it.
		AutomaticViewHolderUtil.bind(this, root);
		// An exception from init or from setting the title is reported, the loading indicator is
		// hidden and a crash dialog is shown, so the fragment stays on screen.
		try {
			init(savedInstanceState);
			if (getTitle() != null) {
				setActivityTitle(getTitle());
			}
		} catch (Exception e) {
			CrashHandler.getInstance().handleException(e, false);
			hideLoading(true);
			getRealActivity().showMessage(getString(R.string.crashDialog));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The action bar belongs to the activity, so its display options are set again here each
		// time this fragment builds the menu.
		resetActionBarOptions();
		if (getTitle() != null) {
			setActivityTitle(getTitle());
		}
	}


	/**
	 * Wraps the publisher with ServiceCreator.createWithDefaultLogin, subscribes the two consumers
	 * and registers the resulting disposable through addDisposable.
	 */
	public <T extends Entity, C extends ContentWrapper<T> > void addRequest(Object observable, Publisher<Result<C>> publisher, Consumer<C> consumer, Consumer<Throwable> onError) {
		addDisposable(ServiceCreator.createWithDefaultLogin(observable, publisher)
				.subscribe(consumer, onError));
	}

	protected void resetActionBarOptions() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO);
		}
	}

	protected final String getTitle() {
		// An explicit title wins; otherwise a nonzero getTitleId is resolved; 0 yields null, and
		// callers then skip setting the activity title.
		return title != null ? title.toString() : (getTitleId() == 0 ? null : getString(getTitleId()));
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	/**
	 * The resource is resolved at once through getString, so this needs the fragment to be
	 * attached.
	 */
	public void setTitle(@StringRes int title) {
		this.title = getString(title);
	}

	/**
	 * Subclasses override this to supply a string resource; the default 0 means no title.
	 */
	protected int getTitleId() {
		return 0;
	}

	public BaseFragmentActivity getRealActivity() {
		// Unchecked cast: a host of any other activity type throws ClassCastException here.
		return (BaseFragmentActivity) getActivity();
	}


	protected void showLoading() {
		showLoading(true);
	}

	public void hideLoading() {
		hideLoading(false);
	}


	protected void onReload() {
	}

	/**
	 * 以下两个方法负责动态申请权限：
	 */
	@TargetApi(23)
	public void requestPermission(int requestCode, String... permissions) {
		// A null array does nothing, and no result callback is made.
		if (permissions != null) {
			ArrayList<String> requestList = new ArrayList<>();
			for (String permission : permissions) {
				checkPermission(permission, requestList);
			}
			// Only permissions not yet held are requested; if every one is held, the result
			// callback is made at once with every entry set to granted, for the full original
			// array.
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
	private void checkPermission(String permission, ArrayList<String> requestList) {
		if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			requestList.add(permission);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page name is BaseFragment's own class name, so every subclass reports under that one
		// name.
		DRAnalytics.getInstance().setPageName(getActivity(), BaseFragment.class.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		DRAnalytics.getInstance().onPageStart(BaseFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the page start sent in onResume.
		DRAnalytics.getInstance().onPageEnd(BaseFragment.class.getName());
	}

	/**
	 * Called from onViewCreated after root is inflated and bound.
	 */
	protected abstract void init(Bundle savedInstanceState);

	@LayoutRes
	protected abstract int getContentViewResId();
}

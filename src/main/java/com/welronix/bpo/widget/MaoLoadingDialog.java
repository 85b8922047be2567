/*
 * Dialog fragment that shows a looping frame animation while work runs. onCreateView sets the
 * animation drawable as the image background and restarts it. showDialog and dismissDialog add and
 * remove the fragment using commits that tolerate state loss.
 */
package com.welronix.bpo.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welronix.bpo.R;

/**
 * 加载中 动画
 */
public class MaoLoadingDialog extends DialogFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mao_loading_layout,container,false);
		ImageView imageView = (ImageView) view.findViewById(R.id.mao_loading_imageview);
		imageView.setBackgroundResource(R.drawable.mao_loading_draw);
		// The cast requires mao_loading_draw to be an animation-list drawable.
		AnimationDrawable curDrawable = (AnimationDrawable) imageView.getBackground();
		// Stopping a running animation first makes start begin again from the first frame.
		if(curDrawable.isRunning()){
			curDrawable.stop();
		}
		curDrawable.start();
		return view;
	}

	/**
	 * Shows the dialog; safe after the host saved its state (the dialog is then simply lost).
	 */
	public void showDialog(FragmentManager manager, String tag) {
		// The isAdded check keeps the same instance from being added twice.
		if (manager != null && !isAdded()) {
			manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
		}
	}

	public void dismissDialog() {
		// With no fragment manager the fragment is not attached, so there is nothing to dismiss.
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}

}

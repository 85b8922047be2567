/*
 * Generic activity that shows the layout id passed as the "layoutId" intent extra and throws when
 * it is missing or 0. It reads the extra before super.onCreate, which calls getContentViewResId,
 * and applies an optional "title" extra in init.
 */
package com.welronix.bpo.base;

import android.content.Intent;
import android.os.Bundle;

public class BlankActivity extends BaseFragmentActivity {

	private int layoutId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = getIntent().getIntExtra("layoutId", 0);
		if (layoutId == 0) {
			throw new IllegalArgumentException("parameter error:layoutId.");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentViewResId() {
		return layoutId;
	}

	@Override
	public void init(Bundle state) {
		Intent intent = getIntent();
		if (intent.hasExtra("title")) {
			setTitle(getIntent().getStringExtra("title"));
		}
	}
}

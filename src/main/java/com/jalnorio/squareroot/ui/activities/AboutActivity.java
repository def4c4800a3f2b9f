/*
 * Shows the about layout under the back-button header. Content is set first because it creates the
 * holder the header goes into.
 */
package com.jalnorio.squareroot.ui.activities;

import android.os.Bundle;

import com.jalnorio.squareroot.R;

/**
 * Screen telling what the app does.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_about);
		setHeader(R.layout.header);
		setHeader(true);
	}
}

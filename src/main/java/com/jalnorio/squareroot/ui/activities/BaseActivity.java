/*
 * Gives screens a two-part layout. setContent installs the base layout and fills its content
 * holder. setHeader then inflates a header into the header holder and picks the back or the info
 * button. The calls must come in that order, since the holders exist only after setContent.
 */
package com.jalnorio.squareroot.ui.activities;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.jalnorio.squareroot.R;

/**
 * Base of every screen: a header holder above a content holder.
 */
public class BaseActivity extends Activity {

	protected void setContent(int layout) {
		setContentView(R.layout.activity_base);
		// Passing the holder as root attaches the inflated layout to it.
		getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.content_holder));
	}

	protected void setHeader(int layout) {
		getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.header_holder));
	}

	// Sub-screens show the back button, which closes them, in place of the info button.
	protected void setHeader(boolean back) {
		// The header inflated earlier must hold both back and info, because both are looked up
		// here.
		View backButton = findViewById(R.id.back);
		backButton.setVisibility(back ? View.VISIBLE : View.GONE);
		findViewById(R.id.info).setVisibility(back ? View.GONE : View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Fills a list with one centered line per perfect square, stating the root of i² for each i from 1
 * to 100, built once in onCreate.
 */
package com.jalnorio.squareroot.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.squareroot.R;

public class PerfectActivity extends BaseActivity {

	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_perfect);
		setHeader(R.layout.header);
		setHeader(true);
		ll = (LinearLayout) findViewById(R.id.perfect_list);
		// The bound is inclusive, so the last line is √10000 = 100.
		for (int i = 1; i <= 100; i++) {
			addLine(i);
		}
	}

	private void addLine(int i) {
		TextView t = new TextView(this);
		// For i = 3 this gives par 9 and the text "√9 = 3 since 3² = 9".
		int par = (int) Math.pow(i, 2);
		// Html.fromHtml renders the sup tag as a superscript exponent.
		String result = "\u221a" + par + " = " + i + " since " + i + "<sup>2</sup> = " + par;
		t.setText(Html.fromHtml(result));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		t.setPadding(2, 15, 2, 15);
		t.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addView(t, params);
	}
}

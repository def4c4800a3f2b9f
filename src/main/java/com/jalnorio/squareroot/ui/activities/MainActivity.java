/*
 * Runs a square root calculator screen made of a growing set of input rows, each inflated from one
 * row layout and kept in the lines list in the same order as they sit in the container. A row is
 * computed when its field's keyboard action fires, when its loader icon is tapped, or when the
 * calculate button runs every row; calculate reads the field, writes the rounded root and shows or
 * hides the perfect-square note. Print, email and clear all walk the same lines list, so a row
 * swiped away drops out of all of them. Other buttons open the about screen and the
 * perfect-squares screen.
 */
package com.jalnorio.squareroot.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.jalnorio.squareroot.R;
import com.jalnorio.squareroot.tools.InputFilters;
import com.jalnorio.squareroot.tools.PrinterUtils;
import com.jalnorio.squareroot.tools.SwipeDismissTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TextView.OnEditorActionListener {

	private LinearLayout linesContainer;
	/**
	 * Rows in on-screen order; addLine appends to it and the swipe callbacks remove from it, each
	 * time together with the container.
	 */
	private List<View> lines;
	private AdView adView;
	private ImageView add;
	private ImageView calc;
	private ImageView email;
	private ImageView list;
	private ImageView print;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_main);
		setHeader(R.layout.header);
		TextView support = (TextView) findViewById(R.id.footer);
		// Lets links inside the footer text respond to taps.
		support.setMovementMethod(LinkMovementMethod.getInstance());
		lines = new ArrayList<View>();
		linesContainer = (LinearLayout) findViewById(R.id.lines);
		// The screen starts with two empty rows; the add button appends more.
		addLine(linesContainer);
		addLine(linesContainer);
		add = (ImageView) findViewById(R.id.addButton);
		list = (ImageView) findViewById(R.id.listOfPerfectCubesButton);
		print = (ImageView) findViewById(R.id.printResultButton);
		email = (ImageView) findViewById(R.id.emailResultButton);
		calc = (ImageView) findViewById(R.id.calculateButton);
		findViewById(R.id.info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, AboutActivity.class);
				startActivity(i);
			}
		});
		calc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every row is recalculated; rows with empty input keep whatever they showed
				// before.
				for (View view : lines) {
					calculate(view);
				}

			}
		});
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addLine(linesContainer);
			}
		});
		list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, PerfectActivity.class);
				startActivity(i);
			}
		});
		print.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				// startPrint returns a file path for the current rows, which is shared as a JPEG
				// stream; a null path means nothing is shared and no chooser opens.
				String filePath = PrinterUtils.startPrint(MainActivity.this, lines);
				if (filePath != null) {
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
					startActivity(Intent.createChooser(share, "Print result"));
				}
			}
		});
		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		findViewById(R.id.clearAll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (View view : lines) {
					EditText et = (EditText) view.findViewById(R.id.edit_root);
					TextView perfect = (TextView) view.findViewById(R.id.small_text);
					TextView tresult = (TextView) view.findViewById(R.id.result);
					// Only the text is cleared; the perfect note keeps its visibility, but with
					// empty text it shows nothing.
					et.setText("");
					perfect.setText("");
					tresult.setText("");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	protected void addLine(final LinearLayout container) {
		// Inflated with no parent, and the children's layout params are then replaced below with
		// ones sized from calcLine.
		final View view = getLayoutInflater().inflate(R.layout.line, null);
		EditText et = (EditText) view.findViewById(R.id.edit_root);
		et.setOnEditorActionListener(this);
		// Input passes through the decimal filter from InputFilters as it is typed.
		et.setFilters(new InputFilter[]{InputFilters.decimalFilter});
		ImageView loader = (ImageView) view.findViewById(R.id.loader);
		TextView perfect = (TextView) view.findViewById(R.id.small_text);
		TextView tresult = (TextView) view.findViewById(R.id.result);
		// Field: 40% of screen width, fixed row height, pinned to the left.
		RelativeLayout.LayoutParams lp = calcLine();
		lp.height = getResources().getDimensionPixelOffset(R.dimen.root_height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.bottomMargin = 15;
		lp.leftMargin = 10;
		et.setLayoutParams(lp);
		// Result: same width, pinned right, its bottom edge lined up with the field's.
		lp = calcLine();
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.edit_root);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = 10;
		lp.topMargin = 5;
		tresult.setLayoutParams(lp);
		// Perfect note shares the result's left and right edges and the field's bottom line, so it
		// sits in the result's column.
		lp = calcLine();
		lp.height = getResources().getDimensionPixelOffset(R.dimen.root_height);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.result);
		lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.result);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.edit_root);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = 10;
		perfect.setLayoutParams(lp);
		perfect.setPadding(0, 0, 0, 20);
		loader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate(view);
			}
		});
		// Added to lines before being shown, so calculate-all, print and email see every row on
		// screen.
		lines.add(view);
		container.addView(view);
		// Swiping the loader, the field or the row itself dismisses the row; the contains check
		// means the row is removed once even if more than one of these listeners reports it.
		loader.setOnTouchListener(new SwipeDismissTouchListener(view, null, new SwipeDismissTouchListener.OnDismissCallback() {
			@Override
			public void onDismiss(View view, Object token) {
				if(lines.contains(view)){
					lines.remove(view);
					container.removeView(view);
				}
			}
		}));
		et.setOnTouchListener(new SwipeDismissTouchListener(view, null, new SwipeDismissTouchListener.OnDismissCallback() {
			@Override
			public void onDismiss(View view, Object token) {
				if(lines.contains(view)){
					lines.remove(view);
					container.removeView(view);
				}
			}
		}));
		view.setOnTouchListener(new SwipeDismissTouchListener(view, null, new SwipeDismissTouchListener.OnDismissCallback() {
			@Override
			public void onDismiss(View view, Object token) {
				if(lines.contains(view)){
					lines.remove(view);
					container.removeView(view);
				}
			}
		}));
	}

	// Line elements take 40% of the screen width
	private RelativeLayout.LayoutParams calcLine() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(0, 0);
		// For a 1080 px wide screen this gives 432 px.
		rlp.width = (int) (metrics.widthPixels * 0.4);
		return rlp;
	}

	protected void sendEmail() {
		String body = createBody();
		// ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the HTML body is
		// converted to styled text first.
		Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Square Root App");
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		startActivity(Intent.createChooser(shareIntent, "Email:"));
		Log.i("body", body);
	}

	private void calculate(View view) {
		EditText et = (EditText) view.findViewById(R.id.edit_root);
		TextView perfect = (TextView) view.findViewById(R.id.small_text);
		TextView tresult = (TextView) view.findViewById(R.id.result);
		Log.i("param", "param =" + et.getText());
		// Only empty input is skipped; other input goes straight to parseDouble.
		if (!et.getText().toString().equals("")) {
			// If the value is negative, sqrt gives NaN, Math.round turns that into 0, so the row
			// shows 0.0 with the note hidden.
			double parameter = Double.parseDouble(et.getText().toString());
			double root = Math.sqrt(parameter);
			// Rounds to two places: for 2 the root is 1.41421..., times 100 is 141.421..., rounded
			// to 141, giving 1.41.
			double result = Math.round(root * 100.0) / 100.0;
			// Tested before rounding, so 16.0001 (root 4.0000125) does not count as perfect, though
			// it shows as 4.0.
			if (root % 1 == 0) {
				perfect.setVisibility(View.VISIBLE);
				perfect.setText(getString(R.string.perfect, parameter));
			} else {
				perfect.setVisibility(View.INVISIBLE);
			}
			// String.valueOf shows at least one decimal place, so 16 shows as 4.0 and 2.25 as 1.5.
			tresult.setText(String.valueOf(result));
		}
	}

	private String createBody() {
		String result = "";
		result += "<h2 align=\"center\" >Square Root</h2>";
		// Column header line for the rows that follow.
		result += "<p># &nbsp Parameter &nbsp&nbsp Root</p>";
		result += createBodyContent();
		result += "<br>Supported by <br><a href=\"http://support-site.example\">support-site.example</a>";
		return result;
	}

	private String createBodyContent() {
		String result = "";
		for (int i = 0; i < lines.size(); i++) {
			result += createLine(i + 1, lines.get(i));
		}
		return result;
	}

	private String createLine(int counter, View view) {
		EditText et = (EditText) view.findViewById(R.id.edit_root);
		TextView perfect = (TextView) view.findViewById(R.id.small_text);
		TextView tresult = (TextView) view.findViewById(R.id.result);
		String space = "";
		// Pads shorter inputs so the columns roughly line up: input "25" (length 2) gets 9 copies
		// of the spacer, and 11 or more characters get none.
		for (int i = 0; i < 11 - et.getText().toString().length(); i++) {
			space += " &nbsp ";
		}
		String result = "<p>" + counter + " &nbsp " + et.getText().toString() + space + tresult.getText().toString();
		// The note text is added only for rows currently flagged perfect.
		if (perfect.getVisibility() == View.VISIBLE) {
			result += space + perfect.getText().toString();
		}
		result += "</p>";
		return result;
	}

	// Hides the soft keyboard when the user taps outside the focused text field
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		// Focus is read both before and after super handles the event, since the tap may move
		// focus; the keyboard is only considered when a text field held focus first.
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the focused view's parent coordinates so it can
			// be compared with getLeft, getRight, getTop and getBottom.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
			// The keyboard is hidden only on finger-up outside the field's bounds.
			if (event.getAction() == MotionEvent.ACTION_UP
				&& (x < w.getLeft() || x >= w.getRight()
				|| y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
		return ret;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
			|| actionId == EditorInfo.IME_ACTION_NEXT
			|| actionId == EditorInfo.IME_ACTION_GO
			|| actionId == EditorInfo.IME_ACTION_DONE) {
			for (View view : lines) {
				// Matches the row whose root is the field's direct parent, so only that row is
				// calculated.
				if (v.getParent().equals(view)) {
					calculate(view);
				}
			}
		}
		// Returning false lets the keyboard's default handling for the action run as well.
		return false;
	}
}

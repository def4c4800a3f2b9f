/*
 * Robolectric tests that drive MainActivity through its real views. Each test builds a fresh
 * activity, reaches rows of the lines layout by index, and clicks, types, touches or shares, then
 * checks row text, hint visibility and started intents. Helpers wrap row lookup, clicks, the next
 * started intent and a chooser's inner intent, so each test reads as a user script.
 */
package com.jalnorio.squareroot.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.squareroot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private LinearLayout lines;

	@Before
	public void setUp() {
		// setup() runs the activity up to resumed and visible, so the layout and its starting rows
		// exist.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		lines = activity.findViewById(R.id.lines);
	}

	private EditText field(int row) {
		return lines.getChildAt(row).findViewById(R.id.edit_root);
	}

	private String text(int row, int id) {
		return ((TextView) lines.getChildAt(row).findViewById(id)).getText().toString();
	}

	private int hint(int row) {
		return lines.getChildAt(row).findViewById(R.id.small_text).getVisibility();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private Intent started() {
		// Each call takes the next started intent off the queue, so a later call sees the
		// following one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	// Taps the share button, and returns the chooser's inner intent.
	private Intent shared(int button) {
		click(button);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private String emailBody() {
		Intent email = shared(R.id.emailResultButton);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		// Runs of whitespace and no-break spaces become single spaces, so the body can be matched
		// with plain contains.
		return email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replaceAll("[\\s\u00a0]+", " ");
	}

	// Sends a touch from the first x to the last, in screen coordinates, then lets it settle.
	private void touch(View view, float... xs) {
		for (int i = 0; i < xs.length; i++) {
			// The first x is a down, the last an up and the rest moves, 200 ms apart. For example,
			// 10, 100, 2000 gives a down, one move and an up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// y stays at 10. Dispatching through the view lets its attached touch listeners see
			// each event.
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 200, action, xs[i], 10, 0));
		}
		// Idling one second lets slide animations end, so dismiss callbacks have run before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void calculate() {
		// Two adds give four rows, and the fourth is left blank.
		click(R.id.addButton);
		click(R.id.addButton);
		field(0).setText("2");
		field(1).setText("16");
		field(2).setText("16.0001");
		click(R.id.calculateButton);
		// The root of 2 shows two decimals. An exact root such as 4 shows one, with the perfect
		// hint visible.
		assertEquals("1.41", text(0, R.id.result));
		assertEquals(View.INVISIBLE, hint(0));
		assertEquals("4.0", text(1, R.id.result));
		assertEquals(View.VISIBLE, hint(1));
		assertEquals(activity.getString(R.string.perfect, 16.0), text(1, R.id.small_text));
		// 16.0001 rounds to 4.0 but is not a perfect square, so its hint stays hidden.
		assertEquals("4.0", text(2, R.id.result));
		assertEquals(View.INVISIBLE, hint(2));
		assertEquals("", text(3, R.id.result));
		assertEquals("", text(3, R.id.small_text));
		// Zero also counts as a perfect square.
		field(1).setText("0");
		click(R.id.calculateButton);
		assertEquals("0.0", text(1, R.id.result));
		assertEquals(activity.getString(R.string.perfect, 0.0), text(1, R.id.small_text));
	}

	@Test
	public void loaderAndDoneComputeTheirRowOnly() {
		field(0).setText("9");
		field(1).setText("25");
		// The loader computes only its own row, and the other row waits for Done on its own field.
		lines.getChildAt(0).findViewById(R.id.loader).performClick();
		assertEquals("3.0", text(0, R.id.result));
		assertEquals("", text(1, R.id.result));
		field(1).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("5.0", text(1, R.id.result));
	}

	@Test
	public void addAndClearAll() {
		click(R.id.addButton);
		assertEquals(3, lines.getChildCount());
		field(2).setText("16");
		click(R.id.calculateButton);
		// Clear all keeps the row count but blanks the input, result and hint of each row.
		click(R.id.clearAll);
		assertEquals(3, lines.getChildCount());
		assertEquals("", text(2, R.id.edit_root) + text(2, R.id.result) + text(2, R.id.small_text));
	}

	@Test
	public void emailListsEachRow() {
		field(0).setText("16");
		field(1).setText("2");
		click(R.id.calculateButton);
		String body = emailBody();
		// Each row is listed as its 1-based number, input and result, plus the hint for exact
		// roots.
		assertTrue(body, body.contains("1 16 4.0 " + activity.getString(R.string.perfect, 16.0)));
		assertTrue(body, body.contains("2 2 1.41"));
	}

	@Test
	public void printSharesThePngOfTheRows() throws Exception {
		field(0).setText("2");
		click(R.id.calculateButton);
		Intent send = shared(R.id.printResultButton);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Reads the shared file's first four bytes to check the PNG signature.
		FileInputStream in = new FileInputStream(png.getPath());
		byte[] head = new byte[4];
		in.read(head);
		in.close();
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
		// With no row left, nothing is drawn and nothing is shared.
		touch(lines.getChildAt(0), 10, 100, 2000);
		// Each swipe to x 2000 removes the current first row, so two swipes empty the starting
		// pair.
		touch(lines.getChildAt(0), 10, 100, 2000);
		click(R.id.printResultButton);
		// Once no rows are left, print starts nothing.
		assertEquals(null, started());
	}

	@Test
	public void fieldTakesOnlyDecimalNumbers() {
		EditText et = field(0);
		for (String number : new String[]{"12", "1.5", ".5", "3.", ""}) {
			// Replacing the whole text runs the filter on the full new value.
			et.getText().replace(0, et.length(), number);
			assertEquals(number, et.getText().toString());
		}
		et.setText("1.5");
		// Each refused value leaves the last accepted text, 1.5, unchanged.
		for (String refused : new String[]{".", "1.2.3", "-", "a"}) {
			et.getText().replace(0, et.length(), refused);
			assertEquals("1.5", et.getText().toString());
		}
		// Appending also passes the filter, and "1.5." has a second dot.
		et.getText().append(".");
		assertEquals("1.5", et.getText().toString());
	}

	@Test
	public void swipeRemovesRowAndTapStillComputes() {
		field(0).setText("4");
		field(1).setText("9");
		// A short slow drag slides the row back, and no click follows it.
		touch(lines.getChildAt(0).findViewById(R.id.loader), 10, 40, 60);
		// The drag turned into a swipe, so the loader got a cancel instead of a click and the
		// result stays empty.
		assertEquals(0f, lines.getChildAt(0).getTranslationX(), 0);
		assertEquals("", text(0, R.id.result));
		// The drag to x 2000 passes half the row width, so the first row is dismissed.
		touch(lines.getChildAt(0).findViewById(R.id.loader), 10, 100, 400, 2000);
		assertEquals(1, lines.getChildCount());
		String body = emailBody();
		// Only the 9 row is left, numbered 1 now.
		assertTrue(body, body.contains("1 9") && !body.contains("4"));
		// A down and an up at one x never pass the slop, so the loader's click still computes the
		// root of 9.
		touch(lines.getChildAt(0).findViewById(R.id.loader), 10, 10);
		assertEquals("3.0", text(0, R.id.result));
	}

	/**
	 * Dispatching through the activity lets its own touch handling see the tap, not just the view
	 * under it.
	 */
	private void tap(float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tapOutsideFieldHidesKeyboard() {
		EditText et = field(0);
		et.requestFocus();
		// Robolectric's activity reports focus only as told.
		shadowOf(activity).setCurrentFocus(et);
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		imm.showSoftInput(et, 0);
		int[] at = new int[2];
		et.getLocationOnScreen(at);
		// Tapping inside the focused field keeps the keyboard.
		tap(at[0] + 5, at[1] + 5);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// A point far below the field hides the keyboard.
		tap(5, 2000);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void infoOpensAboutWhoseBackCloses() {
		click(R.id.info);
		Intent intent = started();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		// The captured intent is fed to a separately built activity, since Robolectric does not
		// launch it.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		about.findViewById(R.id.back).performClick();
		// The back button's finish() call sets isFinishing.
		assertTrue(about.isFinishing());
	}

	@Test
	public void listShowsPerfectSquaresFrom1To100() {
		click(R.id.listOfPerfectCubesButton);
		Intent intent = started();
		assertEquals(PerfectActivity.class.getName(), intent.getComponent().getClassName());
		PerfectActivity perfect = Robolectric.buildActivity(PerfectActivity.class, intent).setup().get();
		LinearLayout list = perfect.findViewById(R.id.perfect_list);
		assertEquals(100, list.getChildCount());
		// Index 2 holds the third square, 9, and index 99 the hundredth, 10000.
		assertEquals("\u221a9 = 3 since 32 = 9", ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals("\u221a10000 = 100 since 1002 = 10000", ((TextView) list.getChildAt(99)).getText().toString());
	}
}

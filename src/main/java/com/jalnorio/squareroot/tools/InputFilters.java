/*
 * Holds one shared input filter that keeps a field's text an unsigned decimal number.
 */
package com.jalnorio.squareroot.tools;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilters {

	// Takes an edit only when the text after it is empty or a plain decimal number.
	public static final InputFilter decimalFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
			// Returning the replaced span of dest undoes the edit. A lone "." is refused, and so
			// is "1.5" plus ".", while "3." and ".5" pass.
			return text.matches("|\\d+\\.?\\d*|\\.\\d+") ? null : dest.subSequence(dstart, dend);
		}
	};
}

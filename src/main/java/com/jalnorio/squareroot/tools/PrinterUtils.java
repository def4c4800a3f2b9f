/*
 * Renders a list of views into one PNG image on external storage and hands back its path, for
 * example so the image can be shared.
 */
package com.jalnorio.squareroot.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PrinterUtils {

	/**
	 * Draws the rows one under another on white and writes them as Square_Root.png in external
	 * storage. Returns the file's path, or null when there is no row or the file can't be written.
	 */
	public static String startPrint(Context context, List<View> views) {
		// Width starts at 1 so that zero-width rows still give a usable bitmap width. A zero
		// height is caught just below.
		int width = 1;
		int height = 0;
		for (View view : views) {
			width = Math.max(width, view.getWidth());
			height += view.getHeight();
		}
		// This is true not only for an empty list but also when every row has zero height.
		if (height == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View view : views) {
			view.draw(canvas);
			// Each view draws at the canvas origin, so shifting down by its height stacks the next
			// one below it. Rows of 100 and 80 px land at y=0 and y=100.
			canvas.translate(0, view.getHeight());
		}
		// The name is fixed, so every call overwrites the previous image.
		File file = new File(Environment.getExternalStorageDirectory(), "Square_Root.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// Closing in finally releases the stream even if compress throws. An IOException
				// from close also makes the method return null.
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}
}

/*
 * A bitmap helper that draws a rounded-rectangle mask, then paints the source through it.
 */
package com.evvilin.core.Drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageHelper {

	/**
	 * Returns a new bitmap of the same size with its corners rounded (radius an eighth of the
	 * shorter side) and transparent outside them. The source is left as it is.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// For a 96 by 64 bitmap the radius is 64 / 8 = 8 pixels.
		final float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;

		paint.setAntiAlias(true);
		// Starts fully transparent so everything outside the rounded shape stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// Set after the mask is drawn: SRC_IN keeps the source only where the mask has alpha,
		// which cuts off the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}

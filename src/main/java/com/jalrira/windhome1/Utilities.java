package com.jalrira.windhome1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Icon helpers.
 */
final class Utilities {
	private Utilities() {
	}

	/**
	 * The icon drawn at the system's standard icon size.
	 */
	static Drawable createIconThumbnail(Drawable icon, Context context) {
		// getDimension gives pixels as a float; the cast drops the fraction.
		int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		return new BitmapDrawable(context.getResources(), Drawable2Bitmap(icon, size));
	}

	/**
	 * A size x size bitmap of the drawable.
	 */
	static Bitmap Drawable2Bitmap(Drawable drawable, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are put back afterwards. The caller's drawable, which may be drawn elsewhere
		// too, keeps its size and place.
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, size, size);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}
}

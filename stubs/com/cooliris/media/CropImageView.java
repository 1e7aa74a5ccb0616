/*
 * Stand-in for the gallery's CropImageView (no registry serves it), written from this app's
 * calls: an ImageView that the photo viewer inflates and fills with a bitmap.
 */
package com.cooliris.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

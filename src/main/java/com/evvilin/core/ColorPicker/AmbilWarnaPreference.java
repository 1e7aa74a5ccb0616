/*
 * A colour preference that opens a colour dialog on click and stores the chosen int only when the
 * change listener accepts it.
 */
package com.evvilin.core.ColorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * A colour setting stored as an int ARGB under the preference's current key, picked with the
 * colour dialog. Callers may change the key and the default after inflation.
 */
public class AmbilWarnaPreference extends Preference {

	private int mDefaultColor = Color.WHITE;

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// An XML default that isn't set reads as white.
		return a.getInteger(index, Color.WHITE);
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		// Kept so onClick can show it when nothing is stored yet.
		if (defaultValue instanceof Integer)
			mDefaultColor = (Integer) defaultValue;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Only remembers the default; nothing is written to storage here.
		if (defaultValue instanceof Integer)
			mDefaultColor = (Integer) defaultValue;
	}

	@Override
	protected void onClick() {
		// Opens with the stored colour, or the remembered default when none is stored.
		new AmbilWarnaDialog(getContext(), getPersistedInt(mDefaultColor), String.valueOf(getTitle()),
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					public void onOk(AmbilWarnaDialog dialog, int color) {
						// A refused change leaves the stored colour as it was.
						if (callChangeListener(color))
							persistInt(color);
					}

					public void onCancel(AmbilWarnaDialog dialog) {
					}
				}).show();
	}
}

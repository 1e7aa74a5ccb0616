/*
 * A seek-bar dialog preference: the dialog starts at the stored value and writes back the bar's
 * position on a positive close.
 */
package com.evvilin.core.DialogSeekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int setting from 0 to 255 picked with a seek bar in a dialog.
 */
public class DialogSeekBarPreference extends DialogPreference {

	private SeekBar mSeekBar;
	private int mDefault = 0;

	public DialogSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Also remembers the XML default, 0 when absent, for when nothing is stored.
		return mDefault = a.getInteger(index, 0);
	}

	@Override
	protected View onCreateDialogView() {
		// A fresh bar is built each time the dialog opens, so onDialogClosed reads the current
		// one.
		mSeekBar = new SeekBar(getContext());
		mSeekBar.setMax(255);
		mSeekBar.setProgress(getPersistedInt(mDefault));
		return mSeekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(mSeekBar.getProgress()))
			persistInt(mSeekBar.getProgress());
	}
}

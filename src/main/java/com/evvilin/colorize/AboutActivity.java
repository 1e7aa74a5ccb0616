/*
 * Fills the about screen's two text views once at creation, one with the about text and one with
 * the licences, both taken from AssetsHelper.
 */
package com.evvilin.colorize;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.evvilin.core.AssetsHelper;

/**
 * Shows the about text and the licences (assets about.txt and licenses.txt).
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById runs, or both lookups return null.
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about)).setText(AssetsHelper.getAbout(this));
		((TextView) findViewById(R.id.license)).setText(AssetsHelper.getLicenses(this));
	}
}

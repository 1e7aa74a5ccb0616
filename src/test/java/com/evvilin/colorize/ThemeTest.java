/*
 * Covers theme settings: picking a theme and header colour and seeing both on a rendered bookmark
 * widget, backing up and restoring theme preferences through ShareThemeActivity, and the global
 * apply button without pro. advanced opens the advanced theme screen for the widget type passed as
 * EXTRA_WIDGET_TYPE. Tests write values through Preferences.setPref and read them back through its
 * getters, so they depend on the exact keys the app uses.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvilin.colorize.Bm.BookmarkWidget;
import com.evvilin.core.ColorPicker.AmbilWarnaPreference;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Theme choice, the colour picker, and the theme backup. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static AdvancedThemeConfigurationActivity advanced(int type) {
		return Robolectric.buildActivity(AdvancedThemeConfigurationActivity.class,
				new Intent().putExtra("EXTRA_WIDGET_TYPE", type)).setup().get();
	}

	@Test
	public void aChosenThemeAndHeaderColourShowOnTheWidget() throws Exception {
		HomeScreenRule screen = new HomeScreenRule();
		int id = screen.add(BookmarkWidget.class);

		AdvancedThemeConfigurationActivity theme = advanced(Preferences.BOOKMARK);
		// Without pro, Holo is missing from the entries and the custom-theme option is disabled.
		ListPreference themes = (ListPreference) theme.findPreference("PREF_THEME_5");
		assertFalse("pro-only themes stay hidden", Arrays.asList(themes.getEntries()).contains("Holo"));
		assertFalse("pro-only settings stay disabled", theme.findPreference("PREF_CUSTOM_THEME_5").isEnabled());
		// setValue stores the choice directly, as picking Red in the list would.
		themes.setValue("Red");

		Intent settings = new Intent().putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		BaseConfigurationActivity bookmark = Robolectric.buildActivity(com.evvilin.colorize.Bm.ConfigurationActivity.class, settings).setup().get();
		assertTrue(bookmark.findPreference("PREF_HEADER_FONT_COLOR_5") instanceof AmbilWarnaPreference);
		// Reset so that getLatestAlertDialog returns the picker opened by the click below, not an
		// older dialog.
		ShadowAlertDialog.reset();
		// Clicking the row at the preference's position in the root adapter opens the colour
		// picker dialog.
		bookmark.getPreferenceScreen().onItemClick(null, null, indexOf(bookmark, "PREF_HEADER_FONT_COLOR_5"), 0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout sliders = (LinearLayout) shadowOf(picker).getView();
		// Child 0 of the slider layout is skipped; children 1 to 4 take alpha, red, green and blue
		// in that order, giving argb(255, 255, 235, 59).
		int[] yellow = { 255, 255, 235, 59 };
		for (int i = 0; i < 4; i++)
			((SeekBar) sliders.getChildAt(i + 1)).setProgress(yellow[i]);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HomeScreenRule.idle();
		assertEquals(Color.argb(255, 255, 235, 59), Preferences.getHeaderFontColorVal(context, Preferences.BOOKMARK));

		// After the reset, the rendered widget must show the red header, hide the black one and
		// use the picked colour for the title.
		Utils.resetWidget(context, id);
		HomeScreenRule.idle();
		View widget = screen.home.render(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.header_red).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.header_black).getVisibility());
		assertEquals(Color.argb(255, 255, 235, 59), ((TextView) widget.findViewById(R.id.widget_title)).getCurrentTextColor());
	}

	/**
	 * Position of a preference in the screen's flattened root adapter; throws an AssertionError
	 * naming the key if none matches.
	 */
	private static int indexOf(BaseConfigurationActivity screen, String key) {
		android.widget.ListAdapter items = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (key.equals(((android.preference.Preference) items.getItem(i)).getKey()))
				return i;
		throw new AssertionError(key);
	}

	@Test
	public void aBackupRestoresEveryValue() {
		Utils.createCacheDirectory();
		Preferences.setPref(context, "PREF_THEME_1", "Green");
		Preferences.setPref(context, "PREF_SHOW_WIDGET_HEADER_1", false);
		Preferences.setPref(context, "PREF_BG_COLOR_6", Color.argb(120, 10, 20, 30));
		Preferences.setPref(context, "PREF_BACKGROUND_ALPHA_3", 40);
		Preferences.setPref(context, "PREF_TWEET_NAME_FONT_COLOR", Color.RED);
		// Building the activity with BACKUP_THEME saves the current values; the same keys are then
		// overwritten, and RESTORE_THEME must bring back the first set.
		Robolectric.buildActivity(ShareThemeActivity.class, new Intent().putExtra("EXTRA_DATA", "BACKUP_THEME")).setup();

		Preferences.setPref(context, "PREF_THEME_1", "Pink");
		Preferences.setPref(context, "PREF_SHOW_WIDGET_HEADER_1", true);
		Preferences.setPref(context, "PREF_BG_COLOR_6", Color.BLACK);
		Preferences.setPref(context, "PREF_BACKGROUND_ALPHA_3", 200);
		Preferences.setPref(context, "PREF_TWEET_NAME_FONT_COLOR", Color.BLUE);
		Robolectric.buildActivity(ShareThemeActivity.class, new Intent().putExtra("EXTRA_DATA", "RESTORE_THEME")).setup();

		assertEquals("Green", Preferences.getThemeVal(context, 1));
		assertFalse(Preferences.getShowHeaderVal(context, 1));
		assertEquals(Color.argb(120, 10, 20, 30), Preferences.getBGColorVal(context, 6));
		// The default 85 is used only when the key is missing, so reading 40 shows that the value
		// was restored.
		assertEquals(40, Preferences.getInt(context, "PREF_BACKGROUND_ALPHA_3", 85));
		assertEquals(Color.RED, Preferences.getInt(context, "PREF_TWEET_NAME_FONT_COLOR", 0));
	}

	@Test
	public void globalApplyWithoutProCopiesNothing() {
		// Even with PREF_THEME_10 set to Cyan, APPLY without pro finishes the screen and leaves
		// the bookmark theme at Black.
		Preferences.setPref(context, "PREF_THEME_10", "Cyan");
		AdvancedThemeConfigurationActivity global = advanced(Preferences.GLOBAL);
		// The round-corner option must exist as a check box; the cast would throw if it were
		// another preference type.
		assertTrue(((CheckBoxPreference) global.findPreference("PREF_IS_ROUND_CORNER")) != null);
		global.onPreferenceClick(global.findPreference("APPLY"));
		assertTrue(global.isFinishing());
		assertEquals("Black", Preferences.getThemeVal(context, Preferences.BOOKMARK));
	}
}

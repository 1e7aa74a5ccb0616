/*
 * Builds the advanced theme screen for the widget type passed in the launch extras. Preferences in
 * the XML carry keys with a literal "%d"; onCreate finds each one by that key, gives it a key for
 * this widget type and loads its saved value through Preferences. Controls are then disabled with
 * a summary on non-pro installs, and the custom theme is disabled before Froyo. Clicks go to
 * onPreferenceClick, which opens a color dialog for the custom theme color or, on APPLY, copies
 * the global values to every widget type before finishing.
 */
package com.evvilin.colorize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evvilin.core.ColorPicker.AmbilWarnaPreference;
import com.evvilin.core.DialogSeekbar.DialogSeekBarPreference;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.Verify.VerifyService;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AdvancedThemeConfigurationActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	
	/**
	 * Chooses the XML resource and the suffix for every per-widget preference key.
	 */
	protected int mWidgetType;
	protected String mPrefThemeColorKey;
	protected boolean IsProversion;
	protected Context mContext;
	/**
	 * Only ever set to 0, and both onOk and colorChanged store a color only when it is 0.
	 */
	private int mColorType = 0;
	@Override
	protected void onResume() {
        super.onResume();
	}

	@Override
	protected void onPause() {
        super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent launchIntent = getIntent();
        final Bundle extras = launchIntent.getExtras();
        if (extras != null)
        {
        	// A missing key yields Preferences.INVALID_WIDGET_TYPE.
        	mWidgetType = extras.getInt("EXTRA_WIDGET_TYPE", Preferences.INVALID_WIDGET_TYPE);
        } else {
        	finish();
        }

		if(mWidgetType == Preferences.GLOBAL) {
    		addPreferencesFromResource(R.xml.preferences_advanced_global_theme);	
    	} else
			addPreferencesFromResource(R.xml.preferences_advanced_theme);
		
		mContext = getApplicationContext();

		IsProversion = VerifyService.IsProVersion(mContext);

		mPrefThemeColorKey = Preferences.getCustomThemeColorKey(mWidgetType);
		
		// Each preference must be found by its placeholder key before setKey renames it; after the
		// rename only the new key finds it.
		CheckBoxPreference checkBoxShowHeader = (CheckBoxPreference) findPreference("PREF_SHOW_WIDGET_HEADER_%d");
		checkBoxShowHeader.setKey(Preferences.getShowHeaderKey(mWidgetType));
		checkBoxShowHeader.setChecked(Preferences.getShowHeaderVal(this, mWidgetType));
		
		final CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("PREF_CUSTOM_THEME_%d");
		checkBox.setKey(Preferences.getCustomThemeKey(mWidgetType));
		checkBox.setChecked(Preferences.getCustomThemeVal(this, mWidgetType));
		
		ListPreference theme = (ListPreference) findPreference("PREF_THEME_%d");
		theme.setKey(String.format("PREF_THEME_%d", mWidgetType));
		
		try {
			// Hide the themes that need Froyo and the pro version
			if(!Utils.IsFroyo() || !IsProversion) {
				CharSequence[] Entries = getResources().getTextArray(R.array.theme_entries);
				// Sized on the assumption that each of the four names appears once: with 10
				// entries, 6 slots are filled.
				CharSequence[] tmp = new CharSequence[Entries.length - 4];
				for (int i = 0, j = 0; i < Entries.length; i++) {
					if(Entries[i].equals("Holo") || Entries[i].equals("Magenta") || Entries[i].equals("Purple") || Entries[i].equals("Light Purple")) {
						continue;
					}
					
					tmp[j++] = Entries[i]; 
				}
				theme.setEntries(tmp);
				// Entries and values use the same array, so the stored value is the displayed
				// theme name.
				theme.setEntryValues(tmp);
			}
		} finally {
			theme.setDefaultValue("Black");	
			theme.setValue(Preferences.getString(this, String.format("PREF_THEME_%d", mWidgetType), "Black"));
		}
		
		Preference pref = findPreference("PREF_CUSTOM_THEME_COLOR_%d");
		pref.setKey(mPrefThemeColorKey);
		pref.setDefaultValue(Preferences.getCustomThemeColorVal(this, mWidgetType));
		// The color item follows the checkbox's new key, so it is enabled only while the custom
		// theme is checked.
		pref.setDependency(Preferences.getCustomThemeKey(mWidgetType));
		pref.setEnabled(checkBox.isChecked());
		
		checkBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// CheckBoxPreference toggles itself before calling this listener, so isChecked
				// already holds the new state; returning false leaves default handling in place.
				pref.setEnabled(checkBox.isChecked());
				return false;
			}
		});
		
		// Hiding the header also turns off the custom-theme option; the listener below also
		// requires Froyo when re-enabling.
		checkBox.setEnabled(checkBoxShowHeader.isChecked());
		checkBoxShowHeader.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				checkBox.setEnabled(checkBoxShowHeader.isChecked() && Utils.IsFroyo());
				return false;
			}
		});
		
		ListPreference highlightGroup = (ListPreference) findPreference("PREF_HIGHLIGHT_COLOR_%d");
		highlightGroup.setKey(Preferences.getHighlightColorKey(mWidgetType));
		highlightGroup.setValue(Preferences.getHighlightColorVal(this, mWidgetType));
		
		ListPreference prefFont = (ListPreference) findPreference("PREF_FONT_SIZE_%d");
		prefFont.setKey(Preferences.getFontSizeKey(mWidgetType));
		prefFont.setValue(String.valueOf(Preferences.getFontSizeVal(this, mWidgetType)));
		prefFont.setDefaultValue(String.valueOf(Preferences.getFontSizeVal(this, mWidgetType)));
		
		AmbilWarnaPreference prefBG = (AmbilWarnaPreference) findPreference("PREF_BG_COLOR_%d");
		prefBG.setKey(Preferences.getBGColorKey(mWidgetType));
		
		CheckBoxPreference dateOnTopCheckBox = (CheckBoxPreference) findPreference("PREF_DATE_ON_TOP_%d");
		// Date-on-top stays editable only for these five widget types.
		if(mWidgetType != Preferences.FACEBOOK && mWidgetType != Preferences.TWITTER 
				&& mWidgetType != Preferences.TIMELINE && mWidgetType != Preferences.GLOBAL
				&& mWidgetType != Preferences.GOOGLEREADER) {
			dateOnTopCheckBox.setEnabled(false);
		}
		dateOnTopCheckBox.setKey(Preferences.getDateOnTopKey(mWidgetType));
		dateOnTopCheckBox.setChecked(Preferences.getDateOnTopVal(this, mWidgetType));

        CheckBoxPreference checkBoxRoundCorner= (CheckBoxPreference) findPreference("PREF_IS_ROUND_CORNER");
        // Unlike the others, this key has no widget suffix, so all widget types share one
        // round-corner value.
        checkBoxRoundCorner.setKey("PREF_IS_ROUND_CORNER");
        checkBoxRoundCorner.setChecked(Preferences.getIsRoundCorner(mContext));

		Preference prefApply = findPreference("APPLY");
		
		if(!IsProversion) {
			checkBoxShowHeader.setEnabled(false);
			checkBox.setEnabled(false);
			pref.setEnabled(false);
			highlightGroup.setEnabled(false);
			prefBG.setEnabled(false);
			prefBG.setSummary(R.string.require_pro_version);
			checkBoxShowHeader.setSummary(R.string.require_pro_version);
			pref.setSummary(R.string.require_pro_version); 
			checkBox.setSummary(R.string.require_pro_version);
			highlightGroup.setSummary(R.string.require_pro_version);
			dateOnTopCheckBox.setEnabled(false);
			dateOnTopCheckBox.setSummary(R.string.require_pro_version);
			prefFont.setEnabled(false);
			prefFont.setSummary(R.string.require_pro_version);
			try {
                checkBoxRoundCorner.setEnabled(false);
                checkBoxRoundCorner.setSummary(R.string.require_pro_version);
            } catch (Exception ex) {

            }
		}
		
		// Runs after the pro check, so before Froyo the color summary reads doesnotsupport21 even
		// on non-pro installs.
		if(!Utils.IsFroyo()) {
			checkBox.setEnabled(false);
			pref.setSummary(R.string.doesnotsupport21);
		}
		// Outside the global screen APPLY only finishes, as each preference already stores its own
		// value.
		if(mWidgetType != Preferences.GLOBAL)
			prefApply.setTitle(R.string.pref_save);
		
		prepareBtn("APPLY");
		
		// Uses the renamed key, since the placeholder key no longer finds the color preference.
		prepareBtn(mPrefThemeColorKey);
	
	}
	
	/**
	 * A missing preference makes findPreference return null; the NullPointerException is caught
	 * and printed.
	 */
	protected void prepareBtn(final String button) {
		try {
			Preference pref = findPreference(button);
			pref.setOnPreferenceClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * prefKey is a format pattern: "PREF_THEME_%d" with widgetType 3 becomes "PREF_THEME_3", and
	 * the stored value under that key becomes the default.
	 */
	protected ListPreference initListPreference(final String prefKey, final int widgetType,
			final String aDefault){
    	ListPreference lp = (ListPreference)this.findPreference(prefKey);
    	lp.setKey(String.format(prefKey, widgetType));
    	lp.setDefaultValue(Preferences.getString(this, String.format(prefKey, widgetType), aDefault));
    	return lp;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if(key.equals(mPrefThemeColorKey)) {
			mColorType = 0;
			// The dialog opens at the stored custom color, and only OK writes the picked color.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Preferences.getCustomThemeColorVal(this, mWidgetType), "", new AmbilWarnaDialog.OnAmbilWarnaListener() {
 
		                    @Override
		                    public void onOk(AmbilWarnaDialog dialog, int color) {
		                    	if(mColorType == 0)
		                    		Preferences.setPref(mContext, mPrefThemeColorKey, color);
		                    }
		                          
		                   @Override
		                   public void onCancel(AmbilWarnaDialog dialog) {
		                          //cancel was selected by the user
		                   }
    		});
    		
    		dialog.show();
		}
		else if(key.equals("APPLY")) {
			// Copying runs only for pro installs on the global screen; in every case the screen
			// closes.
			if(IsProversion && mWidgetType == Preferences.GLOBAL) {
				Apply();
				Utils.resetAllWidget(mContext);
			}
			finish();
		}
		return false;
	}
	
	public void colorChanged(int color) {
		if(mColorType == 0) {
			Preferences.setPref(mContext, mPrefThemeColorKey, color);
		}
	}
	
	private void Apply() {
		// The nine widget types that receive the global settings; GLOBAL itself is not among them.
		int[] listAllWidget = new int[] { Preferences.TWITTER, Preferences.FACEBOOK, Preferences.TIMELINE, Preferences.CALENDAR, Preferences.MESSAGE, Preferences.CONTACT, Preferences.BOOKMARK, Preferences.AGENDA, Preferences.GOOGLEREADER };
			
    	for(int i: listAllWidget) {	    		
    		// Each line reads a value under the global screen's key and writes it under widget
    		// type i's key.
    		Preferences.setPref(this, Preferences.getHeaderFontColorKey(i), Preferences.getHeaderFontColorVal(this, mWidgetType));
    		Preferences.setPref(this, Preferences.getFontSizeKey(i), String.valueOf(Preferences.getFontSizeVal(this, mWidgetType)));
    		Preferences.setPref(this, Preferences.getCustomThemeKey(i), Preferences.getCustomThemeVal(this, mWidgetType));
    		Preferences.setPref(this, Preferences.getCustomThemeColorKey(i), Preferences.getCustomThemeColorVal(this, mWidgetType));
    		Preferences.setPref(this, Preferences.getShowHeaderKey(i), Preferences.getShowHeaderVal(this, mWidgetType));
    		Preferences.setPref(this, Preferences.getHighlightColorKey(i), Preferences.getHighlightColorVal(this, mWidgetType));
    		Preferences.setPref(this, Preferences.getDateOnTopKey(i), Preferences.getDateOnTopVal(this, mWidgetType));
    		Preferences.setPref(this, Preferences.getThemeKey(i), Preferences.getThemeVal(this, mWidgetType));
    		Preferences.setPref(this, Preferences.getBGColorKey(i), Preferences.getBGColorVal(this, mWidgetType));

    	}
	}
	
	/**
	 * Sets a preference's summary to its new value before accepting it: list values map to the
	 * title at the same index, so fValues and fTitles must be parallel. An unmatched value or
	 * another preference type leaves the summary null.
	 */
	private class SetCurValue implements Preference.OnPreferenceChangeListener {
        private final CharSequence[] fValues;
        private final CharSequence[] fTitles;

        public SetCurValue(CharSequence[] Titles, CharSequence[] Values) {
        	fValues = Values;
        	fTitles = Titles;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
                CharSequence curVal = null;

                if (preference instanceof ListPreference) {

                        for (int i = 0; i < fValues.length; ++i) {
                                if (fValues[i].equals(newValue)) {
                                        curVal = fTitles[i];
                                        break;
                                }

                        }
                } else if (preference instanceof EditTextPreference) {
                        curVal = newValue.toString();
                } else if (preference instanceof DialogSeekBarPreference) {
                	curVal = newValue.toString();
                }

                preference.setSummary(curVal);
                return true;
        }
}
}

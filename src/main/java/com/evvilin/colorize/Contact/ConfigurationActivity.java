/*
 * Configuration screen for one contact widget. After the base class builds the screen from the
 * contact preference layout, it fills the group list from the contacts provider and restores four
 * check boxes from saved preferences. Without the pro version it disables three of those boxes,
 * then adds LOGIN and SAVE buttons. SAVE returns the widget id as an OK result and resets the
 * widget. The inner SetCurValue listener keeps a list's summary showing the title of the value
 * just chosen.
 */
package com.evvilin.colorize.Contact;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.ContactsContract;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

public class ConfigurationActivity extends BaseConfigurationActivity  {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already has the layout and widget type while
		// it runs.
		mPreferenceID=R.xml.preferences_contact;
		mWidgetType=Preferences.CONTACT;
		super.onCreate(savedInstanceState);
		
        prepareContactGroups();

        CheckBoxPreference checkBoxHiddenName=(CheckBoxPreference) findPreference("PREF_HIDEN_NAME");
        checkBoxHiddenName.setKey("PREF_HIDEN_NAME");
		checkBoxHiddenName.setChecked(Preferences.getHiddenName(mContext));
		
        CheckBoxPreference checkBoxHasPhone=(CheckBoxPreference) findPreference("PREF_HAS_PHONE_NUMBER");
        checkBoxHasPhone.setKey("PREF_HAS_PHONE_NUMBER");
		checkBoxHasPhone.setChecked(Preferences.getHasPhoneNumber(mContext));

        CheckBoxPreference checkBoxItemBG=(CheckBoxPreference) findPreference("RREF_ITEM_BG");
        checkBoxItemBG.setKey("RREF_ITEM_BG");
        checkBoxItemBG.setChecked(Preferences.getItemBG(mContext));

        // The key in the XML is a "%d" template; it is replaced with the contact-specific key
        // before the saved value is applied.
        CheckBoxPreference checkBoxTextPosition=(CheckBoxPreference) findPreference("PREF_THUMBNAIL_POSITION_%d");
        checkBoxTextPosition.setKey(Preferences.getTextPositionKey(Preferences.CONTACT));
		checkBoxTextPosition.setChecked(Preferences.getTextPositionVal(mContext,Preferences.CONTACT));

        
        // IsProversion comes from the base class. When it is false, three boxes are greyed out
        // with an explanatory summary; the has-phone-number box stays enabled either way.
        if(!IsProversion) {
        	checkBoxTextPosition.setEnabled(false);
        	checkBoxTextPosition.setSummary(R.string.require_pro_version);
    		checkBoxHiddenName.setEnabled(false);
    		checkBoxHiddenName.setSummary(R.string.require_pro_version);
    		checkBoxItemBG.setEnabled(false);
    		checkBoxItemBG.setSummary(R.string.require_pro_version);
        }
        // The keys given here are the ones onPreferenceClick compares, with LOGIN falling through
        // to the base class.
        prepareBtn("LOGIN");
        prepareBtn("SAVE");
	}

	
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	if(preference.getKey().equals("SAVE")) {
    		Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            resetWidget();
            finish();
            return false;
    	}
    	else {
    		return super.onPreferenceClick(preference);
    	}
 
    }
 
    /**
     * Builds two parallel arrays for the group list. Index 0 is "all contacts" with value "0" and
     * index 1 is "starred" with GROUP_STARRED. With the pro version, each row of
     * ContactsContract.Groups follows as title and _ID.
     */
    private void prepareContactGroups()
    {
    	ListPreference selectGroup=(ListPreference)findPreference("GroupId-%d");
        // The key is made per widget id, so each widget instance keeps its own group choice.
        selectGroup.setKey(Preferences.getGroupIDKey(mAppWidgetId));
        
    	String[] projection = new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE};
    	
    	if(VerifyService.IsProVersion(mContext)) {
        	Cursor groupCursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, null, null, null);
    		
            // Two extra slots hold the fixed entries; for example 3 groups give 5 entries, with
            // the groups at indices 2 to 4.
            CharSequence[] Titles=new CharSequence[groupCursor.getCount()+2];
            CharSequence[] Values=new CharSequence[groupCursor.getCount()+2];


            int i=0;
            Titles[i]=getString(R.string.pref_all_contacts);
            Values[i]=String.valueOf(0L);
            i++;
            Titles[i]=getString(R.string.pref_starred);
            Values[i]=String.valueOf(Preferences.GROUP_STARRED);
            i++;
            
        	groupCursor.moveToFirst();
        	while(groupCursor.isAfterLast()==false) {
        		// Columns are read by name; "_id" and "title" are the Groups._ID and TITLE columns
        		// requested in the projection.
        		Values[i]=groupCursor.getString(groupCursor.getColumnIndex("_id"));
        		Titles[i]=groupCursor.getString(groupCursor.getColumnIndex("title"));    		
        		i++;
            	groupCursor.moveToNext();
        	}
        	groupCursor.close();

        	// The listener only reacts to user changes, replacing the summary with the title that
        	// matches the new value.
        	selectGroup.setOnPreferenceChangeListener(new SetCurValue(Titles,Values));

            selectGroup.setEntries(Titles);
            selectGroup.setEntryValues(Values);
            // ListPreference shows an entry as selected only when this stored id string equals one
            // of the Values entries.
            selectGroup.setValue(String.valueOf(Preferences.getGroupID(this,mAppWidgetId)));
    	}
    	else {
            CharSequence[] Titles=new CharSequence[2];
            CharSequence[] Values=new CharSequence[2];
            int i=0;
            Titles[i]=getString(R.string.pref_all_contacts);
            Values[i]=String.valueOf(0L);
            i++;
            Titles[i]=getString(R.string.pref_starred);
            Values[i]=String.valueOf(Preferences.GROUP_STARRED);
    		i++;

    		selectGroup.setOnPreferenceChangeListener(new SetCurValue(Titles,Values));

            selectGroup.setEntries(Titles);
            selectGroup.setEntryValues(Values);
            selectGroup.setValue(String.valueOf(Preferences.getGroupID(this,mAppWidgetId)));    		
    	}

    }

    private void prepareShowName() {
    }
    
    private void prepareNameKinds() {
    }
    
    private void prepareOnClick() {
    }
    
    private void prepareDisplayLabel() {
    }

    
    
    /**
     * Holds the same parallel title/value arrays the list was given, so a chosen value can be
     * mapped back to its title by index.
     */
    private class SetCurValue implements Preference.OnPreferenceChangeListener {
    	private final CharSequence[] fValues;
    	private final CharSequence[] fTitles;
    	
    	public SetCurValue(CharSequence[] Titles,CharSequence[] Values) {
    		fValues=Values;
    		fTitles=Titles;
    	}

    	@Override
    	public boolean onPreferenceChange(Preference preference, Object newValue) {
    		CharSequence curVal=null;
    		// Set summary to be the user-description for the selected value
    		if(preference instanceof ListPreference) {
	            for(int i=0;i<fValues.length;i++) {
	            	// Linear search where the first equal value wins; for example "0" maps to the
	            	// all-contacts title. If nothing matches, curVal stays null and the summary is
	            	// cleared.
	            	if(fValues[i].equals(newValue)) {
	            		curVal=fTitles[i];
	            		break;
	            	}
	            }
    		}
    		else if(preference instanceof EditTextPreference) {
    			curVal=newValue.toString();
    		}

            preference.setSummary(curVal);


            // Returning true lets the preference store the new value.
            return true;
        }
    };

}

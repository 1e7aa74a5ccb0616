/*
 * Base screen for configuring one home-screen widget, built on the framework preference screen. A
 * subclass must set mPreferenceID and mWidgetType before calling onCreate here, because the XML is
 * loaded from mPreferenceID first and template keys such as "PREF_APP_%d" are then rewritten with
 * mWidgetType, so each widget type reads and writes its own stored values. onCreate also shows a
 * one-time notice, migrates background colors once, and reports cancellation for the widget id by
 * default. Preference clicks either open other activities or clear the cache on a background
 * thread. The chosen application comes back through onActivityResult.
 */
package com.evvilin.colorize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evvilin.core.AssetsHelper;
import com.evvilin.core.Contact.ContactManager;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.Verify.VerifyService;
import com.fenreto.android.logcollector.SendLogActivity;

import java.io.File;
import java.util.Date;

public class BaseConfigurationActivity extends PreferenceActivity implements	Preference.OnPreferenceClickListener  {
	
	/**
	 * Request code for the application picker; its result is stored under mPrefAppKey in
	 * onActivityResult.
	 */
	protected static final int REQUEST_APPLICATION = 0;
	/**
	 * Request code for the log-report screen; its result falls to the default branch and is
	 * ignored.
	 */
	protected static final int REQUEST_BUG = 1;
	protected Context mContext;
	/**
	 * Substituted into every "%d" key template, so it must hold the subclass's widget type before
	 * onCreate runs.
	 */
	protected int mWidgetType;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	protected boolean IsProversion;
	/**
	 * XML preference resource loaded at the very start of onCreate; a subclass has to assign it
	 * before calling super.onCreate.
	 */
	protected int mPreferenceID;
	/**
	 * Key of the preference that picks which application to launch. It is matched in
	 * onPreferenceClick and written in onActivityResult.
	 */
	protected String mPrefAppKey;
	private static final int DIALOG_CLEAR_CACHE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before any findPreference call below, which would otherwise find nothing.
        addPreferencesFromResource(mPreferenceID);
                
        Utils.createCacheDirectory();        
        mContext = getApplicationContext();
        IsProversion = VerifyService.IsProVersion(mContext);
        
        // Show warning once per version
        String versionNumber = Utils.getVersionNumber(mContext);
        // The version string itself is the stored flag's key, so the notice appears once per
        // version. The flag is saved before the dialog is shown, so closing the dialog in any way
        // does not bring it back.
        if (!Preferences.getBoolean(mContext,versionNumber)) {
        	Preferences.setPref(mContext,versionNumber,true);
        	
        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        	alertDialog.setTitle("WARNING");
        	alertDialog.setMessage(AssetsHelper.getNotice(mContext));
        	alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
        	  public void onClick(DialogInterface dialog, int which) {
        		  dialog.cancel();
        	  }
        	});	
        	alertDialog.show();
        }
    	
        // Fix Transparent: merge the background alpha into opaque background colors
        
        if (!Preferences.getBoolean(mContext,"FIX_TRAN")) {
        	// The flag is set before the loop, so this migration runs only once even if some
        	// widget's color read throws and is skipped.
        	Preferences.setPref(mContext,"FIX_TRAN",true);
        	
        	int widgets[] = {Preferences.TWITTER, Preferences.FACEBOOK, Preferences.TIMELINE, Preferences.CALENDAR, Preferences.MESSAGE, Preferences.CONTACT, Preferences.BOOKMARK, Preferences.AGENDA, Preferences.GOOGLEREADER};
        	
        	for (int widget_id : widgets) {
        		try {
	            	int c = Preferences.getBGColorVal(mContext,widget_id);
	            	// Only fully opaque colors are rewritten, keeping their RGB and taking the
	            	// alpha from the separate alpha setting. For example, 0xFF336699 with a stored
	            	// alpha of 128 becomes 0x80336699.
	            	if (Color.alpha(c)==255) {
	            		Preferences.setPref(mContext,Preferences.getBGColorKey(widget_id),Color.argb(Preferences.getBackgroundAlphaVal(mContext,widget_id),Color.red(c),Color.green(c),Color.blue(c)));
	            	}
	                
	            } catch (Exception e) {
	            }
        	}
        }
 
				
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            
            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // Setting RESULT_CANCELED up front means that leaving this screen without a later
            // explicit result reports cancellation to the widget host for this id.
            setResult(RESULT_CANCELED, resultValue);
            
        }  else {
        	// finish only schedules closing, so the rest of onCreate still runs, with mAppWidgetId
        	// left at INVALID_APPWIDGET_ID.
        	finish();
        }
        
        // Register widget app
        mPrefAppKey = Preferences.getWidgetAppKey(mWidgetType);
        try
        {
            // Renames "PREF_APP_%d" to, for example, "PREF_APP_3" for type 3. If that preference
            // is missing from the XML, the null dereference is caught and skipped.
            initStringPreference("PREF_APP_%d", mWidgetType,"");
        }catch (Exception e) {
        }  
        
        // Header font color
        initIntPreference("PREF_HEADER_FONT_COLOR_%d",mWidgetType);
        
        // Free versions keep the font preference visible but disabled, with a summary explaining
        // the requirement.
        if (!IsProversion) {
	        findPreference("PREF_FONT").setEnabled(false);
	        findPreference("PREF_FONT").setSummary(R.string.require_pro_version);
        }
        
        // The popup checkbox only exists for these three widget types.
        if (mWidgetType == Preferences.FACEBOOK || mWidgetType == Preferences.TWITTER || mWidgetType == Preferences.TIMELINE ) {
            CheckBoxPreference checkBox = initIntCheckBoxPreference("PREF_POPUP_%d",mWidgetType);  
            // Applies the stored value directly, since changing the key after inflation does not
            // reload the checked state from storage.
            checkBox.setChecked(Preferences.getBoolean(this,String.format("PREF_POPUP_%d", mWidgetType)));
        }
        
        // Keys absent from a given screen's XML are skipped silently by prepareBtn.
        prepareBtn("PREF_MORE_APP");
        prepareBtn("ABOUT");
        prepareBtn("ADVANCED_THEME");
        prepareBtn("ADVANCED_SETTINGS");
        prepareBtn("CLEARCACHE");
        prepareBtn("CLEAR_ALL_CACHE");
        prepareBtn("BACKUP_THEME");
        prepareBtn("RESTORE_THEME");
        prepareBtn("SHARE_THEME");
        prepareBtn("PRO");
        prepareBtn("REPORT");
        prepareBtn(mPrefAppKey);
	}
	
	protected void resetWidget() {
		Utils.resetWidget(mContext, mAppWidgetId);
	}
				 
	/**
	 * Each init method looks up the preference by its template key and then renames it, so it can
	 * be called only once per preference. After the rename, the template key no longer matches.
	 */
	protected Preference initIntPreference(String key, int widgetType)
	{
	       Preference pref = findPreference(key);
	       pref.setKey(String.format(key, widgetType));	       
	       // Passes -1 to Preferences.getInt as the fallback when nothing is stored under the
	       // formatted key.
	       pref.setDefaultValue(Preferences.getInt(this,String.format(key, widgetType),-1));
	       
	       return pref;
	}
	
	protected Preference initStringPreference(String key, int widgetType, String def)
	{
		Preference pref = findPreference(key);
	       pref.setKey(String.format(key, widgetType));	       
	       pref.setDefaultValue(Preferences.getString(this,String.format(key, widgetType),def));
	       
	       return pref;
	}
	
	protected CheckBoxPreference initIntCheckBoxPreference(String key, int widgetType)
	{
	       CheckBoxPreference checkBox = (CheckBoxPreference)findPreference(key);
	       checkBox.setKey(String.format(key, widgetType));	       
	       checkBox.setDefaultValue(Preferences.getBoolean(this,String.format(key, widgetType)));
	       
	       return checkBox;
	}
	
	/**
	 * Same as the two-argument form, but also makes the checkbox depend on the preference named by
	 * dependency.
	 */
	protected CheckBoxPreference initIntCheckBoxPreference(String key, String dependency, int widgetType)
	{
	       CheckBoxPreference checkBox = (CheckBoxPreference)findPreference(key);
	       checkBox.setKey(String.format(key, widgetType));	       
	       checkBox.setDefaultValue(Preferences.getBoolean(this,String.format(key, widgetType)));
	       checkBox.setDependency(dependency);
	       return checkBox;
	}
	
	protected ListPreference initListPreference(String key, int widgetType, String def)
	{
		ListPreference list = (ListPreference)findPreference(key);
		list.setKey(String.format(key, widgetType));	          
		list.setDefaultValue(Preferences.getString(this,String.format(key, widgetType),def));
	       
	    return list;
	}
	

	/**
	 * Exceptions are swallowed so that a key with no preference on this screen does nothing.
	 */
	protected void prepareBtn(String btn) {
		try
		{
			findPreference(btn).setOnPreferenceClickListener(this);
		}catch (Exception e) {
			// do nothing
		}    
	}
	    
	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();
		if (key.equals("PREF_MORE_APP"))
		{
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse("https://play.google.com/store/search?q=example-developer&c=apps"));
			startActivity(i);
		} else if (key.equals(mPrefAppKey)) {
			Intent intent = new Intent(this, ActionInstalledApplications.class);
			startActivityForResult(intent, REQUEST_APPLICATION);
		} else if (key.equals("ABOUT"))
		{
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (key.equals("PRO"))
		{
			Intent intent = new Intent(this, VerifyActivity.class);
			startActivity(intent);
		} else if (key.equals("SHARE_THEME") || key.equals("BACKUP_THEME") || key.equals("RESTORE_THEME"))
		{
			Intent intent = new Intent(this, ShareThemeActivity.class);
			intent.putExtra("EXTRA_DATA", key);
			startActivity(intent);
			
		} else if (key.equals("ADVANCED_THEME")) {
			Intent intent = new Intent(this, AdvancedThemeConfigurationActivity.class);
			intent.putExtra("EXTRA_WIDGET_TYPE", mWidgetType);
			startActivity(intent);		
		} else if (key.equals("ADVANCED_SETTINGS")) {
			Intent intent = new Intent(this, AdvancedThemeConfigurationActivity.class);
			// Same activity as ADVANCED_THEME, but given Preferences.GLOBAL instead of this
			// screen's widget type.
			intent.putExtra("EXTRA_WIDGET_TYPE", Preferences.GLOBAL);
			startActivity(intent);		
		} else if (key.equals("REPORT")) {
			Intent intent = new Intent(this, SendLogActivity.class);
			String[] emails = {"developer@example.com"};
			intent.putExtra(Intent.EXTRA_EMAIL, emails);			
			startActivityForResult(intent, REQUEST_BUG);	
		} else if (key.equals("CLEARCACHE") || key.equals("CLEAR_ALL_CACHE")) {	
			// The progress dialog is shown first, and the file work then runs off the UI thread.
			showDialog(DIALOG_CLEAR_CACHE);
			new Thread() {
			    public void run() {		
			    	
			    	ContactManager.getContactManager().clear();
			    	
					File files = new File(Preferences.ExternalStorageDirectory+"/.colorize/");
					if(files != null) {
						File[] cacheFiles = files.listFiles();
						if (cacheFiles != null) {
							for(File f : cacheFiles)
							{							
								// Files whose names start with "favicon_" and subdirectories are
								// kept in both modes.
								if (f.isFile() && !f.getName().startsWith("favicon_") ) {
									if (key.equals("CLEAR_ALL_CACHE")) {
										f.delete();
									} else {
										// Delete files older than a week
										long date = f.lastModified();
										long current_date = new Date().getTime();							
										date = TimeUtils.utcToLocal(date);
										current_date = TimeUtils.utcToLocal(current_date);
										// Whole days since modification, truncated. A file changed
										// 8.5 days ago gives 8 and is deleted; one changed 7.9
										// days ago gives 7 and is kept.
										long days = (current_date - date) / 1000L / 60L / 60L / 24L;
										if (days > 7L) {
											f.delete();
										}
									}
								}
							}
						}
					}
					
					// Closes the settings screen once clearing has finished.
					finish();
		        }
			}.start();			
			
		}
		
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Any id other than DIALOG_CLEAR_CACHE yields null.
	    ProgressDialog dialog = null;
	    switch(id) { 
	    case DIALOG_CLEAR_CACHE:     
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage("Clearing Cache...");
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        dialog = progressDialog;
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_APPLICATION:
				Bundle bundle = data.getExtras();
				if (bundle != null) {					
					// The picker returns its choice under "DATA", which is saved under this widget
					// type's application key.
					Preferences.setPref(mContext, mPrefAppKey, bundle.getString("DATA"));
				}			
				break;
			default:
				break;
			}			
		}		
	}
		
	@Override
	public void onDestroy() {
	super.onDestroy();        
	}
}

/*
 * Exports the widget appearance settings as a newline-separated text of TYPE:KEY:VALUE lines.
 * Depending on the EXTRA_DATA extra, it then shares that text through a send chooser, writes it to
 * a backup file on external storage, or reads that file back and applies its lines. The export
 * text is built on every launch, before any branch, because restore also uses it as the list of
 * keys it will accept. All three actions run inside onCreate, and the activity finishes right
 * afterwards, so it shows no screen of its own.
 */
package com.evvilin.colorize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evvilin.core.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

public class ShareThemeActivity extends Activity 
{
	/**
	 * Only assigned and used inside the share branch of onCreate.
	 */
	private Intent mSendIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Defaults to empty, so a launch without extras matches none of the three actions and just
		// finishes.
		String type = "";
        Intent i = this.getIntent();
        Bundle b = i.getExtras();
        if(b!=null)
        	type = b.getString("EXTRA_DATA");
        
        // Each line is TYPE:KEY:VALUE, TYPE being S (string), B (boolean) or I (int)
        String str = "";
        // Widget types whose settings are exported
        final int [] widgets = {Preferences.TWITTER, Preferences.FACEBOOK, Preferences.CALENDAR, Preferences.AGENDA, Preferences.GOOGLEREADER, Preferences.TIMELINE, Preferences.BOOKMARK, Preferences.MESSAGE, Preferences.CONTACT};
		// The rounded-corner flag is not per widget, so it is written once before the loop. Each
		// line starts with a newline, so the text begins with an empty line, which restore skips.
		str+=("\nB:" + "PREF_IS_ROUND_CORNER" + ":" + Preferences.getIsRoundCorner(this));
		// For each widget id the loop emits the same sequence of lines, using the keys Preferences
		// returns for that id.
		for (int widget : widgets) 
		{
			
			str+=("\nB:" + Preferences.getShowHeaderKey(widget) + ":" + Preferences.getShowHeaderVal(this, widget));
			str+=("\nB:" + Preferences.getCustomThemeKey(widget) + ":" + Preferences.getCustomThemeVal(this, widget));
			str+=("\nI:" + Preferences.getCustomThemeColorKey(widget) + ":" + Preferences.getCustomThemeColorVal(this, widget));
			str+=("\nB:" + Preferences.getDateOnTopKey(widget) + ":" + Preferences.getDateOnTopVal(this, widget));
			str+=("\nS:" + Preferences.getThemeKey(widget) + ":" + Preferences.getThemeVal(this, widget));

			str+=("\nS:" + Preferences.getFontSizeKey(widget) + ":" + Preferences.getFontSizeVal(this, widget));
			str+=("\nS:" + Preferences.getHighlightColorKey(widget) + ":" + Preferences.getHighlightColorVal(this, widget));
			str+=("\nB:" + Preferences.getDateOnTopKey(widget) + ":" + Preferences.getDateOnTopVal(this, widget));
			str+=("\nI:" + Preferences.getBGColorKey(widget) + ":" + Preferences.getBGColorVal(this, widget));
			// Background alpha is read directly through getInt, with 85 passed as the default,
			// rather than through a dedicated value getter.
			str+=("\nI:" + Preferences.getBackgroundAlphaKey(widget) + ":" + Preferences.getInt(this, Preferences.getBackgroundAlphaKey(widget), 85));
			str+=("\nI:" + Preferences.getHeaderFontColorKey(widget) + ":" + Preferences.getHeaderFontColorVal(this, widget));
			
			// The font colour entries pass resolved colour resources as defaults, so an unset
			// colour is exported as a signed ARGB int. For example, an opaque black default would
			// appear as I:key:-16777216.
			str+=(getFontSetting(widget,	"PREF_TWEET_NAME_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_TWEET_CONTENT_FONT_COLOR",	getResources().getColor(R.color.widget_content)));
			str+=(getFontSetting(widget,	"PREF_TWEET_DATE_FONT_COLOR",	getResources().getColor(R.color.widget_date)));			
			str+=(getFontSetting(widget,	"PREF_TIME_NAME_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_TIME_CONTENT_FONT_COLOR",	getResources().getColor(R.color.widget_content)));
			str+=(getFontSetting(widget,	"PREF_TIME_DATE_FONT_COLOR",	getResources().getColor(R.color.widget_date)));
			str+=(getFontSetting(widget,	"PREF_TIME_LIKE_FONT_COLOR",	getResources().getColor(R.color.widget_comment_like)));
			str+=(getFontSetting(widget,	"PREF_MESS_NAME_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_MESS_CONTENT_FONT_COLOR",	getResources().getColor(R.color.widget_content)));
			str+=(getFontSetting(widget,	"PREF_MESS_DATE_FONT_COLOR",	getResources().getColor(R.color.widget_date)));
			str+=(getFontSetting(widget,	"PREF_GREADER_HEADLINE_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_GREADER_CONTENT_FONT_COLOR",	getResources().getColor(R.color.widget_content)));
			str+=(getFontSetting(widget,	"PREF_GREADER_SUBSCRIPTION_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_GREADER_DATE_FONT_COLOR",	getResources().getColor(R.color.widget_date)));
			str+=(getFontSetting(widget,	"PREF_FAC_NAME_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_FAC_CONTENT_FONT_COLOR",	getResources().getColor(R.color.widget_content)));
			str+=(getFontSetting(widget,	"PREF_FAC_DATE_FONT_COLOR",	getResources().getColor(R.color.widget_date)));
			str+=(getFontSetting(widget,	"PREF_FAC_LIKE_FONT_COLOR",	getResources().getColor(R.color.widget_comment_like)));
			str+=(getFontSetting(widget,	"PREF_CONT_NAME_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_CAL_MONTH_FONT_COLOR",	getResources().getColor(R.color.widget_month_header)));
			str+=(getFontSetting(widget,	"PREF_CAL_WEEKDAY_HEADER_FONT_COLOR",	getResources().getColor(R.color.widget_weekday_header)));
			str+=(getFontSetting(widget,	"PREF_CAL_WEEKEND_HEADER_FONT_COLOR",	getResources().getColor(R.color.widget_weekend_header)));
			str+=(getFontSetting(widget,	"PREF_CAL_WEEKDAY_FONT_COLOR",	getResources().getColor(R.color.widget_day_item)));
			str+=(getFontSetting(widget,	"PREF_BOOK_SITE_FONT_COLOR",	getResources().getColor(R.color.widget_item_name)));
			str+=(getFontSetting(widget,	"PREF_AGEN_DAY_FONT_COLOR",	getResources().getColor(R.color.widget_day_header)));
			str+=(getFontSetting(widget,	"PREF_AGEN_EVENT_FONT_COLOR",	getResources().getColor(R.color.widget_event)));
			str+=(getFontSetting(widget,	"PREF_AGEN_DATE_FONT_COLOR",	getResources().getColor(R.color.widget_date)));
			
		}
		// Plain string comparison on the extra picks the action; any other value falls through to
		// finish with nothing written or sent.
		if(type.equals("SHARE_THEME"))
		{
			mSendIntent = new Intent(android.content.Intent.ACTION_SEND);
			mSendIntent.setType("plain/text");
			// EXTRA_EMAIL takes an array of recipients, and the whole export text goes into the
			// message body.
			mSendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"themes@mail.example"});
			mSendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Colorize Share Theme");
			mSendIntent.putExtra(android.content.Intent.EXTRA_TEXT, str);
			// The chooser is started before the finish call at the end of onCreate, so the user
			// picks the sending app after this activity has closed.
			startActivity(Intent.createChooser(mSendIntent, getString(R.string.chooser_title)));
		}
		else if(type.equals("BACKUP_THEME"))
		{
			try
			{
				
				// Backup and restore share this fixed path under
				// Preferences.ExternalStorageDirectory. If creating or writing the file throws,
				// the catch below absorbs it and no toast is shown.
				File f = new File(Preferences.ExternalStorageDirectory + "/.colorize/backup_config");
				if(!f.exists())
					f.createNewFile();
	
				// FileWriter replaces any earlier content, so the file holds only the latest
				// export. The finally block closes the writer even when write throws.
				FileWriter fw = new FileWriter(f);
				try {
					fw.write(str);
				} finally {
					fw.close();
				}
				Toast.makeText(getApplicationContext(), "Colorize Theme Settings Backed up Successfully!", Toast.LENGTH_LONG).show();
			}
	        catch(Exception e) {}
		}
		else if(type.equals("RESTORE_THEME"))
		{
			try
			{
				
				File f = new File(Preferences.ExternalStorageDirectory + "/.colorize/backup_config");
				// A missing file is created empty. In that case the loop reads no lines and the
				// success toast still appears.
				if(!f.exists())
					f.createNewFile();
	
				// Only the settings that this activity exports may be restored
				Set<String> exportedKeys = new HashSet<String>();
				// Collects the allowed TYPE:KEY pairs from the export just built; for example, the
				// line I:PREF_X:42 contributes I:PREF_X. The leading empty line splits into a
				// single element and is skipped.
				for (String line : str.split("\n"))
				{
					String[] e = line.split(":", 3);
					if(e.length>=2)
						exportedKeys.add(e[0] + ":" + e[1]);
				}
	
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				while(true)
				{
					String s = br.readLine();
					
					if(s==null)
						break;
					
					// Without a limit, a value containing a colon splits into more than three
					// parts and the line is ignored. A line is applied only when its exact type
					// and key pair was exported, so a key cannot be restored under a different
					// type.
					String[] d = s.split(":");
					if(d.length==3 && exportedKeys.contains(d[0] + ":" + d[1]))
					{
						if(d[0].equals("S"))
							Preferences.setPref(getApplicationContext(), d[1], d[2]);
						else if(d[0].equals("B"))
							Preferences.setPref(getApplicationContext(), d[1], Boolean.valueOf(d[2]).booleanValue());
						else if(d[0].equals("I"))
							Preferences.setPref(getApplicationContext(), d[1], Integer.valueOf(d[2]).intValue());
					}
				}
				fr.close();
				Toast.makeText(getApplicationContext(), "Colorize Theme Settings Restored Successfully!", Toast.LENGTH_LONG).show();
			}
	        catch(Exception e) {}
		}
		
		// Reached after every branch, including share, so the activity does not stay open.
		finish();
	}
	/**
	 * Formats one integer line for a font colour setting of the given widget, passing def as the
	 * default value.
	 */
	private String getFontSetting(int widget, String key, int def)
	{
		return "\nI:" + Preferences.getPreferences(key, widget) + ":" + Preferences.getInt(this, key, def);
	}
}

/*
 * Popup menu for a calendar widget. It lists a go-to-top row when IsProVersion is true and a
 * settings row, each tagged with an action code. A tap dispatches on that code: it opens the
 * configuration screen, or it marks the widget as loading, optionally stores a PREF_DATA value,
 * and notifies every calendar widget to reload. The popup always closes after a tap.
 */
package com.evvilin.colorize.Calendar;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

public class CalendarMenu extends ListActivity {
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Context mContext;
    private ActionSelectorAdapter mAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    mContext = this.getApplicationContext();

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();

		if (extras != null) {
			// When no id extra is present, mAppWidgetId stays INVALID_APPWIDGET_ID and is passed
			// on as that value.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
		}


		// list the available menu options here
		setContentView(R.layout.menu_list);
		mAdapter = new ActionSelectorAdapter(this);
		setListAdapter(mAdapter);
	    // Automatic notification is off, so the adds cause a single refresh, at
	    // notifyDataSetChanged.
	    mAdapter.setNotifyOnChange(false);
		// The go-to-top row, tag "2", is only added when IsProVersion returns true.
		if (VerifyService.IsProVersion(mContext)) {
			mAdapter.add(new ActionItem(getString(R.string.gototop), "2", R.drawable.ic_menu_go_to_top));
		}
		
		// The settings row, tag "1", is added in every case.
		mAdapter.add(new ActionItem(getString(R.string.settings), "1", android.R.drawable.ic_menu_preferences));
	    
	    mAdapter.notifyDataSetChanged();

	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {

		String action = (String) v.getTag();
		
		if (action.equals("1")) {
			// This opens Preferences
			Intent settingsIntent = new Intent(mContext, ConfigurationActivity.class);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(settingsIntent);

		}else if (action.equals("2")){
			// The widget is first marked as loading with the calendar loading action, then all
			// calendar widgets are told their data changed so they reload.
			CalendarWidget.setLoading(mContext, new int[]{mAppWidgetId}, "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", true);
			CalendarDataProvider.notifyAllCalendarWidgetsModification(mContext);
		}else if (action.equals("3")){
			CalendarWidget.setLoading(mContext, new int[]{mAppWidgetId}, "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", true);
			// Tag "3" stores "M" and tag "4" stores "S" under the calendar PREF_DATA key before
			// the reload.
			Preferences.setPref(mContext, Preferences.getPreferences("PREF_DATA_%d", Preferences.CALENDAR), "M");
			CalendarDataProvider.notifyAllCalendarWidgetsModification(mContext);
		}else if (action.equals("4")){
			CalendarWidget.setLoading(mContext, new int[]{mAppWidgetId}, "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", true);
			Preferences.setPref(mContext, Preferences.getPreferences("PREF_DATA_%d", Preferences.CALENDAR), "S");
			CalendarDataProvider.notifyAllCalendarWidgetsModification(mContext);
		}

		
		// Finish runs for every tag, including any not matched above.
		finish();

		super.onListItemClick(l, v, position, id);
	}
	
    /**
     * A row's label, its action-code tag and its icon resource, where -1 means no icon.
     */
    static class ActionItem {
            String Name;
            String Action;
            int icon;
            public ActionItem(String n, String a, int i) {
                    Name = n;
                    Action = a;
                    icon = i;
            }
    }
    
    private class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {
        private final LayoutInflater mInflater;

        public ActionSelectorAdapter(Context context) {
                super(context, 0);
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.action_selector_item, parent, false);
                }

                ActionItem action = getItem(position);
                TextView label = (TextView) convertView;
                convertView.setTag(action.Action);

                label.setTextColor(Color.BLACK);
                label.setText(action.Name);

                // An icon id of -1 leaves the compound drawable untouched.
                if (action.icon != -1) {
            		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources() ,action.icon);
            		Drawable d = new BitmapDrawable(icon); 
            		label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                }
                return convertView;
        }
    }

}

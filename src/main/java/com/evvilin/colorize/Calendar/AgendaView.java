/*
 * Shows a list of calendar events for the time passed in the launch extras, followed by a "new
 * event" row. Each row's tag encodes what a tap should do: "eventId-begin-end" for an event or
 * "NEW-millis" for creation. onListItemClick splits the tag on "-" and starts the calendar view or
 * edit activity. The activity closes after any item tap, whenever it is paused, and on touches the
 * base class does not consume.
 */
package com.evvilin.colorize.Calendar;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

import java.util.Date;
import java.util.List;

public class AgendaView extends ListActivity {
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Context mContext;
    private ActionSelectorAdapter mAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to the current time when the launch intent has no extras.
		Long refTime = new Date().getTime();
		
		mContext = this.getApplicationContext();

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			// When extras exist but EXTRA_DATA_ID is missing, the activity closes before building
			// any list.
			if (extras.getString("EXTRA_DATA_ID") == null) { //Check for mandatory field
			    finish();
			    return;
			}
			// EXTRA_DATA_ID is a string holding epoch milliseconds.
			refTime = Long.valueOf(extras.getString("EXTRA_DATA_ID"));
			
		}


		// list the available menu options here
		setContentView(R.layout.menu_list);
		mAdapter = new ActionSelectorAdapter(this);
		setListAdapter(mAdapter);
	    // Automatic notification is turned off so the adds below cause one refresh, at
	    // notifyDataSetChanged.
	    mAdapter.setNotifyOnChange(false);
		
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	    
	    CalendarDataProvider calendarDataProvider = new CalendarDataProvider();
	    
	    
	    List<ClientEvent> ce = calendarDataProvider.calendarQuery2(sharedPref, mContext.getContentResolver(), refTime, 1, false, true, null);
		String title;
		boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
		for (ClientEvent c : ce){
			title = "";
			// A non-zero all-day value shows the all-day label instead of a time range.
			if (c.getAllDay() != 0){
				title = getString(R.string.all_day);
				title = title + " " + c.getTitle();
			}else{
				// Only times are shown, in 24-hour form when the preference says so.
				int flags = DateUtils.FORMAT_SHOW_TIME;
				if(is24HourFormat){
					flags = flags | DateUtils.FORMAT_24HOUR;
				}

				title = DateUtils.formatDateRange(mContext, c.getBeginUtc(), c.getEndUtc(), flags) + " " + c.getTitle();
			}
			// For example, event 12 running from 1000 to 2000 gets the tag "12-1000-2000"; icon -1
			// makes the row use its colour strip.
			mAdapter.add(new ActionItem(title, String.valueOf(c.getEventId()) + "-" + c.getBeginUtc() + "-" + c.getEndUtc(), c.getColor(), -1));
		}

		ce.clear();

		Date now = new Date(); //current time
		Date ref = new Date(refTime);

		// The new event starts on the reference date at the current hour and minute, with seconds
		// zeroed; for example, a reference of the 5th and a current time of 14:37:52 give 14:37:00
		// on the 5th.
		ref.setMinutes(now.getMinutes());
		ref.setHours(now.getHours());;
		ref.setSeconds(0);
		
		// Colour -1 with a real icon makes getView draw the add icon.
		mAdapter.add(new ActionItem(getString(R.string.new_event), "NEW-" + ref.getTime(), -1, android.R.drawable.ic_menu_add));
		
		mAdapter.notifyDataSetChanged();


	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {

		String data = (String) v.getTag();

		if (data.equals("1")) {
			// This opens Preferences
			Intent settingsIntent = new Intent(mContext, com.evvilin.colorize.Agenda.ConfigurationActivity.class);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(settingsIntent);

		}else if (data.startsWith("NEW")){
			//Add new event
	    Intent intentCalendar = new Intent(Intent.ACTION_EDIT);
	    intentCalendar.setType("vnd.android.cursor.item/event");
	    // Begin and end are both the "NEW-" time, so the new event starts with zero length.
	    intentCalendar.putExtra("beginTime", Long.valueOf(data.split("-")[1]));
	    intentCalendar.putExtra("endTime", Long.valueOf(data.split("-")[1]));
	    intentCalendar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    this.startActivity(intentCalendar);
		
        }else{ //Event clicked
        	
			// Above SDK 7 the com.android.calendar authority is used; older versions use the
			// calendar authority.
			boolean level7 = (Integer.parseInt(Build.VERSION.SDK) > 7);
			Uri eventsUri = Uri.parse("content://calendar/events");
			if (level7){
				eventsUri = Uri.parse("content://com.android.calendar/events");
			}
	
			// The tag splits into the event id at index 0, the begin time at 1 and the end time at
			// 2.
			Uri eventUri = ContentUris.withAppendedId(eventsUri, Long.valueOf(data.split("-")[0]));
			Intent intent = new Intent(Intent.ACTION_VIEW, eventUri); 
			intent.putExtra("beginTime", Long.valueOf(data.split("-")[1])); 
			intent.putExtra("endTime", Long.valueOf(data.split("-")[2])); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);

		}

		// Every tap closes the popup, whichever branch ran.
		finish();
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
    public void onDestroy() {
        
        try {
                // Any exception while detaching the adapter is ignored, so super.onDestroy still
                // runs.
                getListView().setAdapter(null);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }
	
	protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the popup from staying in the back stack.
        finish(); 
}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// A touch the activity does not consume, such as one outside the list, closes it and
		// counts as handled.
		boolean ret = super.onTouchEvent(event);
		if (!ret){
			finish();
			ret = true;
		}
		return ret;
	}
    
    /**
     * A row's label, tag, colour and icon resource; -1 marks no colour or no icon.
     */
    static class ActionItem {
            String Name;
            String Action;
            int icon;
            int color;
            public ActionItem(String n, String a, int c, int i) {
                    Name = n;
                    Action = a;
                    color = c;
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

            Drawable d = null;
                label.setTextColor(Color.BLACK);
                label.setText(action.Name);

                // An icon takes precedence over a colour; a colour gives both a solid strip and
                // the text colour.
                if (action.icon != -1) {
            		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources() ,action.icon);
            		d = new BitmapDrawable(icon); 
                } else if (action.color != -1) {
                 	
                    d = new BitmapDrawable(getCalendarColorBitmap(action.color));
                	label.setTextColor(action.color);
                }
                
                label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                
                
                return convertView;
        }
        
	    private Bitmap getCalendarColorBitmap(int ccolor){
		    // A 10 by 50 pixel bitmap filled with the calendar colour serves as the row's colour
		    // strip.
		    final Bitmap bitmap = Bitmap.createBitmap(10, 50, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap);

	        canvas.drawColor(ccolor);
			return bitmap;
	    }
        
}

}

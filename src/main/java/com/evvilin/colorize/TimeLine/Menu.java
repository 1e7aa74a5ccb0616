/*
 * Pop-up action list for a timeline widget. onCreate fills an ArrayAdapter of ActionItems, each
 * holding a label, an action tag and an icon, and getView stores the tag on the row view.
 * onListItemClick reads that tag back to open settings, refresh the widgets, or switch the
 * timeline's data source. The widget id arrives as an intent extra and stays INVALID_APPWIDGET_ID
 * when there are no extras.
 */
package com.evvilin.colorize.TimeLine;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.Facebook.FacebookDataProvider;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

public class Menu extends ListActivity {	
	private ActionSelectorAdapter mAdapter;
	private Context mContext;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
			
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
			
		setContentView(R.layout.menu_list);
		
		mAdapter = new ActionSelectorAdapter(this);
		
	    setListAdapter(mAdapter);

	    // Change notifications are held off while items are added and sent once at the end.
	    mAdapter.setNotifyOnChange(false);
	    // Only pro installs get the feed actions and the group rows. Settings, tag "1", is added
	    // for everyone and always comes last.
	    if (VerifyService.IsProVersion(mContext)) {
		    mAdapter.add(new ActionItem("New Feed", "S",R.drawable.ic_menu_new_feed));
			mAdapter.add(new ActionItem("Go to top", "2",R.drawable.ic_menu_go_to_top));
			mAdapter.add(new ActionItem("Profile", "P",R.drawable.ic_menu_profile_feed));
			mAdapter.add(new ActionItem("Twitter Messages", "DM",R.drawable.ic_menu_message));
			mAdapter.add(new ActionItem("Twitter Mentions", "M",R.drawable.ic_menu_mentions));
			
			// One row is added per Facebook group, ordered by bookmark_order, and the group _id
			// becomes its action tag.
			Cursor groupCursor = mContext.getContentResolver().query(FacebookDataProvider.CONTENT_URI_GROUP_DATA, 
					FacebookDataProvider.PROJECTION_GROUP, 
					null, null, 
					"bookmark_order");
			if (groupCursor != null) {
				String unread="", feedName="", feedAction="";	
				if (groupCursor.moveToFirst()) {
		
					do {
						unread = groupCursor.getString(FacebookDataProvider.GroupDataProviderColumns.unread.ordinal());
						// An unread count of "3" with the name "Hiking" gives "(3) Hiking"; a
						// count of "0" adds no prefix.
						feedName = unread.equals("0") ? "" : "("+ unread + ") ";
						feedName += groupCursor.getString(FacebookDataProvider.GroupDataProviderColumns.name.ordinal());
						feedAction = groupCursor.getString(FacebookDataProvider.GroupDataProviderColumns._id.ordinal());
						
						mAdapter.add(new ActionItem(feedName, feedAction,R.drawable.ic_menu_facebook_group));
					}while (groupCursor.moveToNext());
				}
			
				groupCursor.close();
			}
	    }
		mAdapter.add(new ActionItem("Settings", "1", android.R.drawable.ic_menu_preferences));

		mAdapter.notifyDataSetChanged();
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The tag is the ActionItem action that getView stored on the row.
		String tag = (String)v.getTag();
	    if (tag.equals("1")){
	    	Intent intent = new Intent(mContext,ConfigurationActivity.class);    	
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(intent);
	    }else if (tag.equals("2")){
	    	TimeLineWidget.setLoading(mContext, new int[]{mAppWidgetId}, "com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING", true);
	    	TimeLineDataProvider.forceNotifyAllWidgetsModification(mContext);
	    }else{
	    	TimeLineWidget.setLoading(mContext, new int[]{mAppWidgetId}, "com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING", true);
		    // Any other tag, whether a feed code or a group id, is saved as the timeline's data
		    // selection before the widgets are notified.
		    Preferences.setPref(mContext, Preferences.getPreferences("PREF_DATA_%d", Preferences.TIMELINE), tag);
		    	
		    TimeLineDataProvider.forceNotifyAllWidgetsModification(mContext);
		    	
	    	// For "S" no new data is requested here; every other choice loads data for this
	    	// widget.
	    	if (!tag.equals("S")) 
	    		TimeLineDataProvider.LoadNewData(mContext, mAppWidgetId);
	    }

		// The menu closes after every choice.
		finish();
		
		super.onListItemClick(l, v, position, id);
	}
	
	static class ActionItem {        
        String Name;
        String Action;
        int icon;

        public ActionItem(String name, String action, int icon) {
	            Name = name;
	            Action = action;
	            this.icon = icon;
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
			View view;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.action_selector_item, parent, false);
			} else {
				view = convertView;
			}

			ActionItem action = getItem(position);

			// The root of the item layout is itself the TextView, so the row view is cast
			// directly.
			TextView text = (TextView) view;
			view.setTag(action.Action);
			text.setTextColor(Color.BLACK);
			text.setText(action.Name);
			
			// An icon of -1 means no icon. Otherwise the resource is decoded and drawn to the left
			// of the label.
			if(action.icon != -1)
			{
			    Resources res = Menu.this.mContext.getResources();
			    Bitmap bm = BitmapFactory.decodeResource(res, action.icon);
			    BitmapDrawable d = new BitmapDrawable(bm);
			    text.setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
			}
			return view;
		}
	}
}

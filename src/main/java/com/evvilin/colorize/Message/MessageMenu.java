/*
 * Shows a two-entry action list for a Message widget. One entry opens that widget's configuration
 * screen, and the other marks all inbox SMS as read and reloads the widgets. The widget id comes
 * from the launching intent, each row's tag carries its action code, and the activity finishes
 * after any row is clicked.
 */
package com.evvilin.colorize.Message;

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

public class MessageMenu extends ListActivity 
	{
	private Context mContext;
	private ActionSelectorAdapter mAdapter;
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, and is passed on
	 * unchanged to both actions.
	 */
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();				
		
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {    	
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);   
        }		
	 
		setContentView(R.layout.menu_list);
	
		// Set up the action list
		mAdapter = new ActionSelectorAdapter(this);
		setListAdapter(mAdapter);
		// Automatic notification is off, so the two adds below refresh the list only once, at the
		// explicit notifyDataSetChanged.
		mAdapter.setNotifyOnChange(false);
	
		//
		// Add the different options
		mAdapter.add(new ActionItem("Mark all as read", "2", R.drawable.ic_menu_mark_as_read));
		mAdapter.add(new ActionItem("Settings", "1", android.R.drawable.ic_menu_preferences));
		mAdapter.notifyDataSetChanged();				
	}	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// The tag was set in getView from ActionItem.Action, so "1" opens settings and "2" marks
		// messages read; any other tag only closes the menu.
		final String btnName = (String)v.getTag();
		if (btnName.equals("1")) {
	        //Open the widget settings
			Intent intent = new Intent(mContext, ConfigurationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(intent);
		}else if (btnName.equals("2")) {
	        //Mark all as read & update
			MessageDataProvider.markAllAsRead(mContext);
			// Marking read runs first so that the reload that follows queries the updated inbox.
			MessageDataProvider.LoadNewData(mContext, mAppWidgetId);		
		}

        finish();		
		super.onListItemClick(l, v, position, id);
	}
	
	private class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {
		private final LayoutInflater mInflater;

		public ActionSelectorAdapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only a missing view is inflated; the row layout has to
			// be a TextView because it is cast directly.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_selector_item, parent, false);
			}

			final ActionItem action = getItem(position);
			final TextView textView = (TextView) convertView;
			textView.setTag(action.Action);
			textView.setTextColor(Color.BLACK);
			textView.setText(action.Name);
			// An icon of -1 means no drawable; both current items carry icons.
			if (action.icon != -1 ) {
				final Bitmap bit = BitmapFactory.decodeResource(mContext.getResources(), action.icon);
				Drawable d = new BitmapDrawable(bit);				
				   textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			}	

			return convertView;
		}
	}

	/**
	 * Holds a label, an action code that becomes the row tag, and a drawable resource id.
	 */
	static class ActionItem {
		String Name;
		String Action;
		int icon;
		
		public ActionItem(String name, String action, int i) {		
			this.Name = name;
			this.Action = action;
			this.icon = i;
		}
	}
}

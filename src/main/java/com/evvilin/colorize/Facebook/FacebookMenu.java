/*
 * Menu activity for one widget whose rows choose what that widget shows next. Each row is an
 * ActionItem whose action string becomes the row view's tag, and onListItemClick branches on that
 * tag. "1" opens settings and "2" marks the widget as loading and refreshes it. Any other tag is
 * stored as the widget type's data preference before the provider is told to reload. Pro builds
 * add a go-to-top row and one row per group read from FacebookDataProvider.
 */
package com.evvilin.colorize.Facebook;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class FacebookMenu extends ListActivity {
	private Context mContext;
	private ActionSelectorAdapter mAdapter;
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no widget id.
	 */
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
		setContentView(R.layout.menu_list);
		
		mAdapter = new ActionSelectorAdapter(this);
		setListAdapter(mAdapter);

		// Change notices are held while rows are added and sent once after the last add.
		mAdapter.setNotifyOnChange(false);
		mAdapter.add(new ActionItem("New Feed", "S", R.drawable.ic_menu_new_feed));
		mAdapter.add(new ActionItem("Profile", "P", R.drawable.ic_menu_profile_feed));
		
		if (VerifyService.IsProVersion(mContext)) {
			mAdapter.add(new ActionItem(getString(R.string.gototop), "2",R.drawable.ic_menu_go_to_top));
		}

		if (VerifyService.IsProVersion(mContext)) {
			final ContentResolver cr = mContext.getContentResolver();
			// Groups come back sorted by bookmark_order, and each becomes a row tagged with its
			// _id.
			final Cursor cursor = cr.query(FacebookDataProvider.CONTENT_URI_GROUP_DATA, FacebookDataProvider.PROJECTION_GROUP, null, null,
					"bookmark_order");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String unread = cursor.getString(FacebookDataProvider.GroupDataProviderColumns.unread.ordinal());
						// A nonzero unread count prefixes the name: unread "3" and name "Team"
						// give "(3) Team", while "0" gives just the name.
						unread = (unread.equals("0") ? "" : "("+unread+") ");
						unread += cursor.getString(FacebookDataProvider.GroupDataProviderColumns.name.ordinal());
						String group_id = cursor.getString(FacebookDataProvider.GroupDataProviderColumns._id.ordinal());
						mAdapter.add(new ActionItem(unread, group_id,R.drawable.ic_menu_facebook_group));

					} while (cursor.moveToNext());
				}

				cursor.close();
			}
			
		}
		
		// The settings row is added last, so it ends the list in every build.
		mAdapter.add(new ActionItem(getString(R.string.settings), "1",android.R.drawable.ic_menu_preferences));
		mAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String tag = (String) v.getTag();
		
		if (tag.equals("1")) {
			Intent intent = new Intent(mContext,ConfigurationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  mAppWidgetId);
			startActivity(intent);
		}else if(tag.equals("2")){
			// Go to top marks this widget as loading and tells every widget the data changed,
			// without changing the stored selection.
			FacebookWidget.setLoading(mContext, new int[]{mAppWidgetId},"com.evvilin.colorize.Facebook.action.NOTIFY_LOADING",true);
			FacebookDataProvider.notifyAllWidgetsModification(mContext);
		}else{
			FacebookWidget.setLoading(mContext, new int[]{mAppWidgetId},"com.evvilin.colorize.Facebook.action.NOTIFY_LOADING",true);
			// Any other tag (S, P or a group id) is saved as the data preference for this widget
			// type. Every tag except S also asks the provider to load new data for this widget.
			Preferences.setPref(mContext,Preferences.getPreferences("PREF_DATA_%d", Preferences.FACEBOOK), tag);
			FacebookDataProvider.notifyAllWidgetsModification(mContext);
			if (!tag.equals("S")){
				FacebookDataProvider.LoadingNewData(mContext, mAppWidgetId);
			}
		}

		// The menu closes after any choice.
		finish();
		super.onListItemClick(l, v, position, id);
	}
	
	static class ActionItem {
		
		/**
		 * An icon of -1 means the row has no image.
		 */
		public ActionItem(String name, String action,int icon) {
			Name = name;
			Action = action;
			this.icon = icon;
		}

		String Name;
		String Action;
		int icon;
	}
	private class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {
		private final LayoutInflater mInflater;

		public ActionSelectorAdapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused when given. The layout's root must be a TextView, since it is
			// cast to one below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_selector_item, parent, false);
			}

			ActionItem item = getItem(position);

			TextView text = (TextView) convertView;
			// The action string is kept as the view's tag, which onListItemClick reads back to
			// choose what to do.
			convertView.setTag(item.Action);
			text.setTextColor(Color.BLACK);
			text.setText(item.Name);
			if (item.icon != -1){
				// mContext is the outer activity's application context, used here to decode the
				// icon into a drawable placed left of the text.
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), item.icon);
				Drawable  dr = new BitmapDrawable(bitmap);		
				text.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
			}
			return convertView;
		}

	}

}

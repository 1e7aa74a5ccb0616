/*
 * Shows a list of actions for one app widget, whose id comes from the launch intent extras. Each
 * row carries a short action code as its view tag. Clicking a row dispatches on that code to open
 * settings, refresh all widgets, or store the chosen feed in preferences and reload. Three of the
 * five entries are added only when VerifyService reports the pro version.
 */
package com.evvilin.colorize.LinkedIn;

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

public class LinkedInMenu extends ListActivity {
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent has no extras, and is then forwarded unchanged to
	 * settings and to loading.
	 */
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private ActionSelectorAdapter mAdapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		// Retrieve appWidget
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		setContentView(R.layout.menu_list);
		mAdapter = new ActionSelectorAdapter(LinkedInMenu.this);
		setListAdapter(mAdapter);

		// Change notification is turned off while items are added, so the list refreshes once, at
		// the notifyDataSetChanged call below.
		mAdapter.setNotifyOnChange(false);

		mAdapter.add(new ActionItem("Status", "S",
				R.drawable.ic_menu_profile_feed));
		if (VerifyService.IsProVersion(mContext)) {
			mAdapter.add(new ActionItem("Messages", "D",
					R.drawable.ic_menu_message));
			mAdapter.add(new ActionItem("Mentions", "M",
					R.drawable.ic_menu_mentions));
			mAdapter.add(new ActionItem(getString(R.string.gototop), "2",
					R.drawable.ic_menu_go_to_top));
		}
		mAdapter.add(new ActionItem(getString(R.string.settings), "1",
				android.R.drawable.ic_menu_preferences));
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Name is the row label, Action is the code read back in onListItemClick, and icon is a
	 * drawable resource id or -1 for none.
	 */
	static class ActionItem {
		public ActionItem(String name, String action, int icon) {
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
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the root of the row layout must be a TextView for the cast
			// below to succeed.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_selector_item,
						parent, false);
			}

			ActionItem action = getItem(position);
			TextView textView = (TextView) convertView;
			// The tag is how onListItemClick learns which action was tapped.
			convertView.setTag(action.Action);
			textView.setTextColor(Color.BLACK);
			textView.setText(action.Name);

			// An icon of -1 skips the drawable; every item added in onCreate supplies a real
			// resource.
			if (action.icon != -1) {
				Bitmap bitmap = BitmapFactory.decodeResource(mContext
						.getResources(), action.icon);
				Drawable iconImg = new BitmapDrawable(bitmap);
				textView.setCompoundDrawablesWithIntrinsicBounds(iconImg, null,
						null, null);
			}

			return convertView;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String action = (String) v.getTag();
		// Codes: 1 opens settings, 2 only refreshes widgets, S stores the status feed, and any
		// other code (D or M) is stored as the feed and also triggers a load for this widget.
		if (action.equals("1")) {
			Intent i = new Intent(mContext, ConfigurationActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(i);
		} else if (action.equals("2")) {
			// Go to top
			LinkedInDataProvider.notifyAllWidgetsModification(mContext);

		} else if (action.equals("S")) {
			// STATUS
			Preferences
					.setPref(
							mContext,
							Preferences.getPreferences("PREF_DATA_%d", Preferences.LINKEDIN), "S");
			LinkedInDataProvider.notifyAllWidgetsModification(mContext);

		} else {
			Preferences
					.setPref(
							mContext,
							Preferences.getPreferences("PREF_DATA_%d", Preferences.LINKEDIN),
							action);
			LinkedInDataProvider.notifyAllWidgetsModification(mContext);
			LinkedInDataProvider
					.LoadingNewData(mContext, mAppWidgetId);
		}

		// The menu closes after every choice.
		finish();
		super.onListItemClick(l, v, position, id);

	}
}

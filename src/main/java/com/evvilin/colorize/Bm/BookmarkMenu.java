package com.evvilin.colorize.Bm;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

/**
 * The bookmark widget's menu: list or thumbnail mode, and settings.
 */
public class BookmarkMenu extends ListActivity {
	/**
	 * Application context, so the settings activity and the broadcast are not tied to this
	 * short-lived activity.
	 */
	private Context mContext;
	protected int mAppWidgetId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// 0 when the launching intent carries no widget id.
		mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		setContentView(R.layout.menu_list);
		// Resource id 0 is never used, because getView inflates its own row layout.
		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_selector_item, parent, false);
				String[] item = getItem(position);
				TextView label = (TextView) convertView;
				// onListItemClick reads the value from this tag, not from the position.
				convertView.setTag(item[1]);
				label.setTextColor(Color.BLACK);
				label.setText(item[0]);
				return convertView;
			}
		};
		String[] modes = getResources().getStringArray(R.array.bookmark_mode_entries);
		String[] modeValues = getResources().getStringArray(R.array.bookmark_mode_entryValues);
		// Paired by index, so modeValues needs at least as many entries as modes.
		for (int i = 0; i < modes.length; i++)
			adapter.add(new String[] { modes[i], modeValues[i] });
		// "1" marks the settings row, so no mode value may be "1", or that mode would open
		// settings instead.
		adapter.add(new String[] { getString(R.string.settings), "1" });
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String action = (String) v.getTag();
		if (action.equals("1")) {
			Intent intent = new Intent(mContext, ConfigurationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(intent);
		} else {
			// The key holds no widget id, so the stored mode is shared by all bookmark widgets;
			// only the broadcast names this widget.
			Preferences.setPref(mContext, "BOOKMARK_MODE", action);
			Intent modeChange = new Intent(BookmarkWidget.ACTION_NOTIFY_MODE_CHANGE);
			// The explicit class sends the broadcast only to BookmarkWidget.
			modeChange.setClass(mContext, BookmarkWidget.class);
			modeChange.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			sendBroadcast(modeChange);
		}
		finish();
		super.onListItemClick(l, v, position, id);
	}
}

/*
 * Shows a list of actions for a Twitter home-screen widget, identified by the widget id in the
 * launch intent, and carries out the chosen one before closing. Each row's tag holds an action
 * code; onListItemClick reads it back and either opens ConfigurationActivity, triggers a widget
 * refresh, or stores the code as the data preference and refreshes. Three extra rows appear only
 * when VerifyService.IsProVersion returns true.
 */
package com.evvilin.colorize.Twitter;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class TwitterMenu extends ListActivity{
    /**
     * Stays INVALID_APPWIDGET_ID when the launch intent has no extras or no widget id; it is
     * passed unchanged to every widget call.
     */
    protected int        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private   Context   mContext;
    private   ActionSelectorAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        mContext = getApplicationContext();

        final Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        if(extras!=null){
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.menu_list);

        mAdapter = new ActionSelectorAdapter(this);
        setListAdapter(mAdapter);
        // Turning notification off while adding makes the list update once, at the
        // notifyDataSetChanged call below.
        mAdapter.setNotifyOnChange(false);


        // The second argument is the action code that getView stores as the row tag and
        // onListItemClick dispatches on.
        mAdapter.add(new ActionItem("TimeLine", "S", R.drawable.ic_menu_profile_feed));

        if (VerifyService.IsProVersion(mContext)) {
            mAdapter.add(new ActionItem("Messages" ,"DM", R.drawable.ic_menu_message));
            mAdapter.add(new ActionItem("Mentions" , "M", R.drawable.ic_menu_mentions));
            mAdapter.add(new ActionItem(getString(R.string.gototop), "2", R.drawable.ic_menu_go_to_top));
        }

        mAdapter.add(new ActionItem(getString(R.string.settings), "1", android.R.drawable.ic_menu_preferences));

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id){
        // The tag was set in getView from ActionItem.Action.
        final String tag = (String) v.getTag();
        if (tag.equals("1")) {
            Intent configIntent = new Intent(mContext, ConfigurationActivity.class);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            startActivity(configIntent);

        } else if (tag.equals("2")) {
            // "2" only marks this widget as loading and notifies all widgets, without changing the
            // stored preference.
            TwitterWidget.setLoading(mContext, mAppWidgetId, "com.evvilin.colorize.Twitter.action.NOTIFY_LOADING", true);
            TwitterDataProvider.notifyAllWidgetsModification(mContext);
        } else if (tag.equals("S")) {
            TwitterWidget.setLoading(mContext, mAppWidgetId, "com.evvilin.colorize.Twitter.action.NOTIFY_LOADING", true);
            // "S" is written under the key built from "PREF_DATA_%d" and Preferences.TWITTER
            // before the widgets are notified.
            Preferences.setPref(mContext, Preferences.getPreferences("PREF_DATA_%d", Preferences.TWITTER), "S");
            TwitterDataProvider.notifyAllWidgetsModification(mContext);
        } else {
            TwitterWidget.setLoading(mContext, mAppWidgetId, "com.evvilin.colorize.Twitter.action.NOTIFY_LOADING", true);
            // Any other code, such as "DM" or "M", is stored the same way and also triggers
            // LoadingNewData for this widget.
            Preferences.setPref(mContext, Preferences.getPreferences("PREF_DATA_%d", Preferences.TWITTER), tag);
            TwitterDataProvider.notifyAllWidgetsModification(mContext);
            TwitterDataProvider.LoadingNewData(mContext, mAppWidgetId);
        }

        // The menu closes after every choice, including opening the settings screen.
        finish();

        super.onListItemClick(l, v, position, id);
    }

    static class ActionItem{
        public ActionItem(final String name, final String action, final int iconRes){
            Name  = name;
            Action = action;
            icon  = iconRes;
        }
        String Name;
        String Action;
        /**
         * -1 means no icon; getView then leaves the row without a drawable.
         */
        int    icon;
    }

    /**
     * ArrayAdapter listing the menu actions.
     */
    private class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {
        private final LayoutInflater mInflater;
        public ActionSelectorAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the tag and text are rewritten on every call to keep a reused
            // view from showing the old action.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.action_selector_item, parent, false);
            }
            ActionItem item = getItem(position);
            TextView listItem = (TextView) convertView;
            convertView.setTag(item.Action);
            listItem.setTextColor(Color.BLACK);
            listItem.setText(item.Name);

            // Show the action's icon to the left of its label
            if (item.icon != -1) {
                final Resources res = TwitterMenu.this.mContext.getResources();
                // The bitmap is decoded again on every getView call, including for recycled rows.
                final Bitmap src = BitmapFactory.decodeResource(res, item.icon);

                final Drawable icon = new BitmapDrawable(src);
                listItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            return convertView;
        }
    }
}

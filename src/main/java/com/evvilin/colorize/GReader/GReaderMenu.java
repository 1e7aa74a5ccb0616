/*
 * Menu opened from a GReader widget, listing the actions for that widget. It reads the widget id
 * from the launch intent and fills an adapter with ActionItems in a fixed order: "All Items", then
 * for pro users go-to-top and one row per subscription, and last Settings. Each row carries an
 * action string as its view tag, and a click picks the branch from it. "1" opens configuration,
 * "2" marks the widget as loading and notifies all widgets, and any other value is saved as the
 * selected subscription first. The menu then closes.
 */
package com.evvilin.colorize.GReader;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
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
import com.evvilin.colorize.GReader.GReaderDataProvider.SubScriptionDataProviderColumns;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

/**
 * The action menu for a GReader widget.
 */
public class GReaderMenu extends ListActivity {
    private Context mContext;
    /**
     * Stays invalid when the intent carries no widget id.
     */
    protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ActionSelectorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        // Find the widget id from the intent.
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        this.setContentView(R.layout.menu_list);

        mAdapter = new ActionSelectorAdapter(this);

        setListAdapter(mAdapter);
        // Turning auto-notify off lets all the adds below reach the list with a single
        // notifyDataSetChanged at the end.
        mAdapter.setNotifyOnChange(false);

        // "A" matches neither "1" nor "2", so a click on this row takes the else branch and stores
        // "A" as the subscription preference.
        mAdapter.add(new ActionItem("All Items", "A", R.drawable.ic_menu_new_feed));
        if (VerifyService.IsProVersion(this.mContext)) {
            mAdapter.add(new ActionItem(getString(R.string.gototop), "2",
                    R.drawable.ic_menu_go_to_top));
        }
        if (VerifyService.IsProVersion(this.mContext)) {
            // One item per subscription.
            Cursor c = mContext.getContentResolver().query(
                    GReaderDataProvider.CONTENT_URI_SUBSCRIPTION_DATA,
                    GReaderDataProvider.PROJECTION_SUBSCRIPTION, null, null, null);
            // A null cursor simply adds no subscription rows; the cursor is closed once all rows
            // are read.
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String name = c.getString(SubScriptionDataProviderColumns.title.ordinal());
                        String id = c.getString(SubScriptionDataProviderColumns._id.ordinal());
                        mAdapter.add(new ActionItem(name, id, R.drawable.ic_menu_facebook_group));
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        mAdapter.add(new ActionItem(getString(R.string.settings), "1",
                android.R.drawable.ic_menu_preferences));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Name is the row text, Action the string the click dispatches on, and icon a drawable
     * resource id, where -1 means no icon.
     */
    static class ActionItem {
        public ActionItem(String name, String action, int icon) {
            this.Name = name;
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
            // The resource id 0 is never used, because getView inflates its own layout.
            super(context, 0);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.action_selector_item, parent, false);
            }

            ActionItem action = getItem(position);
            // The cast requires the root of action_selector_item to be a TextView.
            TextView label = (TextView) convertView;
            // The tag is set on every bind, because a recycled view still carries the tag of its
            // previous item.
            convertView.setTag(action.Action);

            label.setTextColor(Color.BLACK);
            // Set the text for this list item
            label.setText(action.Name);
            if (action.icon != -1) {
                // Set the drawable for this list item
                Bitmap bitmap = BitmapFactory.decodeResource(GReaderMenu.this.mContext
                        .getResources(), action.icon);
                Drawable d = new BitmapDrawable(bitmap);
                label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }

            return convertView;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String action = (String) v.getTag();
        if (action.equals("1")) {
            Intent intent = new Intent(this.mContext, ConfigurationActivity.class);
            // NEW_TASK is set because the activity is started from the application context rather
            // than from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            startActivity(intent);
        } else if (action.equals("2")) {
            // The loading state is shown on this one widget, and then every widget is notified.
            GReaderWidget.setLoading(this.mContext, new int[] {
                mAppWidgetId
            }, "com.evvilin.colorize.GReader.action.NOTIFY_LOADING", true);
            GReaderDataProvider.notifyAllWidgetsModification(this.mContext);
        } else {
            GReaderWidget.setLoading(this.mContext, new int[] {
                mAppWidgetId
            }, "com.evvilin.colorize.GReader.action.NOTIFY_LOADING", true);
            // Set SubScription ID
            Preferences.setPref(this.mContext,
                    Preferences.getPreferences("PREF_DATA_%d", Preferences.GOOGLEREADER),
                    action);
            GReaderDataProvider.notifyAllWidgetsModification(this.mContext);

        }

        // The menu closes after every choice, including Settings.
        this.finish();
        super.onListItemClick(l, v, position, id);
    }
}

/*
 * Menu list for one contact widget that chooses which contact group the widget shows or opens its
 * settings. onCreate reads the widget id, then fills the adapter with all contacts, starred, each
 * contact group and a settings entry. The adapter puts each item's action string on its row view
 * as the tag. A click reads that tag to open settings or store a new group id and reload the
 * widgets, and the activity then closes.
 */
package com.evvilin.colorize.Contact;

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
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

public class ContactMenu extends ListActivity {
	private Context mContext;
    /**
     * Stays 0 when the activity is started without extras, and becomes INVALID_APPWIDGET_ID when
     * the extras lack the id.
     */
    protected int mAppWidgetId=0;
	private ActionSelectorAdapter mAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        
        // Find the widget id from the intent. 
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        setContentView(R.layout.menu_list);
        
        mAdapter = new ActionSelectorAdapter(this);
        setListAdapter(mAdapter);
        // Automatic refresh is turned off so the adds below don't each redraw the list; one
        // notifyDataSetChanged follows them.
        mAdapter.setNotifyOnChange(false);
        
        // Each item's Action string is its click code: "0" all contacts, "-2" starred, a group
        // _ID, or "settings".
        mAdapter.add(new ActionItem(getString(R.string.pref_all_contacts), String.valueOf(0L),R.drawable.ic_menu_facebook_group));
        mAdapter.add(new ActionItem(getString(R.string.pref_starred), String.valueOf(Preferences.GROUP_STARRED),R.drawable.ic_menu_facebook_group));
        
        String[] projection = new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE};
    	// No sort order is passed, so groups appear in the order the provider returns them.
    	Cursor groupCursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, null, null, null);
    	groupCursor.moveToFirst();
    	while(groupCursor.isAfterLast()==false) {
    		
    		String id=groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups._ID));
    		String name=groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups.TITLE));
            mAdapter.add(new ActionItem(name, id,R.drawable.ic_menu_facebook_group));
            groupCursor.moveToNext();
    	}
    	groupCursor.close();

    	
    	// "settings" is the settings entry; onListItemClick checks for it before treating a tag as
    	// a group id, so it must not look like one.
    	mAdapter.add(new ActionItem(getString(R.string.settings), "settings",android.R.drawable.ic_menu_preferences));
        mAdapter.notifyDataSetChanged();



	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	

         // The tag is the ActionItem's Action string, set for every row in getView.
         String action=(String)v.getTag();
		 // Tags are matched in order: "settings" opens settings, "refresh" refreshes, anything else
		 // is stored as this widget's group id.
		 if(action.equals("settings")) {
			    Intent intent = new Intent(mContext, ConfigurationActivity.class); 
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                startActivity(intent);			 
		 }
		 else if(action.equals("refresh")) {
				// Only this widget is marked as loading, but every contact widget is notified to
				// reload.
				ContactWidget.setLoading(mContext, new int[]{mAppWidgetId}, "com.evvilin.colorize.Contact.action.NOTIFY_LOADING",true);  
     			ContactDataProvider.notifyAllWidgetsModification(mContext);
		 }
		 else {
  		     ContactWidget.setLoading(mContext, new int[]{mAppWidgetId}, "com.evvilin.colorize.Contact.action.NOTIFY_LOADING",true);  
		     // The action string is stored under this widget's group key, which
		     // ContactDataProvider.query reads back through getGroupID.
		     Preferences.setPref(mContext,Preferences.getGroupIDKey(mAppWidgetId), action);
		     // Each widget's notification also clears its loading flag, ending the loading state
		     // set just above.
		     ContactDataProvider.notifyAllWidgetsModification(mContext);
		 }
         
         // The menu closes after any choice, including opening settings.
         finish();
       super.onListItemClick(l, v, position, id);
    }


	/**
	 * One menu row, made of its shown name, the action string used as the click tag, and an icon
	 * resource id, where -1 means no icon.
	 */
	static class ActionItem {
	 String Name;
	 String Action;
	 int icon;

    public ActionItem(String name,String action,int icon) {
        Name=name;
        Action=action;
        this.icon=icon;
    }
   }
	
	
	
	
    /**
     * Passes 0 as the layout resource because getView inflates action_selector_item itself and
     * casts its root to TextView, so that layout's root must be a TextView.
     */
    private class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {
        private final LayoutInflater mInflater;
        public ActionSelectorAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is, and only its tag, text, color and icon are
            // reset.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.action_selector_item, parent, false);
            }

            ActionItem action = getItem(position);
            TextView label = (TextView)convertView;
            convertView.setTag(action.Action);
            label.setTextColor(Color.BLACK);
            label.setText(action.Name);
            // The icon bitmap is decoded from resources on every getView call and shown at the
            // start of the text.
            if(action.icon!=-1) {
    		   	Bitmap bitmap =  BitmapFactory.decodeResource(ContactMenu.this.mContext.getResources(), action.icon);           
                Drawable d=new BitmapDrawable(bitmap);
                label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null); 
    		}
    		
            return convertView;
        }
    }

	
}

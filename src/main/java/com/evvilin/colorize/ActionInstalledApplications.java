/*
 * Shows a list of the apps returned by the package manager, each row with its label and icon, and
 * returns the tapped app's package name to the caller. loadApplications fills the adapter and
 * stores the package manager in mPm, which getView then uses to load labels and icons. getView
 * keeps each row's package name in the view tag, and onListItemClick reads that tag, puts it in a
 * "DATA" extra with RESULT_OK and finishes.
 */
package com.evvilin.colorize;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ActionInstalledApplications extends ListActivity {
	
	private ActionSelectorAdapter mAdapter;
	private PackageManager mPm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.common_list);

	    mAdapter = new ActionSelectorAdapter(this);
		setListAdapter(mAdapter);
	    loadApplications();
	}
	
	private void loadApplications() {
		// Each add would otherwise notify the list; with this off, the single notifyDataSetChanged
		// after the loop refreshes it once.
		mAdapter.setNotifyOnChange(false);
		
	    mPm = getPackageManager();
		List<ApplicationInfo> appList = mPm.getInstalledApplications(PackageManager.GET_INTENT_FILTERS);

		for (ApplicationInfo app: appList) {
			mAdapter.add(app);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The tag is the package name stored by getView, so the result carries the package, not
    	// the visible label.
    	String packageName = (String) v.getTag();
    	Intent intent = new Intent();
    	intent.putExtra("DATA", packageName);
    	setResult(RESULT_OK, intent);
    	finish();
    	
		super.onListItemClick(l, v, position, id);
	}

	private class ActionSelectorAdapter extends ArrayAdapter<ApplicationInfo> {
	    private final LayoutInflater mInflater;
	    private Context context;

	    public ActionSelectorAdapter(Context context) {
	        super(context, 0);

	        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.context = context;
	    }


	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Recycled rows are reused as they are; a layout is inflated only when no row is
	        // supplied.
	        if (convertView == null) { 
	            convertView = mInflater.inflate(R.layout.app_installed_item, parent, false);
	        }

	        ApplicationInfo app = getItem(position);

	        // The root of app_installed_item must be a TextView, or this cast throws
	        // ClassCastException.
	        TextView label = (TextView)convertView;
		    String name = app.loadLabel(mPm).toString();
	    	String packageName = app.packageName;
	    	
	    	label.setText(name);
	        convertView.setTag(packageName);

	        Drawable icon = app.loadIcon(mPm);
	        // setCompoundDrawables draws nothing unless the drawable has bounds, so every icon is
	        // sized to a fixed 48 by 48 pixels.
	        icon.setBounds(0, 0, 48, 48);
	        label.setCompoundDrawables(icon, null, null, null);
	        
	        return convertView;
	    }

	}
	

}

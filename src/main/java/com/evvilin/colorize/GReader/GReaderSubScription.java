/*
 * Lists the subscriptions stored by GReaderDataProvider and lets the user resync them from the
 * server or delete one through a long-press menu. onCreate wires the adapter and buttons, then
 * calls refreshSubscriptions, which reloads mSubscriptions from the provider and rebuilds the
 * adapter in the same order. Syncing runs SubScriptionsAsyncTask only when online: onPreExecute
 * shows the DIALOG_SYNC progress dialog, and doInBackground fetches the list and unread counts,
 * saves them and caches favicons. onPostExecute then fills the adapter, dismisses the dialog and
 * reloads from the provider, so what is shown always comes from the stored data.
 */
package com.evvilin.colorize.GReader;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvilin.colorize.R;
import com.evvilin.core.Drawable.DrawableManager;
import com.evvilin.core.GReader.GReader;
import com.evvilin.core.GReader.SubScription;
import com.evvilin.core.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GReaderSubScription extends ListActivity{

	/**
	 * Snapshot from the provider whose order matches the adapter rows; onContextItemSelected uses
	 * a list position as an index into it.
	 */
	private List<SubScription> mSubscriptions;
	private ActionSelectorAdapter mAdapter;
	private ListView mLv;
	private Context mContext;
	private static final int DIALOG_SYNC = 0;
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no extras or no widget id extra.
	 */
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Long presses on the list now raise a context menu.
		registerForContextMenu(getListView());
		
		// The application context is the one the background task uses for provider, network and
		// toast calls.
		mContext = getApplicationContext();
		
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if(extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
				
		// Must come before the findViewById calls below, since this layout supplies sync_button
		// and close_button.
		super.setContentView(R.layout.subscriptions_list);
		
		mAdapter = new ActionSelectorAdapter(this);
		setListAdapter(mAdapter);
		
	    refreshSubscriptions();
		
		findViewById(R.id.sync_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				syncSubScriptions();
			}
		});
		
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 finish();				
			}
		});
		
		mLv = getListView();
		
		// The menu built here holds one "Delete" item with id 1.
		mLv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
		
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
			 menu.add(0,1,0,"Delete");
			}
		});
	}
		
		private void refreshSubscriptions()
		{
		    // With auto-notify off, clear and each add do not refresh the list one by one; the
		    // single notifyDataSetChanged at the end redraws once, so three subscriptions mean
		    // three adds and one refresh.
		    mAdapter.setNotifyOnChange(false);
		  
		    mAdapter.clear();
			mSubscriptions = GReaderDataProvider.getSubScriptions(mContext);
		    for (SubScription s : mSubscriptions) {
		    	// The subscription id goes into the field named Url; getView shows it with "feed/"
		    	// removed and keeps it as the row tag.
		    	mAdapter.add(new ActionItem(s.title, s.id));
		    }
		    mAdapter.notifyDataSetChanged();
		}
	
		private void syncSubScriptions()
		{
			// When offline only a toast is shown and no task starts.
			if(Utils.isOnline(mContext))
			{
				SubScriptionsAsyncTask sync = new SubScriptionsAsyncTask();
				sync.execute(this);
			}
			else
			{
				Toast toast = Toast.makeText(mContext, mContext.getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
				toast.show();	
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			getMenuInflater().inflate(R.menu.context_menu, menu);
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
		 try {
		 AdapterView.AdapterContextMenuInfo info =
		 (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();                                 
		 // info.position indexes mSubscriptions, which refreshSubscriptions keeps in row order; a
		 // position equal to the list size skips deletion. The subscription row goes first
		 // (matched by _id), then its feed items (matched by subScriptionID with the same id).
		 if (mSubscriptions.size() != info.position) {
			 mContext.getContentResolver().delete(GReaderDataProvider.CONTENT_URI_SUBSCRIPTION_DATA,
					 "_id=?", new String[] {mSubscriptions.get(info.position).id});
			 mContext.getContentResolver().delete(GReaderDataProvider.CONTENT_URI_FEED_DATA,
					 "subScriptionID=?", new String[] {mSubscriptions.get(info.position).id});
		 } 
		 }
		 catch (ClassCastException e) {
		 // A menuInfo that is not an AdapterContextMenuInfo ends here, without deleting or
		 // refreshing.
		 return false;
		 }
		 // Reloads from the provider so the deleted row vanishes and positions line up again.
		 refreshSubscriptions();
		 return true;
		}

	   @Override
		protected Dialog onCreateDialog(int id) {
		 ProgressDialog dialog = null;
		    // DIALOG_SYNC yields an indeterminate, cancelable progress dialog; any other id yields
		    // null.
		    switch(id) {
		    case DIALOG_SYNC:
		        dialog = new ProgressDialog(this);
		        dialog.setMessage(getString(R.string.sync));
		        dialog.setIndeterminate(true);
		        dialog.setCancelable(true);
		        break;
		    default:
		        dialog = null;
		    }
		    return dialog;
		}
	   
	   /**
	    * Runs network I/O, so it is called only from doInBackground. It downloads nothing when the
	    * cache file for getFaviconName() already exists. Any exception is dropped, which leaves no
	    * cache file, so the next sync tries again.
	    */
	   private void getFavicon(SubScription s)
	   {
		    //If no favicon is in cache... download one
	    	try{
		    		String fav = Utils.getCacheFilePath(s.getFaviconName());
						File f = new File(fav);
						if(!f.exists())
						{
							//Fetch icon URL
							String link ="";
							Document doc = Jsoup.connect(s.getUrl()).get();
							Elements ems = doc.getElementsByAttributeValue("rel", "shortcut icon");
							// An empty string means no element has rel="shortcut icon", so the
							// rel="icon" href is used instead.
							if(!ems.toString().equals(""))
								 link =  doc.getElementsByAttributeValue("rel", "shortcut icon").attr("href");
							else
							{
								 link = doc.getElementsByAttributeValue("rel", "icon").attr("href");
							}
							
				            // With neither link present, the default favicon.ico under the
				            // subscription URL is used.
				            if(link.equals(""))
				            	link = s.getUrl() + "/favicon.ico";
							//If href is relative path add basepath
				            if(link.startsWith("/"))
				            	link = s.getUrl() + link;
						    	DrawableManager d = new DrawableManager();
						    	// Fetched under getFaviconName(), the same name whose cache path
						    	// is checked above and read back by GReaderView.
						    	d.fetchWebToCacheOnThread(link, s.getFaviconName(), false);
						}
	    		}catch(Exception ex){}
	   }
	   
	   /**
	    * One list row: Name holds the subscription title and Url holds the subscription id.
	    */
	   static class ActionItem {
		    String Name;
		    String Url;
		    
		    public ActionItem(String n, String u) {
		     Name = n;
		     Url = u;
		    }
	   }

	   private class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {
		   
		    private final LayoutInflater mInflater;
		    private Context mContext;

			public ActionSelectorAdapter(Context context) {
		        // Resource id 0 is passed because getView inflates its own row layout.
		        super(context, 0);
		        mInflater = (LayoutInflater) context.getSystemService(
		                Context.LAYOUT_INFLATER_SERVICE);
		        mContext = context;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        // Recycled rows are reused; only a new row inflates subscription_item.
		        if (convertView == null) {
		            convertView = mInflater.inflate(R.layout.subscription_item,
		                    parent, false);
		        }

		        ActionItem action = getItem(position);    
		      
		        final TextView label = (TextView)convertView.findViewById(R.id.title_text);
		        final TextView url = (TextView)convertView.findViewById(R.id.url_text);
		        
		        convertView.setTag(action.Url);
		        label.setTextColor(Color.WHITE);
				label.setText(action.Name);
				url.setTextColor(Color.WHITE);
				// Example: an id of "feed/x" is shown as "x".
				url.setText(action.Url.replace("feed/", ""));
				
		        return convertView;
		    }
	   }
	   
	   /**
	    * Runs the sync off the UI thread and hands the fetched list to onPostExecute; the execute
	    * parameters are not read.
	    */
	   public class SubScriptionsAsyncTask extends AsyncTask<Object, Boolean, List<SubScription>> {
		   
		   @Override
		   protected List<SubScription> doInBackground(Object... params) {
		    
		    String authKey = GReaderLogin.getAuthKey(mContext);
		    
		    List<SubScription> newItems = new ArrayList<SubScription>();
		    try {
				newItems = GReader.getSubscriptionList(authKey);
				List<SubScription> unread = GReader.getSubscriptionUnreadCount(authKey);
				// Copies unread counts by matching ids; a subscription with no entry in unread
				// keeps its own count.
				for (SubScription s : newItems ) {
					for(SubScription u : unread)
					{
						if(s.id.equals(u.id)) {
							s.count = u.count;
						}
					}
				}
				
		    	//Save to database
		    	GReaderDataProvider.SaveSubScription(mContext, newItems);
		    	
		    	//Cache favicons
		    	for (SubScription s : newItems )
		    	{
		    		getFavicon(s);
		        }
		    } catch (UnsupportedEncodingException e) {
		    } catch (IOException e) {
		    }
		    	    		    
		    // If getSubscriptionList throws, this is still the empty list created above.
		    return newItems; 
		   }
		   
		   @Override
		  protected void onPostExecute(final List<SubScription> subScriptions) {
		    mAdapter.setNotifyOnChange(false);
		  
		    mAdapter.clear();
		    for (SubScription s : subScriptions) {
		    	mAdapter.add(new ActionItem(s.title, s.id));
		    }
		    mAdapter.notifyDataSetChanged();
		    
		    runOnUiThread(new Runnable() {
				public void run() {
					try {
						dismissDialog(DIALOG_SYNC);
					     refreshSubscriptions();
					} catch (Exception e) {
					}
				}
			 });
		    super.onPostExecute(subScriptions);
		   }

		   @Override
		   protected void onPreExecute() {
		     super.onPreExecute();
		     // The dialog appears before doInBackground starts and is closed in onPostExecute.
		     showDialog(DIALOG_SYNC);
		   }
	 }
}

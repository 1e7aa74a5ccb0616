package com.evvilin.colorize;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;

import mobi.intuitit.android.widget.SimpleRemoteViews;

/**
 * Base provider for the colorize widgets. Subclasses supply updateWidget and the click handlers,
 * and route their own loading action through the three-argument onReceive.
 */
public class BaseAppWidgetProvider extends AppWidgetProvider {
	
	private static final String TAG = "BaseAppWidgetProvider";
	private static final String EXTRA_LOADING = "EXTRA_LOADING";
	private static final String EXTRA_LOADING_TEXT = "EXTRA_LOADING_TEXT";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		
        final int count = appWidgetIds.length;
		for (int i = 0; i < count; i++) {
			int appWidgetId = appWidgetIds[i];
			updateWidget(context,appWidgetId,false,"");
		}
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
	    
		super.onReceive(context,intent);
	}
	
	/**
	 * The subclass's loading action is tested first, so it takes priority over the platform and
	 * scroll actions. Every action not matched here goes to the platform dispatcher, which in turn
	 * calls onUpdate and onDeleted.
	 */
	protected void onReceive(Context context, Intent intent, String notifyLoadingAction) {
	    final String action = intent.getAction();
	    	    
	    if (notifyLoadingAction.equals(action)) {

	        final int appWidgetId = intent.getExtras().getInt(
	                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	        // setLoading sends an implicit broadcast that every receiver of the action gets. The
	        // class check keeps one provider from redrawing widgets that belong to a sibling
	        // provider sharing the same action.
	        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && appWidgetClassMatch(context,appWidgetId)) {
	        	updateWidget(context,appWidgetId,intent.getExtras().getBoolean(EXTRA_LOADING),intent.getExtras().getString(BaseAppWidgetProvider.EXTRA_LOADING_TEXT));
	        }       
	    } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

                final int appWidgetId = intent.getExtras().getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // The single id is wrapped in an array so onDeleted keeps its platform
                    // signature.
                    final int[] appWidgetIds = new int[] { appWidgetId };
                    onDeleted(context, appWidgetIds);
                }

            } else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_READY")) {
                // The host announces it can take scrollable lists. onAppWidgetReady then picks
                // between the fallback layout and the scroll request.
                onAppWidgetReady(context, intent);

            } else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_FINISH")) {
            	// nothing to do
            } else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_ITEM_CLICK")) {

                onItemClick(context, intent);

            } else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")) {

                onClick(context, intent);

            } else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ERROR_SCROLL_CURSOR")) {
            	// error while loading the widget list: ignored
            }  else {
                super.onReceive(context, intent);
            }
	}
	
    /**
     * True only when the id is registered and its provider is this exact runtime class. A subclass
     * therefore compares against itself, not against the base class.
     */
    protected boolean appWidgetClassMatch(Context context, int appWidgetId) {

        final AppWidgetManager awm = AppWidgetManager.getInstance(context);
        final AppWidgetProviderInfo info = awm.getAppWidgetInfo(appWidgetId);
        if (info != null) {
            return info.provider.equals(new ComponentName(context, getClass()));
        }
        return false;
    }
    
    @Override
    public void onDeleted(Context context, int[] ids) {
        for (int id : ids) {
        }
    }

    protected void onClick(Context context, Intent intent) {
    	onItemClick(context,intent);
    }

    protected void onItemClick(Context context, Intent intent) {

    }
    
    protected void updateWidget(Context context, int appWidgetId, Boolean isLoading, String statusMessage) {
    
    }
    
    /**
     * Order matters: theme, title click, title text and loading line all change the same
     * RemoteViews. Nothing reaches the screen until updateAppWidget at the end.
     */
    protected void updateWidget(Context context, int appWidgetId, int appWidgetKey, Boolean isLoading, String statusMessage,RemoteViews views,String title,boolean showTitle) {
        
    	
       // Widget layout
       if (showTitle) {
	       Preferences.setTheme(context,appWidgetKey,views);	       
       } else {
    	   Preferences.setNoHeaderTheme(context,appWidgetKey,views);
       }
       
       // Open application
       try {
    	   PackageManager pManager = context.getPackageManager();    	         
    	   // Any failure while resolving the launch intent only leaves the title without a click
    	   // action. The rest of the update still runs.
    	   Intent launchIntent = pManager.getLaunchIntentForPackage(Preferences.getWidgetAppVal(context,appWidgetKey));
	       if ( launchIntent != null)   	   	    	   
	       {
	    	   	launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           	// The widget id is the request code, so each widget gets its own PendingIntent.
	           	// With FLAG_UPDATE_CURRENT, a shared code would let one widget overwrite another's
	           	// launch target.
	           	PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        	views.setOnClickPendingIntent(R.id.widget_title, pendingIntent);
	    	}
       } catch (Exception e) {}
       
       // Title
       views.setTextViewText(R.id.widget_title, title);
       
       // Show loading
       if (isLoading!=null) {
       	
       	// A null isLoading just hides the status line. When isLoading is true, statusMessage must
       	// be non-null because it is trimmed. A non-blank message wins over the generic loading
       	// text.
       	if (isLoading && !statusMessage.trim().equals("")) {
       		views.setTextViewText(R.id.refresh_text, statusMessage);
       		views.setViewVisibility(R.id.refresh_text, View.VISIBLE);
       	}  else if (isLoading) {
       		views.setTextViewText(R.id.refresh_text, context.getString(R.string.loading));
       		views.setViewVisibility(R.id.refresh_text, View.VISIBLE);
       	} else {
       		// GONE also frees the space, so the layout closes up when nothing is loading.
       		views.setTextViewText(R.id.refresh_text, "");
       		views.setViewVisibility(R.id.refresh_text, View.GONE);
       	}
       } else {
       	views.setViewVisibility(R.id.refresh_text, View.GONE);
       }
       
       // Update widget
       AppWidgetManager awm = AppWidgetManager.getInstance(context);
       awm.updateAppWidget( appWidgetId, views );
    }
    
    /**
     * Set widget as loading or non-loading.
     * @param context Context
     * @param appWidgetId App widget id
     * @param notifyLoadingAction Action string broadcast to tell that the widget is loading (not-loading) : ex : public static String WIDGET_NOTIFY_LOADING = "com.example.WIDGET_NOTIFY_LOADING";
     * @param isLoading true if loading, otherwise false
     */
    public static void setLoading(Context context, int appWidgetId, String notifyLoadingAction, boolean isLoading) {
    	setLoading(context, new int[]{appWidgetId}, notifyLoadingAction, isLoading);
    }
    
    /**
     * Set widgets as loading or non-loading.
     * @param context Context
     * @param appWidgetIds App widget ids
     * @param notifyLoadingAction Action string broadcast to tell that the widget is loading (not-loading) : ex : public static String WIDGET_NOTIFY_LOADING = "com.example.WIDGET_NOTIFY_LOADING";
     * @param isLoading true if loading, otherwise false
     */
    public static void setLoading(Context context, int[] appWidgetIds, String notifyLoadingAction, boolean isLoading) {
    	
    	// One intent is reused for every id; only the widget id extra changes between sends. The
    	// empty text makes the receiver show the generic loading string.
    	final Intent intent = new Intent(notifyLoadingAction);
    	intent.putExtra(EXTRA_LOADING, isLoading);
    	intent.putExtra(EXTRA_LOADING_TEXT, "");
    	for (int appWidgetId : appWidgetIds) {
	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        context.sendBroadcast(intent);
    	}
    }
    
    /**
     * Set widget as loading or non-loading.
     * @param context Context
     * @param appWidgetId App widget id
     * @param notifyLoadingAction Action string broadcast to tell that the widget is loading (not-loading) : ex : public static String WIDGET_NOTIFY_LOADING = "com.example.WIDGET_NOTIFY_LOADING";
     * @param isLoading true if loading, otherwise false
     * @param statusMessage Status message to display
     */
    public static void setLoading(Context context, int appWidgetId, String notifyLoadingAction, boolean isLoading, String statusMessage) {
    	setLoading(context, new int[]{appWidgetId}, notifyLoadingAction, isLoading, statusMessage);
    }
    
    /**
     * Set widgets as loading or non-loading.
     * @param context Context
     * @param appWidgetIds App widget ids
     * @param notifyLoadingAction Action string broadcast to tell that the widget is loading (not-loading) : ex : public static String WIDGET_NOTIFY_LOADING = "com.example.WIDGET_NOTIFY_LOADING";
     * @param isLoading true if loading, otherwise false
     * @param statusMessage Status message to display
     */
    public static void setLoading(Context context, int[] appWidgetIds, String notifyLoadingAction, boolean isLoading, String statusMessage) {
    		
    	final Intent intent = new Intent(notifyLoadingAction);
    	intent.putExtra(EXTRA_LOADING, isLoading);
    	intent.putExtra(EXTRA_LOADING_TEXT, statusMessage);
    	for (int appWidgetId : appWidgetIds) {
	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        context.sendBroadcast(intent);
    	}
    }
    
    public void onAppWidgetReady(Context context, Intent intent) {
        if (intent != null) {
            // A host that sends no version is treated as version 1 and gets the fallback layout.
            final int APIVersion = intent.getExtras().getInt(
                    "mobi.intuitit.android.hpp.EXTRA_API_VERSION", 1);
            final int appWidgetId = intent.getExtras().getInt(
                    "mobi.intuitit.android.hpp.EXTRA_APPWIDGET_ID", -1);
            
            // -1 marks a missing id; any id of 0 or above is accepted.
            if (appWidgetId >= 0) {
                updateWidget( context,appWidgetId,null,null);
                // The key is always INVALID_WIDGET_TYPE on this path, so preferences are read for
                // that key.
                onAppWidgetReady(context,appWidgetId,Preferences.INVALID_WIDGET_TYPE,APIVersion);
            }
        }
    }

    public void onAppWidgetReady(Context context, int appWidgetId, int appWidgetKey, int APIVersion) {
        // Below version 2 the host cannot take list views. A static layout with the not-supported
        // message replaces the widget instead.
        if (APIVersion < 2) {
            
                final AppWidgetManager awm = AppWidgetManager.getInstance(context);
                // Initialize RemoteViews with default layout
                boolean showTitle = Preferences.getShowHeaderVal(context,appWidgetKey);
                RemoteViews views = new RemoteViews(context.getPackageName(),
                            showTitle ? R.layout.widget_core : R.layout.widget_core_no_header );	       
                // Show the "launcher not supported" message
              	views.setTextViewText(R.id.detail_text, context.getString(R.string.launcher_not_support));
                views.setViewVisibility(R.id.detail_text, View.VISIBLE);
                
                awm.updateAppWidget(appWidgetId, views);
   
        } else {
        	Intent intentMakeScrollable = CreateMakeScrollableIntentV2(context,appWidgetId, appWidgetKey);        	
        	context.sendBroadcast(intentMakeScrollable);
            return;
        }
    }

	/**
	 * Only the URI and projection vary. Selection, its arguments and sort order are always put as
	 * null extras. A null intent is ignored.
	 */
	public static void putProvider(final Intent intent, String source, String[] projection) {
		if (intent != null) {
			String selection = null;
			String sortOrder = null;
			String[] selectionArgs = null;  			
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", source);
	            
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", projection);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", selection);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", selectionArgs);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", sortOrder);
		}
	}

	/**
	 * Builds the start-scroll request: the list goes into widget_list_msgs_layout, its background
	 * uses the widget's colour, and item children are clickable.
	 */
	protected Intent CreateMakeScrollableIntentV2(final Context context, int mAppWidgetId,int appWidgetKey) {
		
		Intent intentMakeScrollable = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START");					

		intentMakeScrollable.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		
		// individual items clickable	
	    intentMakeScrollable.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", R.id.widget_list_msgs_layout);
		
		final SimpleRemoteViews remoteViews = new SimpleRemoteViews(R.layout.widget_dummy_listview);    
		final int c = Preferences.getBGColorVal(context,appWidgetKey);
		remoteViews.setInt(R.id.widget_listview, "setBackgroundColor", c);		
		intentMakeScrollable.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_REMOTEVIEWS", remoteViews);
		intentMakeScrollable.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);
		return intentMakeScrollable;		
	}
    
	 protected void appwidgetReadyBroadcast(Context context, int appWidgetId) {
	        // Sent explicitly to this widget's provider with API version 2; an unregistered id
	        // sends nothing.
	        Utils.resetWidget(context, appWidgetId);
    }
}

/*
 * Stand-in for a home screen (launcher) that hosts app widgets and speaks the scrollable-widget
 * protocol (mobi.intuitit.android.hpp.*). It runs only under Robolectric: the widget ids are bound
 * through the app-widget manager, whose Robolectric shadow it reaches by reflection.
 */
package standin;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mobi.intuitit.android.widget.BoundRemoteViews;
import mobi.intuitit.android.widget.SimpleRemoteViews;

public class HomeScreen {

	private static final String HPP = "mobi.intuitit.android.hpp.";
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** What a widget asked to be scrolled: its list, item views and data. */
	public class ScrollList extends BaseAdapter {
		final int appWidgetId;
		final int viewId;
		public final Uri data;
		final String[] projection;
		final String selection;
		final String[] selectionArgs;
		final String sortOrder;
		final SimpleRemoteViews listView;
		final BoundRemoteViews itemView;
		Cursor cursor;
		int queries;
		final ContentObserver observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				requery();
			}
		};

		ScrollList(int appWidgetId, Bundle extras) {
			this.appWidgetId = appWidgetId;
			viewId = extras.getInt(HPP + "EXTRA_VIEW_ID");
			data = Uri.parse(extras.getString(HPP + "EXTRA_DATA_URI"));
			projection = extras.getStringArray(HPP + "EXTRA_PROJECTION");
			selection = extras.getString(HPP + "EXTRA_SELECTION");
			selectionArgs = extras.getStringArray(HPP + "EXTRA_SELECTION_ARGUMENTS");
			sortOrder = extras.getString(HPP + "EXTRA_SORT_ORDER");
			listView = extras.getParcelable(HPP + "EXTRA_LISTVIEW_REMOTEVIEWS");
			itemView = extras.getParcelable(HPP + "EXTRA_ITEM_LAYOUT_REMOTEVIEWS");
			context.getContentResolver().registerContentObserver(data, true, observer);
			requery();
		}

		/**
		 * Queries the widget's provider again, as a host does on its change notice. A query that
		 * fails leaves the list empty and is reported to the widget with ERROR_SCROLL_CURSOR.
		 */
		public void requery() {
			Cursor old = cursor;
			queries++;
			try {
				cursor = context.getContentResolver().query(data, projection, selection, selectionArgs, sortOrder);
			} catch (RuntimeException e) {
				cursor = null;
				context.sendBroadcast(new Intent(HPP + "ERROR_SCROLL_CURSOR")
						.setComponent(manager.getAppWidgetInfo(appWidgetId).provider)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
						.putExtra(HPP + "EXTRA_ERROR_MESSAGE", String.valueOf(e)));
			}
			if (old != null)
				old.close();
			notifyDataSetChanged();
		}

		/** How often the host has queried the provider for this list. */
		public int getQueryCount() {
			return queries;
		}

		public Cursor getCursor() {
			return cursor;
		}

		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			cursor.moveToPosition(position);
			return itemView.apply(context, parent, cursor);
		}

		void close() {
			context.getContentResolver().unregisterContentObserver(observer);
			if (cursor != null)
				cursor.close();
		}
	}

	private final Context context;
	private final AppWidgetManager manager;
	private final Map<Integer, ScrollList> lists = new HashMap<Integer, ScrollList>();
	private int nextAppWidgetId = 1;

	private final BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			ScrollList old = lists.remove(id);
			if (old != null)
				old.close();
			if ((HPP + "ACTION_SCROLL_WIDGET_START").equals(intent.getAction()))
				lists.put(id, new ScrollList(id, intent.getExtras()));
		}
	};

	public HomeScreen(Context context) {
		this.context = context;
		manager = AppWidgetManager.getInstance(context);
		IntentFilter filter = new IntentFilter(HPP + "ACTION_SCROLL_WIDGET_START");
		filter.addAction(HPP + "ACTION_SCROLL_WIDGET_CLOSE");
		context.registerReceiver(scrollReceiver, filter);
	}

	/**
	 * Places a widget of the provider: installs the provider's appwidget-provider info from its
	 * manifest entry, binds a new id to it (the provider's first widget enables the provider, as
	 * the system does on binding) and returns the configuration intent a launcher starts (null
	 * when the widget has none; then the update is delivered at once).
	 */
	public Intent place(Class<?> provider) throws Exception {
		ComponentName component = new ComponentName(context, provider);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = component;
		ActivityInfo receiver = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
		XmlResourceParser xml = context.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		while (xml.next() != XmlResourceParser.START_TAG) {
		}
		// Only configure and initialLayout are read from the provider info; the system's own
		// parser also takes sizes, update period and preview, so those keep their defaults here.
		String configure = xml.getAttributeValue(ANDROID_NS, "configure");
		info.initialLayout = xml.getAttributeResourceValue(ANDROID_NS, "initialLayout", 0);
		if (configure != null)
			info.configure = new ComponentName(context.getPackageName(), configure);
		shadow("addInstalledProvider", AppWidgetProviderInfo.class, info);
		// Ids are counted from 1 by this class, where a launcher gets them from
		// AppWidgetHost.allocateAppWidgetId.
		int appWidgetId = nextAppWidgetId++;
		manager.bindAppWidgetIdIfAllowed(appWidgetId, component);
		if (manager.getAppWidgetIds(component).length == 1)
			context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
		if (info.configure == null) {
			deliverUpdate(appWidgetId);
			return null;
		}
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	}

	/**
	 * Removes the widget as a launcher does: drops its list, deletes its id, and the system tells
	 * the provider it was deleted, then disabled when it was the provider's last widget.
	 */
	public void remove(int appWidgetId) throws Exception {
		ComponentName provider = manager.getAppWidgetInfo(appWidgetId).provider;
		ScrollList list = lists.remove(appWidgetId);
		if (list != null)
			list.close();
		Object shadow = managerShadow();
		// The id is taken out of the shadow's own map rather than through
		// AppWidgetHost.deleteAppWidgetId, and the deleted and disabled broadcasts below are sent
		// from here, which on a device the system does itself.
		java.lang.reflect.Field widgets = shadow.getClass().getDeclaredField("widgetInfos");
		widgets.setAccessible(true);
		((Map<?, ?>) widgets.get(shadow)).remove(appWidgetId);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		if (manager.getAppWidgetIds(provider).length == 0)
			context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
	}

	/** The last id place() bound. */
	public int lastAppWidgetId() {
		return nextAppWidgetId - 1;
	}

	/**
	 * What the system and a launcher do once the widget is added: the first update, then "ready"
	 * (API 2). Robolectric also hands an explicit broadcast to every receiver whose filter takes
	 * its action, so the update carries a data URI that only the named provider gets.
	 */
	public void deliverUpdate(int appWidgetId) {
		ComponentName provider = manager.getAppWidgetInfo(appWidgetId).provider;
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.setData(Uri.parse("appwidget://" + appWidgetId))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId }));
		sendReady(appWidgetId, 2);
	}

	public void sendReady(int appWidgetId, int apiVersion) {
		context.sendBroadcast(new Intent(HPP + "ACTION_READY")
				.setComponent(manager.getAppWidgetInfo(appWidgetId).provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
				.putExtra(HPP + "EXTRA_APPWIDGET_ID", appWidgetId).putExtra(HPP + "EXTRA_API_VERSION", apiVersion));
	}

	/** The list the widget asked for, or null. */
	public ScrollList getList(int appWidgetId) {
		return lists.get(appWidgetId);
	}

	/**
	 * The widget as the home screen shows it: the widget's own views, with the scrollable list
	 * inflated into the view the widget named.
	 */
	public View render(int appWidgetId) throws Exception {
		View widget = (View) shadow("getViewFor", int.class, appWidgetId);
		ScrollList list = lists.get(appWidgetId);
		if (list != null) {
			ViewGroup holder = (ViewGroup) widget.findViewById(list.viewId);
			holder.removeAllViews();
			View listView = list.listView.apply(context, holder);
			((AbsListView) listView).setAdapter(list);
			holder.addView(listView);
		}
		return widget;
	}

	/** A row of the list, bound to its data, with its bound clicks. */
	public View row(int appWidgetId, int position) {
		ScrollList list = lists.get(appWidgetId);
		return list.getView(position, null, null);
	}

	/** Fires a bound click of the row as the host does: the template with the row's value. */
	public void click(int appWidgetId, int position, int viewId) {
		row(appWidgetId, position).findViewById(viewId).performClick();
	}

	/** Draws the widget at the given size to a PNG file. */
	public File screenshot(int appWidgetId, int width, int height, File file) throws Exception {
		View view = render(appWidgetId);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private Object managerShadow() throws ReflectiveOperationException {
		return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, manager);
	}

	private Object shadow(String method, Class<?> type, Object arg) throws IOException {
		try {
			Object shadow = managerShadow();
			return shadow.getClass().getMethod(method, type).invoke(shadow, arg);
		} catch (ReflectiveOperationException e) {
			throw new IOException("the home screen stand-in needs Robolectric's app-widget manager", e);
		}
	}
}

/*
 * Central store for the app's widget settings. Every value lives in the default SharedPreferences.
 * Per-widget keys are made by filling a widget id, or for app keys a widget type, into a key
 * pattern. Typed getters then read each key and supply its default when it is absent. The theme
 * methods read a stored colour name and apply it to a RemoteViews: they first hide every colour
 * variant of the header, footer or border views, then show the one that name selects.
 * getAllWidgetIds lists the placed instances of one widget provider class so callers can loop over
 * them.
 */
package com.evvilin.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evvilin.colorize.Agenda.AgendaWidget;
import com.evvilin.colorize.Bm.BookmarkWidget;
import com.evvilin.colorize.Calendar.CalendarWidget;
import com.evvilin.colorize.Contact.ContactWidget;
import com.evvilin.colorize.Facebook.FacebookWidget;
import com.evvilin.colorize.GReader.GReaderWidget;
import com.evvilin.colorize.LinkedIn.LinkedInWidget;
import com.evvilin.colorize.Message.MessageWidget;
import com.evvilin.colorize.R;
import com.evvilin.colorize.TimeLine.TimeLineWidget;
import com.evvilin.colorize.Twitter.TwitterWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.intuitit.android.widget.BoundRemoteViews;

/**
 * Static-only helper; no instance state is kept, and each call fetches the default
 * SharedPreferences from the given Context.
 */
public class Preferences {

	/**
	 * Read once when the class loads and never refreshed afterwards. It is public and not final,
	 * so any caller can replace it for everyone.
	 */
	public static File ExternalStorageDirectory = Environment
			.getExternalStorageDirectory();

	/**
	 * Widget type codes. They are plain ints used as switch labels in getWidgetAppVal and as the
	 * number filled into PREF_APP keys. The values are not contiguous (7 then 10, 11, 15), so they
	 * cannot index an array.
	 */
	public static final int INVALID_WIDGET_TYPE = -1;

	public final static int FACEBOOK = 0;
	public final static int TWITTER = 1;
	public final static int AGENDA = 2;
	public final static int MESSAGE = 3;
	public final static int CALENDAR = 4;
	public final static int BOOKMARK = 5;
	public final static int CONTACT = 6;
	public final static int TIMELINE = 7;
	public final static int GLOBAL = 10;
	public final static int GOOGLEREADER = 11;
	public static final int LINKEDIN = 15;

	/**
	 * Group ids at or below zero are virtual groups rather than stored contact groups. getGroupID
	 * returns GROUP_ALLCONTACTS (0) when no group has been saved for a widget.
	 */
	public final static long GROUP_FACEBOOK = -1;
	public final static long GROUP_STARRED = -2;
	public final static long GROUP_ALLCONTACTS = 0;
	/**
	 * Equals the number of GROUP_ constants declared just above.
	 */
	public final static int VIRTUAL_GROUP_COUNT = 3;

	/**
	 * Patterns ending in %d are per-widget and must go through getPreferences before use; for
	 * example PREF_THEME with id 12 becomes "PREF_THEME_12". These key strings are the names
	 * values are saved under, so changing one makes existing saved values unreachable.
	 */
	public static final String PREF_SHOW_WIDGET_HEADER = "PREF_SHOW_WIDGET_HEADER_%d";
	public static final String PREF_THEME = "PREF_THEME_%d";
	public static final String PREF_CUSTOM_THEME_COLOR = "PREF_CUSTOM_THEME_COLOR_%d";
	public static final String PREF_CUSTOM_THEME = "PREF_CUSTOM_THEME_%d";
	public static final String PREF_BOOKMARK_SORT = "PREF_BOOKMARK_SORT";
	public static final String PREF_EXT_THEME = "PREF_EXT_THEME_%d";
	public static final String PREF_POPUP = "PREF_POPUP_%d";
	public static final String PREF_DATE_ON_TOP = "PREF_DATE_ON_TOP_%d";
	public static final String PREF_APP = "PREF_APP_%d";

	public static final String PREF_HEADER_FONT_COLOR = "PREF_HEADER_FONT_COLOR_%d";

	public static final String PREF_UPDATE_INTERVAL = "PREF_UPDATE_INTERVAL_%d";
	public static final String PREF_BG_COLOR = "PREF_BG_COLOR_%d";
	public static final String PREF_MAX_LOAD_ITEM = "PREF_MAX_LOAD_ITEM_%d";
	public static final String PREF_ITEM_LIMIT = "PREF_ITEM_LIMIT_%d";

	/**
	 * Keys without %d are shared by every widget. Passed through getPreferences they come back
	 * unchanged, because String.format ignores the surplus argument.
	 */
	public static final String PREF_HIDE_PROFILE_PIC = "PREF_HIDE_PROFILE_PIC";

	public static final String PREF_TIME_FORMAT = "PREF_TIME_FORMAT";
	public static final String PREF_FONT_SIZE = "PREF_FONT_SIZE_%d";

	public static final String PREF_HIGHLIGHT_COLOR = "PREF_HIGHLIGHT_COLOR_%d";

	public static final String PREF_DATA = "PREF_DATA_%d";
	/**
	 * Holds the transparency level; getBackgroundAlphaVal turns it into an alpha value.
	 */
	public static final String PREF_BACKGROUND_ALPHA = "PREF_BACKGROUND_ALPHA_%d";

	/**
	 * Defaults are kept as strings because the matching getters read them with getString and parse
	 * them to int.
	 */
	public static final String DEFAULT_THEME = "Black";
	public static final String DEFAULT_UPDATE_INTERVAL = "60";
	public static final String DEFAULT_FONT_SIZE = "4";

	/**
	 * Plain key names with no %d placeholder.
	 */
	public static final String LOGIN = "LOGIN";
	public static final String ADVANCED_THEME = "ADVANCED_THEME";
	public static final String ADVANCED_GLOBAL = "ADVANCED_SETTINGS";
	public static final String RESTORE_THEME = "RESTORE_THEME";
	public static final String BACKUP_THEME = "BACKUP_THEME";
	public static final String SHARE_THEME = "SHARE_THEME";
	public static final String REPORT = "REPORT";
	public static final String BUY = "BUY";
	public static final String PRO = "PRO";
	public static final String ABOUT = "ABOUT";
	public static final String VERIFY_UNLOCKED = "VERIFY_UNLOCKED";
	public static final String VERIFY_DATA = "VERIFY_DATA";
	public static final String VERIFY_EXPIRED = "VERIFY_EXPIRED";
	public static final String CLEAR_ALL_CACHE = "CLEAR_ALL_CACHE";
	public static final String CLEAR_CACHE = "CLEARCACHE";
	public static final String SAVE = "SAVE";
	/**
	 * Unlike most patterns here, the stored name does not match the constant name
	 * ("FORCE_REFRESH_PROFILE_5" for widget 5). Callers must use the constant, not a guessed
	 * string.
	 */
	public static final String PREF_FORCE_REFRESH_PROFILE_PHOTO = "FORCE_REFRESH_PROFILE_%d";
	/**
	 * Expands to names such as "GroupId-7". The value is stored as a string and parsed by
	 * getGroupID.
	 */
	public static final String PREF_GROUP_ID = "GroupId-%d";
	public static final String PREF_THUMBNAIL_TEXT_POSITION = "PREF_THUMBNAIL_POSITION_%d";
	public static final String PREF_SHOW_LAST_REFRESH_TIME = "PREF_SHOW_LAST_REFRESH_TIME";
	public static final String PREF_TODAY_TOMORROW = "PREF_TODAY_TOMORROW";
	public static final String PREF_SHOW_LOCATION = "PREF_SHOW_LOCATION";
	public static final String PREF_SHOW_FAVICON = "PREF_SHOW_FAVICON_%d";
	public static final String PREF_IS_ROUND_CORNER = "PREF_IS_ROUND_CORNER";
	public static final String PREF_FIX = "PREF_FIX";
	public static final String PREF_UNREAD = "PREF_UNREAD";
	public static final String PREF_HIDDEN_NAME = "PREF_HIDEN_NAME";
	public static final String PREF_HAS_PHONE_NUMBER = "PREF_HAS_PHONE_NUMBER";
	/**
	 * The stored key text differs from the constant name; readers and writers must both go through
	 * this constant.
	 */
	public static final String PREF_ITEM_BG = "RREF_ITEM_BG";
	public static final String PREF_NOTIFICATION_ENABLE = "PREF_NOTIFICATION_ENABLE";
	public static final String PREF_SMS_THREAD = "PREF_SMS_THREAD";
	public static final String PREF_START_WEEK_MONDAY = "PREF_START_WEEK_MONDAY";
	public static final String PREF_PHOTO_SIZE = "PREF_PHOTO_SIZE_%d";
	public static final String PREF_MESSAGE_NEW_API = "PREF_MESSAGE_NEW_API";

	public static final String PREF_INTERNAL_BROWSER = "PREF_INTERNAL_BROWSER";
	public static final String PREF_INCLUDE_MESSAGE = "PREF_INCLUDE_MESSAGE";

	/**
	 * Key names for extra values passed alongside a widget type, data id or picture.
	 */
	public static final String EXTRA_ACTION_TYPE = "EXTRA_ACTION_TYPE";
	public static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";
	public static final String EXTRA_PICTURE_URI = "EXTRA_PICTURE_URI";
	public static final String EXTRA_DATA_ID = "EXTRA_DATA_ID";
	public static final String EXTRA_DATA = "EXTRA_DATA";
	public static final String EXTRA_WIDGET_TYPE = "EXTRA_WIDGET_TYPE";

	/**
	 * Name display modes numbered 0, 1 and 2, each derived from NAME_DISPLAY_NAME so the order
	 * stays fixed.
	 */
	public static final int NAME_DISPLAY_NAME = 0;
	public static final int NAME_GIVEN_NAME = NAME_DISPLAY_NAME + 1;
	public static final int NAME_FAMILY_NAME = NAME_DISPLAY_NAME + 2;

	/**
	 * Removes the key entirely, so every later getter on it falls back to its default instead of
	 * an old value.
	 */
	public static void clearPref(Context context, String prefKey) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = pref.edit();

		editor.remove(prefKey);
		// commit() writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	/**
	 * Each setPref overload stores one value type. A key must be written and read with the same
	 * type, or SharedPreferences throws ClassCastException on read. For example, keys read by
	 * getUpdateInterval must be saved with this String overload, not the int one.
	 */
	public static void setPref(Context context, String prefKey, String prefVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(prefKey, prefVal);
		editor.commit();
	}

	/**
	 * Boolean flags read back by getBoolean, whose one-argument form treats an absent key as
	 * false.
	 */
	public static void setPref(Context context, String prefKey, boolean prefVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(prefKey, prefVal);
		editor.commit();
	}

	/**
	 * Used for colour and alpha keys, which are read with getInt.
	 */
	public static void setPref(Context context, String prefKey, int prefVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(prefKey, prefVal);
		editor.commit();
	}

	/**
	 * Pairs with getLong; the numeric type must match on both sides.
	 */
	public static void setPref(Context context, String prefKey, long prefVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = pref.edit();

		editor.putLong(prefKey, prefVal);
		editor.commit();
	}

	/**
	 * Returns a boxed Long. Assigning it to a long unboxes it, which is harmless here because
	 * SharedPreferences returns the primitive default when the key is missing.
	 */
	public static Long getLong(Context context, String prefKey,
			long defaultValue) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getLong(prefKey, defaultValue);
	}

	public static int getInt(Context context, String prefKey, int defaultValue) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getInt(prefKey, defaultValue);
	}

	/**
	 * Shorthand with false as the default; the one-argument flag getters below rely on it.
	 */
	public static boolean getBoolean(Context context, String prefKey) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getBoolean(prefKey, false);
	}

	public static boolean getBoolean(Context context, String prefKey,
			boolean defaultVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getBoolean(prefKey, defaultVal);
	}

	/**
	 * Returns defaultVal only when the key is absent. A key explicitly stored with null is removed
	 * by SharedPreferences, so it also yields the default.
	 */
	public static String getString(Context context, String prefKey,
			String defaultVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getString(prefKey, defaultVal);
	}

	/**
	 * Each of these wrappers asks for the ids of one provider class only; no wrapper merges
	 * several types.
	 */
	public static int[] getAllFacebookWidgetIds(Context context) {
		return getAllWidgetIds(context, FacebookWidget.class);
	}

	public static int[] getAllGReaderWidgetIds(Context context) {
		return getAllWidgetIds(context, GReaderWidget.class);
	}

	public static int[] getAllTwitterWidgetIds(Context context) {
		return getAllWidgetIds(context, TwitterWidget.class);
	}

	public static int[] getAllContactWidgetIds(Context context) {
		return getAllWidgetIds(context, ContactWidget.class);
	}

	public static int[] getAllAgendaWidgetIds(Context context) {
		return getAllWidgetIds(context, AgendaWidget.class);
	}

	public static int[] getAllCalendarWidgetIds(Context context) {
		return getAllWidgetIds(context, CalendarWidget.class);
	}

	public static int[] getAllMessageWidgetIds(Context context) {
		return getAllWidgetIds(context, MessageWidget.class);
	}

	public static int[] getAllBookmarkWidgetIds(Context context) {
		return getAllWidgetIds(context, BookmarkWidget.class);
	}

	public static int[] getAllTimeLineWidgetIds(Context context) {
		return getAllWidgetIds(context, TimeLineWidget.class);
	}

	public static int[] getAllLinkedInWidgetIds(Context context) {
		return getAllWidgetIds(context, LinkedInWidget.class);
	}

	/**
	 * Returns the ids of every placed instance of the given AppWidgetProvider class. It works by
	 * collecting id arrays into a list, summing their lengths, then copying them into one new
	 * array in list order.
	 */
	public static int[] getAllWidgetIds(Context context, Class<?> widgetClass) {

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		// Get the Ids of widgets from the given AppWidgetProvider.
		List<int[]> data = new ArrayList<int[]>();
		int total = 0;

		// Only one array is ever added, so the result has the same ids as this call, copied into a
		// fresh array. Adding more providers to the list would concatenate their ids.
		data.add(appWidgetManager.getAppWidgetIds(new ComponentName(context,
				widgetClass)));

		// First pass sizes the output: with arrays of 2 and 3 ids, total becomes 5.
		for (int[] array : data) {
			total += array.length;
		}

		// Create a single array containing all Ids.
		int[] allWidgetIds = new int[total];

		int index = 0;

		// Second pass copies ids in list order. index ends equal to total, so every slot is
		// filled.
		for (int[] arr : data) {
			for (int i : arr) {
				allWidgetIds[index++] = i;
			}
		}

		return allWidgetIds;
	}

	/**
	 * Builds a per-widget key by formatting the pattern with the id, e.g. ("PREF_FONT_SIZE_%d", 3)
	 * gives "PREF_FONT_SIZE_3". Patterns without a placeholder are returned as they are.
	 */
	public static String getPreferences(String preference, int widgetId) {
		return String.format(preference, widgetId);
	}

	/**
	 * Sets the background of R.id.item_layout on one list item to the highlight drawable named by
	 * the stored colour. The widgetType argument is filled into the highlight key, so it picks
	 * which PREF_HIGHLIGHT_COLOR_%d entry is read.
	 */
	public static void setHighlightColor(Context context, int widgetType,
			BoundRemoteViews rView) {
		// Defaults to "Orange". No branch below matches that name, so the default and any unknown
		// name both reach the plain listview_highlight drawable in the final else.
		String highlightColor = getHighlightColorVal(context, widgetType);
		if (highlightColor.equals("Blue")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_blue);
		} else if (highlightColor.equals("Green")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_green);
		} else if (highlightColor.equals("Pink")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_pink);
		} else if (highlightColor.equals("Cyan")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_cyan);
		} else if (highlightColor.equals("Red")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_red);
		} else if (highlightColor.equals("Yellow")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_yellow);
		} else if (highlightColor.equals("Magenta")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_magenta);
		} else if (highlightColor.equals("Purple")) {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight_purple);
		} else {
			rView.setInt(R.id.item_layout, "setBackgroundResource",
					R.drawable.listview_highlight);
		}
	}

	/**
	 * Shows one border for a widget drawn without a header. All border views are hidden first, so
	 * that at most one variant is visible afterwards whatever was shown before.
	 */
	public static void setNoHeaderTheme(Context context, int widgetId,
			RemoteViews rv) {
		// RemoteViews replays these actions on the host's view tree, which may still hold a
		// previous theme. Skipping the hides could leave two borders showing.
		rv.setViewVisibility(R.id.widget_border_white, View.GONE);
		rv.setViewVisibility(R.id.widget_border_yellow, View.GONE);
		rv.setViewVisibility(R.id.widget_border_tran, View.GONE);
		rv.setViewVisibility(R.id.widget_border_red, View.GONE);
		rv.setViewVisibility(R.id.widget_border_pink, View.GONE);
		rv.setViewVisibility(R.id.widget_border_green, View.GONE);
		rv.setViewVisibility(R.id.widget_border_cyan, View.GONE);
		rv.setViewVisibility(R.id.widget_border_black, View.GONE);
		rv.setViewVisibility(R.id.widget_border_none, View.GONE);
		rv.setViewVisibility(R.id.widget_border, View.GONE);

		// Defaults to "Black" when no theme is saved.
		String theme = getThemeVal(context, widgetId);

		// When Utils.IsFroyo() is true, a single widget_border view is shown and only its
		// background drawable changes. Otherwise a separate view exists for each colour and the
		// chosen one is made visible.
		if (Utils.IsFroyo()) {
			rv.setViewVisibility(R.id.widget_border, View.VISIBLE);
			if (theme.equals("Blue")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_blue_bg);
			} else if (theme.equals("Black")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_black_bg);
			} else if (theme.equals("Cyan")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_cyan_bg);
			} else if (theme.equals("Green")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_green_bg);
			} else if (theme.equals("Pink")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_pink_bg);
			} else if (theme.equals("Red")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_red_bg);
			} else if (theme.equals("Transparent")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_tran_bg);
			} else if (theme.equals("Yellow")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_yellow_bg);
			} else if (theme.equals("White")) {
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_white_bg);
			} else if (theme.equals("None")) {
				// "None" reuses the transparent drawable on this path. A name that none of these
				// branches match leaves widget_border visible with its layout background.
				rv.setInt(R.id.widget_border, "setBackgroundResource",
						R.drawable.widget_no_header_tran_bg);
			}
		} else {
			// On this path a theme name matching no branch (for example "Magenta") leaves every
			// border hidden.
			if (theme.equals("Blue")) {
				rv.setViewVisibility(R.id.widget_border, View.VISIBLE);
			} else if (theme.equals("Black")) {
				rv.setViewVisibility(R.id.widget_border_black, View.VISIBLE);
			} else if (theme.equals("Cyan")) {
				rv.setViewVisibility(R.id.widget_border_cyan, View.VISIBLE);
			} else if (theme.equals("Green")) {
				rv.setViewVisibility(R.id.widget_border_green, View.VISIBLE);
			} else if (theme.equals("Pink")) {
				rv.setViewVisibility(R.id.widget_border_pink, View.VISIBLE);
			} else if (theme.equals("Red")) {
				rv.setViewVisibility(R.id.widget_border_red, View.VISIBLE);
			} else if (theme.equals("Transparent")) {
				rv.setViewVisibility(R.id.widget_border_tran, View.VISIBLE);
			} else if (theme.equals("Yellow")) {
				rv.setViewVisibility(R.id.widget_border_yellow, View.VISIBLE);
			} else if (theme.equals("White")) {
				rv.setViewVisibility(R.id.widget_border_white, View.VISIBLE);
			} else if (theme.equals("None")) {
				rv.setViewVisibility(R.id.widget_border_none, View.VISIBLE);
			}
		}
	}

	/**
	 * Applies a widget's header and footer theme. Every header and footer variant, custom ones
	 * included, is hidden first. Then either the pair for the saved theme name or the
	 * custom-colour pair is shown, chosen by the custom-theme flag.
	 */
	public static void setTheme(Context context, int widgetId, RemoteViews rv) {
		rv.setViewVisibility(R.id.header, View.GONE);
		rv.setViewVisibility(R.id.header_cus, View.GONE);
		rv.setViewVisibility(R.id.header_black, View.GONE);
		rv.setViewVisibility(R.id.header_cyan, View.GONE);
		rv.setViewVisibility(R.id.header_green, View.GONE);
		rv.setViewVisibility(R.id.header_pink, View.GONE);
		rv.setViewVisibility(R.id.header_red, View.GONE);
		rv.setViewVisibility(R.id.header_tran, View.GONE);
		rv.setViewVisibility(R.id.header_yellow, View.GONE);
		rv.setViewVisibility(R.id.header_none, View.GONE);
		rv.setViewVisibility(R.id.header_white, View.GONE);
		rv.setViewVisibility(R.id.footer, View.GONE);
		rv.setViewVisibility(R.id.footer_cus, View.GONE);
		rv.setViewVisibility(R.id.footer_black, View.GONE);
		rv.setViewVisibility(R.id.footer_cyan, View.GONE);
		rv.setViewVisibility(R.id.footer_green, View.GONE);
		rv.setViewVisibility(R.id.footer_pink, View.GONE);
		rv.setViewVisibility(R.id.footer_red, View.GONE);
		rv.setViewVisibility(R.id.footer_tran, View.GONE);
		rv.setViewVisibility(R.id.footer_yellow, View.GONE);
		rv.setViewVisibility(R.id.footer_none, View.GONE);
		rv.setViewVisibility(R.id.footer_white, View.GONE);
		// The custom-theme flag defaults to false, so widgets with no saved choice take the
		// named-theme path.
		if (!getCustomThemeVal(context, widgetId)) {
			String theme = getThemeVal(context, widgetId);

			// Most names switch on a dedicated header/footer view pair. The last five names
			// instead reuse the Blue pair (R.id.header and R.id.footer) and swap its background
			// drawable.
			if (theme.equals("Blue")) {
				rv.setViewVisibility(R.id.header, View.VISIBLE);
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
			} else if (theme.equals("Black")) {
				rv.setViewVisibility(R.id.header_black, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_black, View.VISIBLE);
			} else if (theme.equals("Cyan")) {
				rv.setViewVisibility(R.id.header_cyan, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_cyan, View.VISIBLE);
			} else if (theme.equals("Green")) {
				rv.setViewVisibility(R.id.header_green, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_green, View.VISIBLE);
			} else if (theme.equals("Pink")) {
				rv.setViewVisibility(R.id.header_pink, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_pink, View.VISIBLE);
			} else if (theme.equals("Red")) {
				rv.setViewVisibility(R.id.header_red, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_red, View.VISIBLE);
			} else if (theme.equals("Transparent")) {
				rv.setViewVisibility(R.id.header_tran, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_tran, View.VISIBLE);
			} else if (theme.equals("Yellow")) {
				rv.setViewVisibility(R.id.header_yellow, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_yellow, View.VISIBLE);
			} else if (theme.equals("White")) {
				rv.setViewVisibility(R.id.header_white, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_white, View.VISIBLE);
			} else if (theme.equals("None")) {
				rv.setViewVisibility(R.id.header_none, View.VISIBLE);
				rv.setViewVisibility(R.id.footer_none, View.VISIBLE);
			} else if (theme.equals("Magenta")) {
				rv.setViewVisibility(R.id.header, View.VISIBLE);
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
				rv.setInt(R.id.header, "setBackgroundResource",
						R.drawable.widget_header_bg_magenta);
				rv.setInt(R.id.footer, "setBackgroundResource",
						R.drawable.widget_footer_bg_magenta);
			} else if (theme.equals("Purple")) {
				rv.setViewVisibility(R.id.header, View.VISIBLE);
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
				rv.setInt(R.id.header, "setBackgroundResource",
						R.drawable.widget_header_bg_purple);
				rv.setInt(R.id.footer, "setBackgroundResource",
						R.drawable.widget_footer_bg_purple);
			} else if (theme.equals("Light Purple")) {
				rv.setViewVisibility(R.id.header, View.VISIBLE);
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
				rv.setInt(R.id.header, "setBackgroundResource",
						R.drawable.widget_header_bg_light_purple);
				rv.setInt(R.id.footer, "setBackgroundResource",
						R.drawable.widget_footer_bg_light_purple);
			} else if (theme.equals("Gingerbread")) {
				rv.setViewVisibility(R.id.header, View.VISIBLE);
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
				rv.setInt(R.id.header, "setBackgroundResource",
						R.drawable.widget_header_bg_gingerbread);
				rv.setInt(R.id.footer, "setBackgroundResource",
						R.drawable.widget_footer_bg_gingerbread);
			} else if (theme.equals("Holo")) {
				rv.setViewVisibility(R.id.header, View.VISIBLE);
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
				rv.setInt(R.id.header, "setBackgroundResource",
						R.drawable.widget_header_bg_holo);
				rv.setInt(R.id.footer, "setBackgroundResource",
						R.drawable.widget_footer_bg_holo);
			}

			// The title colour is applied only for named themes and defaults to opaque white. On
			// the custom path the title keeps whatever colour the layout or an earlier update gave
			// it.
			rv.setInt(R.id.widget_title, "setTextColor",
					getHeaderFontColorVal(context, widgetId));
		} else {
			// Shown on every platform. The colour and corner bitmaps are applied only when
			// Utils.IsFroyo() is true, so otherwise the custom views keep their layout look.
			rv.setViewVisibility(R.id.header_cus, View.VISIBLE);
			rv.setViewVisibility(R.id.footer_cus, View.VISIBLE);
			// Defaults to opaque black when no custom colour is saved.
			int color = getCustomThemeColorVal(context, widgetId);
			if (Utils.IsFroyo()) {
				rv.setInt(R.id.header_cus_middle, "setBackgroundColor", color);
				rv.setViewVisibility(R.id.header_cus, View.VISIBLE);
				rv.setInt(R.id.footer_cus, "setBackgroundColor", color);
				rv.setViewVisibility(R.id.footer_cus, View.VISIBLE);
				// The left and right corner images are drawn in the same colour as the middle
				// strip, so together they form one bar with rounded top corners.
				rv.setImageViewBitmap(R.id.header_cus_left,
						getHeaderCorner(context, color, true));
				rv.setImageViewBitmap(R.id.header_cus_right,
						getHeaderCorner(context, color, false));
			} 
		}
	}

	/**
	 * Draws one header end cap as a bitmap: a rectangle in the given colour with a single rounded
	 * top corner, on the left or right side as isLeft says.
	 */
	private static Bitmap getHeaderCorner(Context context, int color,
			boolean isLeft) {

		// Sizes come from dp converted for the screen density and truncated to int. At density 2.0
		// the cap is 30 px wide (radius) and 68 px tall (height).
		int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15, context.getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				34, context.getResources().getDisplayMetrics());

		// ARGB_8888 keeps an alpha channel, so the area outside the rounded corner stays
		// transparent.
		Bitmap output = Bitmap.createBitmap(radius, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		// The rectangle sticks out past the bitmap by radius on the right and at the bottom. Only
		// its top-left corner lands inside the bitmap, so only that corner is rounded. At density
		// 2.0 it is (0,0,60,98) against a 30x68 bitmap.
		Rect rect = new Rect(0, 0, output.getWidth() + radius, output.getHeight() + radius);
		// For the right cap the rectangle is shifted left by radius instead, (-30,0,30,98) at
		// density 2.0, so only the top-right corner falls inside.
		if (!isLeft)
			rect = new Rect(-radius, 0, output.getWidth(), output.getHeight() + radius);
		final RectF rectF = new RectF(rect);
		// A 10 dp corner radius, 20 px at density 2.0. It is cast to int before being widened to
		// float, so fractional pixels are dropped.
		final float roundPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, context.getResources().getDisplayMetrics());

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent before the rounded shape is painted.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		return output;
	}

	/**
	 * Each key/value pair below follows one scheme: the Key method formats the pattern for a
	 * widget, and the Val method reads it with that setting's default.
	 */
	public static String getThemeKey(int widgetId) {
		return getPreferences(PREF_THEME, widgetId);
	}

	public static String getThemeVal(Context context, int widgetId) {
		return getString(context, getThemeKey(widgetId), DEFAULT_THEME);
	}

	/**
	 * A global key shared by all bookmark widgets, defaulting to "M".
	 */
	public static String getBookmarkSort(Context context) {
		return getString(context, PREF_BOOKMARK_SORT, "M");
	}

	public static String getCustomThemeKey(int widgetId) {
		return getPreferences(PREF_CUSTOM_THEME, widgetId);
	}

	/**
	 * Absent means false, meaning the named theme is used.
	 */
	public static boolean getCustomThemeVal(Context context, int widgetId) {
		return getBoolean(context, getCustomThemeKey(widgetId));
	}

	public static String getExtThemeKey(int widgetId) {
		return getPreferences(PREF_EXT_THEME, widgetId);
	}

	public static boolean getExtThemeVal(Context context, int widgetId) {
		return getBoolean(context, getExtThemeKey(widgetId));
	}

	public static String getShowHeaderKey(int widgetId) {
		return getPreferences(PREF_SHOW_WIDGET_HEADER, widgetId);
	}

	/**
	 * Defaults to true, so the header is shown unless it has been switched off.
	 */
	public static boolean getShowHeaderVal(Context context, int widgetId) {
		return getBoolean(context, getShowHeaderKey(widgetId), true);
	}

	public static String getDateOnTopKey(int widgetId) {
		return getPreferences(PREF_DATE_ON_TOP, widgetId);
	}

	public static boolean getDateOnTopVal(Context context, int widgetId) {
		return getBoolean(context, getDateOnTopKey(widgetId));
	}

	/**
	 * Keyed by widget type, not widget id, so all widgets of one type share the chosen app.
	 */
	public static String getWidgetAppKey(int widgetType) {
		return getPreferences(PREF_APP, widgetType);
	}

	/**
	 * Each type has a built-in default package name, used only when nothing has been saved under
	 * its PREF_APP key.
	 */
	public static String getWidgetAppVal(Context context, int widgetType) {

		String defaultVal = "";

		switch (widgetType) {
		case FACEBOOK:
			defaultVal = "com.facebook.katana";
			break;
		case TWITTER:
			defaultVal = "com.twitter.android";
			break;
		case MESSAGE:
			defaultVal = "com.android.mms";
			break;
		case CALENDAR:
			defaultVal = "com.android.calendar";
			break;
		case AGENDA:
			defaultVal = "com.android.calendar";
			break;
		case BOOKMARK:
			defaultVal = "com.android.browser";
			break;
		case CONTACT:
			defaultVal = "com.android.contacts";
			break;
		case GOOGLEREADER:
			defaultVal = "com.google.android.apps.reader";
			break;
		}

		// Types with no case in the switch, such as TIMELINE, LINKEDIN and GLOBAL, fall back to an
		// empty string.
		return getString(context, getWidgetAppKey(widgetType), defaultVal);
	}

	public static String getUpdateIntervalKey(int widgetId) {
		return getPreferences(PREF_UPDATE_INTERVAL, widgetId);
	}

	/**
	 * The value is saved as a string and parsed here. A non-numeric value throws
	 * NumberFormatException. With nothing saved the result is 60.
	 */
	public static int getUpdateInterval(Context context, int widgetId) {
		return Integer.valueOf(getString(context,
				getUpdateIntervalKey(widgetId), DEFAULT_UPDATE_INTERVAL));
	}

	public static String getMaxLoadKey(int widgetId) {
		return getPreferences(PREF_MAX_LOAD_ITEM, widgetId);
	}

	/**
	 * Defaults to 50 loaded items. Like the other parsed getters, it throws if the stored text is
	 * not an integer.
	 */
	public static int getMaxLoadVal(Context context, int widgetId) {
		return Integer.valueOf(getString(context, getMaxLoadKey(widgetId), "50"));
	}

	public static String getItemLimitKey(int widgetId) {
		return getPreferences(PREF_ITEM_LIMIT, widgetId);
	}

	public static int getItemLimitVal(Context context, int widgetId) {
		return Integer.valueOf(getString(context, getItemLimitKey(widgetId),
				"100"));
	}

	/**
	 * Same key as the two-argument form, but the caller chooses the default; it is turned into a
	 * string so both forms parse the same way.
	 */
	public static int getItemLimitVal(Context context, int widgetId,
			int defaultVal) {
		return Integer.valueOf(getString(context, getItemLimitKey(widgetId),
				String.valueOf(defaultVal)));
	}

	public static String getCustomThemeColorKey(int widgetId) {
		return getPreferences(PREF_CUSTOM_THEME_COLOR, widgetId);
	}

	public static int getCustomThemeColorVal(Context context, int widgetId) {
		return getInt(context, getCustomThemeColorKey(widgetId),
				Color.argb(255, 0, 0, 0));
	}

	/**
	 * Returns the inverse of the stored flag: with nothing saved the flag is false and this
	 * returns true. Callers get true whenever the hide option is off.
	 */
	public static boolean getHideProfilePicVal(Context context) {
		return !(getBoolean(context, PREF_HIDE_PROFILE_PIC, false));
	}

	public static String getHeaderFontColorKey(int widgetId) {
		return getPreferences(PREF_HEADER_FONT_COLOR, widgetId);
	}

	/**
	 * Defaults to opaque white; used as the title colour in setTheme.
	 */
	public static int getHeaderFontColorVal(Context context, int widgetId) {
		return getInt(context, getHeaderFontColorKey(widgetId),
				Color.argb(255, 255, 255, 255));
	}

	/**
	 * These take a ready-made key rather than a widget id. The defaults come from colour
	 * resources, so the fallback can vary with the app's resources.
	 */
	public static int getCustomDateFontColor(Context context, String prefKey) {
		return getInt(context, prefKey,
				context.getResources().getColor(R.color.post_date_color));
	}

	public static int getCustomLikeFontColor(Context context, String prefKey) {
		return getInt(context, prefKey,
				context.getResources().getColor(R.color.dark_blue));
	}

	/**
	 * White fallback unless the caller passes its own default to the overload.
	 */
	public static int getCustomFontColor(Context context, String prefKey) {
		return getInt(context, prefKey, Color.argb(255, 255, 255, 255));
	}

	public static int getCustomFontColor(Context context, String prefKey,
			int defaultFontColor) {
		return getInt(context, prefKey, defaultFontColor);
	}

	public static boolean getTimeFormatVal(Context context) {
		return getBoolean(context, PREF_TIME_FORMAT);
	}

	public static String getFontSizeKey(int widgetId) {
		return getPreferences(PREF_FONT_SIZE, widgetId);
	}

	public static int getFontSizeVal(Context context, int widgetId) {
		return Integer.valueOf(getString(context, getFontSizeKey(widgetId),
				DEFAULT_FONT_SIZE));
	}

	public static String getHighlightColorKey(int widgetId) {
		return getPreferences(PREF_HIGHLIGHT_COLOR, widgetId);
	}

	/**
	 * "Orange" is the fallback name; setHighlightColor treats it like any unrecognised colour.
	 */
	public static String getHighlightColorVal(Context context, int widgetId) {
		return getString(context, getHighlightColorKey(widgetId), "Orange");
	}

	public static String getBGColorKey(int widgetId) {
		return getPreferences(PREF_BG_COLOR, widgetId);
	}

	/**
	 * Defaults to black at alpha 170, which matches the alpha getBackgroundAlphaVal returns for
	 * its default.
	 */
	public static int getBGColorVal(Context context, int widgetId) {
		return getInt(context, getBGColorKey(widgetId),
				Color.argb(170, 0, 0, 0));
	}

	public static String getPopupTypeKey(int widgetId) {
		return getPreferences(PREF_POPUP, widgetId);
	}

	public static boolean getPopupTypeVal(Context context, int widgetId) {
		return getBoolean(context, getPopupTypeKey(widgetId));
	}

	public static String getDataTypeKey(int widgetId) {
		return getPreferences(PREF_DATA, widgetId);
	}

	/**
	 * Defaults to "S".
	 */
	public static String getDataTypeVal(Context context, int widgetId) {
		return getString(context, getDataTypeKey(widgetId), "S");
	}

	public static String getBackgroundAlphaKey(int widgetId) {
		return getPreferences(PREF_BACKGROUND_ALPHA, widgetId);
	}

	/**
	 * The stored number is a transparency level, so it is subtracted from 255 to give an alpha.
	 * The default 85 gives 170; a stored 0 gives a fully opaque 255, and 255 gives 0.
	 */
	public static int getBackgroundAlphaVal(Context context, int widgetId) {
		int result = getInt(context, getBackgroundAlphaKey(widgetId), 85);
		return 255 - result;
	}

	/**
	 * Title size is the stored base size plus deltaFontSize, e.g. base "4" with delta 10 gives 14.
	 * TextView.setTextSize(float) treats that number as scaled pixels (sp).
	 */
	public static void setFontSize(Context context, int widgetId,
			View titleView, int deltaFontSize) {

		int fontSize = deltaFontSize
				+ Integer.valueOf(getString(context,
						getFontSizeKey(widgetId), DEFAULT_FONT_SIZE));

		// titleView must really be a TextView, or this cast throws ClassCastException.
		TextView tv = (TextView) titleView;
		tv.setTextSize(fontSize);
	}

	/**
	 * Ignores both arguments and always returns true.
	 */
	public static boolean getFitItemScreen(Context context, int widgetId) {
		return true;
	}

	public static String getGroupIDKey(int widgetId) {
		return getPreferences(PREF_GROUP_ID, widgetId);
	}

	/**
	 * Parses the stored string as a long. It may be negative for the virtual GROUP_ ids, and falls
	 * back to 0 (GROUP_ALLCONTACTS) when nothing is saved.
	 */
	public static long getGroupID(Context context, int widgetId) {
		return Long.parseLong(getString(context, getGroupIDKey(widgetId), "0"));
	}

	public static String getTextPositionKey(int widgetId) {
		return getPreferences(PREF_THUMBNAIL_TEXT_POSITION, widgetId);
	}

	public static boolean getTextPositionVal(Context context, int widgetId) {
		return getBoolean(context, getTextPositionKey(widgetId));
	}

	public static boolean getShowLastRefreshTimeVal(Context context) {
		return getBoolean(context, PREF_SHOW_LAST_REFRESH_TIME);
	}

	public static boolean getShowTodayTomorrow(Context context) {
		return getBoolean(context, Preferences.PREF_TODAY_TOMORROW, false);
	}

	public static boolean getShowLocation(Context context) {
		return getBoolean(context, Preferences.PREF_SHOW_LOCATION, false);
	}

	public static boolean getIsRoundCorner(Context context) {
		return getBoolean(context, Preferences.PREF_IS_ROUND_CORNER, false);
	}

	/**
	 * Stored as a string and parsed; defaults to 3. Non-numeric text throws NumberFormatException.
	 */
	public static int getFixMethod(Context context) {
		return Integer.valueOf(getString(context, PREF_FIX, "3"));
	}

	public static boolean getShowOnlyUnread(Context context) {
		return getBoolean(context, PREF_UNREAD, false);
	}

	public static boolean getHiddenName(Context context) {
		return getBoolean(context, PREF_HIDDEN_NAME, false);
	}

	public static boolean getHasPhoneNumber(Context context) {
		return getBoolean(context, PREF_HAS_PHONE_NUMBER, false);
	}

	public static boolean getItemBG(Context context) {
		return getBoolean(context, PREF_ITEM_BG, false);
	}

	public static boolean getSmsThread(Context context) {
		return getBoolean(context, PREF_SMS_THREAD, false);
	}

	public static boolean getStartWeekMonday(Context context) {
		return getBoolean(context, PREF_START_WEEK_MONDAY, false);
	}

	public static boolean getIncludeMessageInTimeLine(Context context) {
		return getBoolean(context, PREF_INCLUDE_MESSAGE, false);
	}

	/**
	 * Uses the one-argument getBoolean, so notifications count as off until the flag is saved as
	 * true.
	 */
	public static boolean getEnableNotification(Context context) {
		return getBoolean(context, PREF_NOTIFICATION_ENABLE);
	}
}

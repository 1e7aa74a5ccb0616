/*
 * Stand-in for the launcher's scrollable-widget library class of the same name (no registry
 * serves it), written from this app's calls: a list item layout whose views take their values
 * from the columns of the row the host binds.
 */
package mobi.intuitit.android.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public class BoundRemoteViews extends SimpleRemoteViews {

	static final int BOUND_CHARSEQUENCE = 10, BOUND_BITMAP = 11, BOUND_INT = 12, BOUND_URI = 13,
			BOUND_VISIBILITY = 14, BOUND_CLICK = 15;

	public BoundRemoteViews(int layoutId) {
		super(layoutId);
	}

	private void bind(int kind, int viewId, String method, int column, int defaultResource) {
		Action a = add(kind, viewId, method);
		a.column = column;
		a.defaultResource = defaultResource;
	}

	public void setBoundCharSequence(int viewId, String methodName, int column, int defaultResource) {
		bind(BOUND_CHARSEQUENCE, viewId, methodName, column, defaultResource);
	}

	public void setBoundBitmap(int viewId, String methodName, int column, int defaultResource) {
		bind(BOUND_BITMAP, viewId, methodName, column, defaultResource);
	}

	public void setBoundInt(int viewId, String methodName, int column) {
		bind(BOUND_INT, viewId, methodName, column, 0);
	}

	public void setBoundUri(int viewId, String methodName, int column) {
		bind(BOUND_URI, viewId, methodName, column, 0);
	}

	public void setBoundUri(int viewId, String methodName, int column, int defaultResource) {
		bind(BOUND_URI, viewId, methodName, column, defaultResource);
	}

	/** The column holds the view's visibility (View.VISIBLE, GONE, ...). */
	public void setBoundVisibility(int viewId, int column) {
		bind(BOUND_VISIBILITY, viewId, "setVisibility", column, 0);
	}

	/** A click on the view sends the PendingIntent with the row's column value under extraName. */
	public void SetBoundOnClickIntent(int viewId, PendingIntent pendingIntent, String extraName, int column) {
		Action a = add(BOUND_CLICK, viewId, null);
		a.column = column;
		a.extraName = extraName;
		a.pendingIntent = pendingIntent;
	}

	/** Inflates the item layout and binds it to the cursor's current row. */
	public View apply(Context context, ViewGroup parent, Cursor cursor) {
		View root = apply(context, parent);
		for (Action a : mActions)
			if (a.column >= 0)
				bind(context, find(root, a.viewId), a, cursor);
		return root;
	}

	private static void bind(final Context context, View v, final Action a, Cursor cursor) {
		switch (a.kind) {
		case BOUND_CHARSEQUENCE: {
			CharSequence text = cursor.getString(a.column);
			if (text == null && a.defaultResource != 0)
				text = context.getText(a.defaultResource);
			invoke(v, a.method, CharSequence.class, text);
			break;
		}
		case BOUND_BITMAP: {
			byte[] data = cursor.getType(a.column) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(a.column) : null;
			Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null)
				invoke(v, a.method, Bitmap.class, bitmap);
			else if (a.defaultResource != 0)
				invoke(v, "setImageResource", int.class, a.defaultResource);
			break;
		}
		case BOUND_URI: {
			String uri = cursor.getString(a.column);
			if ((uri == null || uri.length() == 0) && a.defaultResource != 0)
				invoke(v, "setImageResource", int.class, a.defaultResource);
			else
				invoke(v, a.method, Uri.class, uri == null ? null : Uri.parse(uri));
			break;
		}
		case BOUND_CLICK: {
			final String value = cursor.getString(a.column);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						((PendingIntent) a.pendingIntent).send(context, 0, new Intent().putExtra(a.extraName, value));
					} catch (PendingIntent.CanceledException e) {
					}
				}
			});
			break;
		}
		default: // BOUND_INT, BOUND_VISIBILITY
			invoke(v, a.method, int.class, cursor.getInt(a.column));
		}
	}

	protected BoundRemoteViews(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<BoundRemoteViews> CREATOR = new Parcelable.Creator<BoundRemoteViews>() {
		public BoundRemoteViews createFromParcel(Parcel in) {
			return new BoundRemoteViews(in);
		}

		public BoundRemoteViews[] newArray(int size) {
			return new BoundRemoteViews[size];
		}
	};
}

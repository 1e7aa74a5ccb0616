/*
 * Stand-in for the launcher's scrollable-widget library class of the same name (no registry
 * serves it), written from this app's calls: a layout id and a list of method calls on its
 * views, parcelled to the host, which inflates the layout and applies the calls.
 */
package mobi.intuitit.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SimpleRemoteViews implements Parcelable {

	static final int INT = 0, FLOAT = 1, WIDTH = 2, HEIGHT = 3;

	/** One call on a view: viewId.method(value), or a bound call that takes its value from a cursor column. */
	static class Action {
		int kind, viewId, intValue, column = -1, defaultResource;
		float floatValue;
		String method, extraName;
		Parcelable pendingIntent;
	}

	protected final int mLayoutId;
	protected final ArrayList<Action> mActions = new ArrayList<Action>();

	public SimpleRemoteViews(int layoutId) {
		mLayoutId = layoutId;
	}

	public int getLayoutId() {
		return mLayoutId;
	}

	protected Action add(int kind, int viewId, String method) {
		Action a = new Action();
		a.kind = kind;
		a.viewId = viewId;
		a.method = method;
		mActions.add(a);
		return a;
	}

	public void setInt(int viewId, String methodName, int value) {
		add(INT, viewId, methodName).intValue = value;
	}

	public void setFloat(int viewId, String methodName, float value) {
		add(FLOAT, viewId, methodName).floatValue = value;
	}

	public void setViewVisibility(int viewId, int visibility) {
		setInt(viewId, "setVisibility", visibility);
	}

	public void setViewWidth(int viewId, int width) {
		add(WIDTH, viewId, null).intValue = width;
	}

	public void setViewHeight(int viewId, int height) {
		add(HEIGHT, viewId, null).intValue = height;
	}

	/** Inflates the layout with the app's context and applies the calls. */
	public View apply(Context context, ViewGroup parent) {
		View root = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
		for (Action a : mActions)
			if (a.column < 0)
				perform(root, a);
		return root;
	}

	protected static View find(View root, int viewId) {
		View v = root.findViewById(viewId);
		if (v == null)
			throw new IllegalStateException("can't find view: 0x" + Integer.toHexString(viewId));
		return v;
	}

	private static void perform(View root, Action a) {
		View v = find(root, a.viewId);
		if (a.kind == WIDTH || a.kind == HEIGHT) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (a.kind == WIDTH)
				lp.width = a.intValue;
			else
				lp.height = a.intValue;
			v.setLayoutParams(lp);
		} else if (a.kind == INT)
			invoke(v, a.method, int.class, a.intValue);
		else
			invoke(v, a.method, float.class, a.floatValue);
	}

	protected static void invoke(View v, String method, Class<?> type, Object value) {
		try {
			Method m = v.getClass().getMethod(method, type);
			m.invoke(v, value);
		} catch (Exception e) {
			throw new IllegalStateException("can't call " + method + " on " + v.getClass().getName(), e);
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLayoutId);
		dest.writeInt(mActions.size());
		for (Action a : mActions) {
			dest.writeInt(a.kind);
			dest.writeInt(a.viewId);
			dest.writeInt(a.intValue);
			dest.writeInt(a.column);
			dest.writeInt(a.defaultResource);
			dest.writeFloat(a.floatValue);
			dest.writeString(a.method);
			dest.writeString(a.extraName);
			dest.writeParcelable(a.pendingIntent, flags);
		}
	}

	protected SimpleRemoteViews(Parcel in) {
		mLayoutId = in.readInt();
		for (int n = in.readInt(); n > 0; n--) {
			Action a = new Action();
			a.kind = in.readInt();
			a.viewId = in.readInt();
			a.intValue = in.readInt();
			a.column = in.readInt();
			a.defaultResource = in.readInt();
			a.floatValue = in.readFloat();
			a.method = in.readString();
			a.extraName = in.readString();
			a.pendingIntent = in.readParcelable(SimpleRemoteViews.class.getClassLoader());
			mActions.add(a);
		}
	}

	public static final Parcelable.Creator<SimpleRemoteViews> CREATOR = new Parcelable.Creator<SimpleRemoteViews>() {
		public SimpleRemoteViews createFromParcel(Parcel in) {
			return new SimpleRemoteViews(in);
		}

		public SimpleRemoteViews[] newArray(int size) {
			return new SimpleRemoteViews[size];
		}
	};
}

/*
 * Stand-in for the AmbilWarna colour picker library (no registry serves it), written from this
 * app's calls: a dialog with alpha, red, green and blue sliders over a preview of the colour.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color);

		void onCancel(AmbilWarnaDialog dialog);
	}

	private final AlertDialog mDialog;
	private final SeekBar[] mChannels = new SeekBar[4];
	private final View mPreview;

	public AmbilWarnaDialog(Context context, int color, String title, final OnAmbilWarnaListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mPreview = new View(context);
		layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		int[] values = { Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < 4; i++) {
			mChannels[i] = new SeekBar(context);
			mChannels[i].setMax(255);
			mChannels[i].setProgress(values[i]);
			mChannels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mPreview.setBackgroundColor(getColor());
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(mChannels[i]);
		}
		mPreview.setBackgroundColor(color);
		mDialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	/** The colour the sliders give now. */
	public int getColor() {
		return Color.argb(mChannels[0].getProgress(), mChannels[1].getProgress(), mChannels[2].getProgress(),
				mChannels[3].getProgress());
	}

	public AlertDialog getDialog() {
		return mDialog;
	}

	public void show() {
		mDialog.show();
	}
}

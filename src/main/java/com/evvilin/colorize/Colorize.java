/*
 * Shows a short walkthrough of four images, starting at h0 and advancing one image per Next press.
 * On the third press, the Close button appears and Next is hidden. Leaving the screen finishes it.
 * Debug builds also print browser bookmark data to standard output.
 */
package com.evvilin.colorize;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.ImageView;

public class Colorize extends Activity {

	private Context mContext;
	private ImageView mImageView;
	
	/**
	 * Counts Next presses; the values 1 to 3 select images h1 to h3.
	 */
	private int mIndex=0;
	
	@Override
	protected void onPause() {	
		super.onPause();		
		// Finishing on pause means returning to the walkthrough always restarts it from the first
		// image.
		finish();	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorize);
		
		mContext = getApplicationContext();
		
		mImageView = (ImageView) findViewById(R.id.imageView);
		mImageView.setImageResource(R.drawable.h0);
		
		// Close stays hidden until the last image, so Next is the only way forward.
		findViewById(R.id.close_button).setVisibility(View.GONE);
		findViewById(R.id.close_button).setOnClickListener(mCancelOnClickListener);
		findViewById(R.id.next_button).setOnClickListener(mNextOnClickListener);
		
		
			// Debug builds dump the browser bookmark columns and values
			 final Cursor c = BuildConfig.DEBUG ? getApplicationContext().getContentResolver().query(Browser.BOOKMARKS_URI,null,null,null,null) : null;
			 // Column names are printed first, then the BOOKMARK column of every row.
			 if (c != null) for (final String s : c.getColumnNames()) System.out.println(s);
			 
				// manage active Cursor correctly
	        
	        
	        if (c != null) {
	                // The finally block closes the cursor even if reading a row throws.
	                try {
	                    if (c.moveToFirst()) {
	                        do {
	                        	System.out.println(c.getString(c.getColumnIndex(Browser.BookmarkColumns.BOOKMARK)));
	                        } while (c.moveToNext());
	                    } 
	                } finally {
	                    c.close();
	                }
	        }
		
	}
	
	View.OnClickListener mCancelOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener mNextOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mIndex++;
			if (mIndex ==1 ) {
				mImageView.setImageResource(R.drawable.h1);
				
			} else if (mIndex ==2 ) {
				mImageView.setImageResource(R.drawable.h2);
			} else if (mIndex == 3 ) {
				mImageView.setImageResource(R.drawable.h3);
				// After the last image, Next is removed, so mIndex stops at 3 and no later branch
				// is reached.
				findViewById(R.id.close_button).setVisibility(View.VISIBLE);
				findViewById(R.id.next_button).setVisibility(View.GONE);
			}	
				
			
		}
	};
	
		
}

/*
 * Shows one remote photo passed in the intent extras full screen and lets horizontal swipes step
 * through a list of photo URLs. When online and given a photo ID, a background thread runs a
 * Facebook FQL query over a plain HTTP GET to fetch the other photos of that photo's album, and
 * swaps the returned URLs into the list. Each image loads on its own thread and returns its bitmap
 * to the UI thread through a Handler. The shared index mLocation, moved by the touch listener,
 * decides which finished load is actually displayed.
 */
package com.evvilin.colorize.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cooliris.media.CropImageView;
import com.cooliris.media.UriTexture;
import com.evvilin.colorize.R;
import com.evvilin.core.Utils;
import com.facebook.android.Facebook;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

public class FacebookPhotoViewer extends Activity {
	final static String TAG 					= "FacebookPhotoViewer";
	/**
	 * Minimum horizontal travel in pixels between down and up for a swipe: down at 300 and up at
	 * 150 gives deltaX 150, which exceeds 100, so mLocation decreases.
	 */
	protected static final float MIN_DISTANCE 	= 100;
	private ProgressBar progressBar;
	private Bitmap mBitmap;
	private CropImageView mImageView;
	private List<String> mPictureList;
	private String mPictureUrl;
	private Context mContext;
	private float downX;
	/**
	 * Index into mPictureList of the picture being shown; each load's handler compares against it.
	 */
	private int mLocation;
	private String mPictureID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_photo_viewer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this.getApplicationContext();
		mPictureList = new ArrayList<String>();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mImageView = (CropImageView) findViewById(R.id.image);
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
				// this listener.
				boolean handled =false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        downX = event.getX();
			        handled = true;
			    } 
			    else if (event.getAction() == MotionEvent.ACTION_UP) {
			        float upX = event.getX();
			        float deltaX = downX - upX;

			        if (Math.abs(deltaX) > MIN_DISTANCE)
			        {
			        	if (downX>upX)
			        		mLocation--;	// Swipe left
			        	else
			        		mLocation++;	// Swipe right
			        	// Wraps around both ends: with 5 entries, going below 0 lands on 4 and
			        	// reaching 5 lands on 0.
			        	if (mLocation<0)
			        		mLocation=mPictureList.size()-1;
			        	if (mLocation>=mPictureList.size())
			        		mLocation=0;
			        	// A one-item list never reloads, since the index always wraps back to 0.
			        	if (mPictureList.size()>1)
			        		loadImage(mLocation);
			        }
			    }
				return handled;
			}
		});
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras !=null){
			mPictureID=extras.getString("EXTRA_DATA_ID");
			mPictureUrl=extras.getString("EXTRA_PICTURE_URI");
		}
		// A null ID passes this check and only disables the album fetch below.
		if ("".equals(mPictureID))
			finish();
		
		// The passed URL is the first entry, so viewing works before or without the album fetch.
		mPictureList.add(mPictureUrl);
		mLocation=0;
		loadImage(mLocation);
		
		if (Utils.isOnline(mContext) && mPictureID!=null && !"".equals(mPictureID))
		{
			new Thread() {
				public void run(){
					try {
						// Fetch the other photos of the album containing this photo
						String graphPath 	= Facebook.getRestUrl() + "method/fql.query";
						Bundle b 			= new Bundle();
						b.putString("format", "json");
						// The query is already percent-encoded, because encodeUrl appends values
						// unchanged; the inner select picks the album holding mPictureID.
						b.putString("query", "SELECT%20pid,%20src_big%20FROM%20photo%20WHERE%20aid%20IN%20(%20SELECT%20aid%20FROM%20photo%20WHERE%20object_id="+mPictureID+"%20)%20ORDER%20BY%20created%20DESC%20LIMIT%201,42");
						// Replaces the whole list, leaving mLocation as it is and reloading
						// nothing; on any failure the old list stays.
						mPictureList=doTransformPhotoData(new JSONArray(requestGet(graphPath,b)));
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}
	
	private void loadImage(final int location) {
		mPictureUrl=mPictureList.get(location);
		// Every "_s." in the URL becomes "_n." before fetching; each load keeps its own URL.
		final String pictureUrl = mPictureUrl.replace("_s.", "_n.");
		progressBar.setVisibility(ProgressBar.VISIBLE);
		// Created on the UI thread, because loadImage is only called from onCreate and the touch
		// listener, so handleMessage may touch views.
		final Handler handler = new Handler()
		{
			public void handleMessage(Message message)
			{
				// A picture that a later swipe has moved away from is not shown.
				if (location != mLocation)
					return;
				Bitmap bitmap = (Bitmap)message.obj;
				mImageView.setImageBitmap(bitmap);
				progressBar.setVisibility(ProgressBar.GONE);
			}
		};
		Thread thread = new Thread()
		{
			public void run()
			{
				try {
					// If this throws, no message is sent and the progress bar stays visible.
					Bitmap bitmap = UriTexture.createFromUri(mContext, pictureUrl,1024, 1024, 0, null);
					Message message;
		            message = handler.obtainMessage(1, bitmap);
		            handler.sendMessage(message);
					
				} catch (Exception e) {
				}
			};
		};
		thread.start();
	}
	
	/**
	 * Joins pairs as ?k=v&k=v in keySet order, with no escaping: {format=json} gives ?format=json.
	 * A null bundle gives an empty string.
	 */
	private static String encodeUrl(Bundle parameters) {
		if (parameters != null) {
			StringBuilder sb 	= new StringBuilder();
			boolean first 		= true;
			for (String key : parameters.keySet()) {
				if (first) {
					first = false;
					sb.append("?");
				}else {
					sb.append("&");
				}
				sb.append(key+"="+parameters.getString(key));
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Uses a 10 s connect timeout and a 12 s read timeout; any exception yields "", which then
	 * makes the caller's JSONArray constructor throw into its catch.
	 */
	private String requestGet(String graphPath,Bundle pParameters) {
		HttpGet myHttpGET = new HttpGet(graphPath + encodeUrl(pParameters));
		String result		= "";
		try {
			HttpParams myHttpParams = new BasicHttpParams();

			int timeoutConnection = 10000;
		    HttpConnectionParams.setConnectionTimeout(myHttpParams, timeoutConnection);
		    int timeoutSocket = 12000;
		    HttpConnectionParams.setSoTimeout(myHttpParams, timeoutSocket);

			DefaultHttpClient client 			= new DefaultHttpClient(myHttpParams); 
			HttpResponse httpResponse			= client.execute(myHttpGET);
			
			result 	= "";

			try {
				InputStream re 	= httpResponse.getEntity().getContent();
				result			= read(re);
			} catch (FileNotFoundException e) {
			}
			// Releases the connection once the body has been read.
			myHttpGET.abort();
		} catch (Exception pException) {	
			result = "";
		}
		return result;
	}
	
	/**
	 * Concatenates lines without separators, which JSON text tolerates.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb 		= new StringBuilder();
		BufferedReader r 		= new BufferedReader(new InputStreamReader(in), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		r.close();
		in.close();
		return sb.toString();
	}
	
	/**
	 * Inserting at index 0 reverses the rows, so a newest-first result becomes oldest-first. A
	 * missing src_big becomes "" through optString, and rows that fail are skipped.
	 */
	private List<String> doTransformPhotoData(JSONArray pJsonData) {
		List<String> myList 		= new ArrayList<String>();
		
		for (int i = 0; i < pJsonData.length(); i++) {
			try {
				String picture=pJsonData.getJSONObject(i).optString("src_big");
				myList.add(0, picture);
			} catch (Exception pException) {
			}
		}
		return myList;
	}

}

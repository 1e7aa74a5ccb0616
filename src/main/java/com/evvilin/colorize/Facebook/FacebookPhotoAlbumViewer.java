/*
 * Shows a full-screen flipper of Facebook photos. One background thread loads the picture named in
 * the launching intent. A second thread asks the Facebook REST FQL endpoint for other photos in
 * the same album and loads each in turn. Both decode bitmaps off the UI thread and pass each one
 * to runOnUiThread, which wraps it in a centred ImageView and appends it to the PhotoFlipper.
 * requestGet, encodeUrl and read fetch the query reply as text, and doTransformPhotoData turns its
 * JSON array into image URLs.
 */
package com.evvilin.colorize.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cooliris.media.UriTexture;
import com.evvilin.colorize.R;
import com.evvilin.core.Photo.PhotoFlipper;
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

public class FacebookPhotoAlbumViewer extends Activity {
	private Context mContext;
	
	private PhotoFlipper mPhotoview;
	/**
	 * Both are read from the intent extras; either stays null when there are no extras, and a null
	 * or empty value skips its loading thread.
	 */
	private String mPictureID;
	private String mPictureUrl;
	
	@Override  
	public void onCreate(Bundle icicle) {  
        super.onCreate(icicle);
    	
        setContentView(R.layout.facebook_photoviewer);
        
        //Full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        mContext = getApplicationContext();
        
        mPhotoview = (PhotoFlipper)findViewById(R.id.photo_flipper);
        
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if(bundle != null) {
             mPictureID = bundle.getString("EXTRA_DATA_ID");
             mPictureUrl= bundle.getString("EXTRA_PICTURE_URI");
        }
        
        // finish() only schedules the close, so the rest of onCreate still runs; the album query
        // below is skipped by its own empty-ID test.
        if("".equals(mPictureID))
			finish();
        
        if (Utils.isOnline(mContext) && mPictureUrl != null && !"".equals(mPictureUrl))
        {
	        // Network and decoding run off the UI thread; any failure is swallowed, so the flipper
	        // just gets no view for this picture.
	        Thread thread = new Thread() {
				@Override public void run() {	
					try {
						mPictureUrl = mPictureUrl.replace("_s.", "_n.");//swap the small-size suffix for the larger one
						final Bitmap bitmap = UriTexture.createFromUri(mContext, mPictureUrl, 1024, 1024, 0, null);
	
						// Views may only be created and attached on the UI thread, so the decoded
						// bitmap is handed over here.
						runOnUiThread(new Runnable() {
							public void run() {
								if (bitmap != null) {
									ImageView iv = new ImageView(mContext);
									iv.setScaleType(ImageView.ScaleType.CENTER);
									iv.setImageBitmap(bitmap);
									
									mPhotoview.addView(iv);
								}
							}
						});
					} catch (Exception ex) {
					}			
				}
			};
			thread.start();
        }
        
        if (Utils.isOnline(mContext) && mPictureID != null && !"".equals(mPictureID))
        {
        	Thread thread = new Thread() {
    			@Override 
    			public void run() {	
    				try {
    				    String url = Facebook.getRestUrl() + "method/fql.query";
    				    Bundle params = new Bundle();
    			    	params.putString("format", "json");
    				    // The FQL text is already percent-encoded because encodeUrl appends values
    				    // unchanged; it selects photos from the album of the given photo, newest
    				    // first, and LIMIT 1,42 skips the first row and returns at most 42.
    				    params.putString("query", "SELECT%20pid,%20src_big%20FROM%20photo%20WHERE%20aid%20IN%20(%20SELECT%20aid%20FROM%20photo%20WHERE%20object_id=" + mPictureID + "%20)%20ORDER%20BY%20created%20DESC%20LIMIT%201,42");
    				    
    					// On failure requestGet returns an empty string, so new JSONArray throws
    					// and the outer catch ends the thread with no views added.
    					List<String> list = doTransformPhotoData(new JSONArray(requestGet(url, params)));
    					for(String s : list) {						
    						final Bitmap bitmap = UriTexture.createFromUri(mContext, s, 1024, 1024, 0, null);
    	
    						runOnUiThread(new Runnable() {
    							public void run() {
    								if (bitmap != null) {
    									ImageView iv = new ImageView(mContext);
    									iv.setScaleType(ImageView.ScaleType.CENTER);
    									iv.setImageBitmap(bitmap);
    									
    									mPhotoview.addView(iv);
    								}
    							}
    						});
    					}
    				} catch (Exception ex) {
    				}			
    			}
    		};
    		thread.start();
        }     
	}
	
	/**
	 * Builds a query string, e.g. {format=json, query=q} gives ?format=json&query=q in the
	 * Bundle's key-set order; values are not encoded, and a null Bundle gives an empty string.
	 */
	private static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (first) {
				first = false;	
				sb.append("?");
			} else
				sb.append("&");
			sb.append(key + "=" + parameters.getString(key));
		}
		return sb.toString();
	}
	
	/**
	 * Blocking GET with a 10 s connect and 12 s read timeout, called only from the worker thread;
	 * returns the body as text, or an empty string on any failure.
	 */
	private String requestGet(String url, Bundle parameters) {
		String response = "";
		HttpGet req = new HttpGet(url + encodeUrl(parameters));
		try {
			HttpParams httpParameters = new BasicHttpParams();
			//Set the timeout in milliseconds until a connection is established
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 12000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient http = new DefaultHttpClient(httpParameters);
			HttpResponse resp = http.execute(req);
			try {
				response = read(resp.getEntity().getContent());
			} catch (FileNotFoundException e) {
			}
			req.abort();
		} catch (Exception e) {
			response = "";
		}
		return response;
	}
	
	/**
	 * Joins lines without separators, which a JSON body tolerates, and closes both the reader and
	 * the stream.
	 */
	private static String read(InputStream in) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		for(String line = r.readLine(); line != null; line = r.readLine()){
			sb.append(line);
		}
		r.close();
		in.close();
		return sb.toString();

	}
	
	/**
	 * Collects each element's src_big, inserting at the front so the list reverses the response
	 * order; unreadable elements are skipped, and a missing src_big gives an empty string.
	 */
	private List<String> doTransformPhotoData(JSONArray response) {	
		List<String> photos = new ArrayList<String>();
		
		for (int i = 0; i < response.length(); i++) {
			String item;
			try {
				item = response.getJSONObject(i).optString("src_big");
				photos.add(0, item);
			} catch (Exception e) { }
		}
		return photos;
	}

}

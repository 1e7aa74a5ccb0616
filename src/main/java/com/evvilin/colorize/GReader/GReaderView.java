/*
 * Shows one stored feed item whose _id arrives as the "EXTRA_DATA_ID" extra. It reads the row from
 * GReaderDataProvider, fills in the title, subscription name, date and cached favicon, and renders
 * the stored content in a WebView. Tapping the title either toggles between that local HTML and
 * the live page at mUrl, when PREF_INTERNAL_BROWSER is on, or hands mUrl to the system browser and
 * closes. After the query the item is marked read through the provider.
 */
package com.evvilin.colorize.GReader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvilin.colorize.R;
import com.evvilin.core.GReader.SubScription;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;

import java.io.File;

public class GReaderView extends Activity {
    /**
     * mUrl is the item's alternate_href; mWebContent is the stored content after it has been
     * wrapped and unescaped.
     */
    private String mUrl, mWebContent;
    private WebView mWebkitWebView;
    /**
     * false means the local HTML is shown, true means the live page.
     */
    private boolean mWebMode;

   
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greader);

        String itemId ="";
        mWebMode = false;
        
        mWebkitWebView = (WebView) findViewById(R.id.webkitWebView); 
		mWebkitWebView.getSettings().setBuiltInZoomControls(true);
	    mWebkitWebView.setInitialScale(100);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	itemId = extras.getString("EXTRA_DATA_ID"); 
        }
     
        if(itemId == "")
        {
        	finish();
        }

        // Columns are read by FeedDataProviderColumns ordinal, so PROJECTION_FEED must list them
        // in the enum's order.
        Cursor result = managedQuery(GReaderDataProvider.CONTENT_URI_FEED_DATA, 
        							 GReaderDataProvider.PROJECTION_FEED, "_id=?", new String[] {itemId}, null);
        
        if(result == null)
        	finish();
        else
        	if(result.moveToFirst())
        	{
        		((TextView)findViewById(R.id.title_text)).setText(result.getString(GReaderDataProvider.FeedDataProviderColumns.title.ordinal()));
        		((TextView)findViewById(R.id.subscriptionname_text)).setText(result.getString(GReaderDataProvider.FeedDataProviderColumns.subScriptionName.ordinal()));
        		((TextView)findViewById(R.id.published_text)).setText(result.getString(GReaderDataProvider.FeedDataProviderColumns.published.ordinal()));
        		
        		mUrl = result.getString(GReaderDataProvider.FeedDataProviderColumns.alternate_href.ordinal());
        		
        		// The favicon name comes from the subscription id through SubScription.getUrl, and
        		// the image is set only when that cache file exists.
        		String fav = SubScription.getFaviconName(SubScription.getUrl(result.getString(GReaderDataProvider.FeedDataProviderColumns.subScriptionID.ordinal())));
        		fav = Utils.getCacheFilePath(fav);
        		File f = new File(fav);
        		if(f.exists())
					((ImageView)findViewById(R.id.favicon_image)).setImageURI(Uri.parse(fav));
        		
        		mWebContent = result.getString(GReaderDataProvider.FeedDataProviderColumns.content.ordinal());        		
        		// Not requeried when the screen comes back once closed here.
        		stopManagingCursor(result);
        		result.close();
        		// The content is copied out before the cursor is closed.
        		mWebContent = "<html><body>" + mWebContent + "</body></html>";
				// Order matters: literal backslash-n pairs become <br> and "\/" becomes "/" before
				// every other backslash is dropped; otherwise they would end up as "n" and "/".
				// Example: a\nb\/c becomes a<br>b/c.
				mWebContent = mWebContent.replace("\\n", "<br>").replace("\\/", "/").replace("\\", "").replace("\n", "");
				
				localMode();	
				
				/* toggles between webmode and local*/
        		findViewById(R.id.title_text).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The preference is read on each tap, so a change takes effect without
						// reopening the item.
						if(Preferences.getBoolean(GReaderView.this, "PREF_INTERNAL_BROWSER", false))
						{
							 mWebMode = !mWebMode;
							 
							 String msg = "";
					
							 if(mWebMode)
							 {
								 webMode();
								 msg = "Switching to web mode";
							 }
							 else
							 { 
								 localMode();
								 msg = "Switching to local mode";
							 }
								 
							Toast toast = Toast.makeText(GReaderView.this, msg, Toast.LENGTH_SHORT);
							toast.show();
						}
						else{
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri.parse(mUrl));
							startActivity(i);
							finish();
						}
					}
				});
        	}
        
        	// Runs after the query whether or not a row matched, setting read to "1" for itemId.
        	ContentValues v = new ContentValues();
   	        v.put("read", "1");
            
   	        getContentResolver().update(GReaderDataProvider.CONTENT_URI_FEED_DATA, v,
   	        							"_id=?",
                                        new String[] {itemId});
    }
	
	private void localMode(){
		// Renders the in-memory HTML string instead of fetching mUrl.
		mWebkitWebView.loadDataWithBaseURL("fake://not/needed", mWebContent,"text/html", "utf-8", "");
	}
	
	private void webMode(){
		mWebkitWebView.loadUrl(mUrl);
	}
}

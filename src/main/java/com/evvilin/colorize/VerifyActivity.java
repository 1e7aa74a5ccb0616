/*
 * Lets the user unlock pro features with a code, request a trial for this device, or open a
 * purchase page, and shows the device id and account email used for these checks. A code can also
 * arrive as the query parameter of a VIEW intent whose data begins with the callback prefix,
 * either in onCreate or in onNewIntent. Unlock and trial requests call VerifyService on a
 * background thread behind a shared progress dialog and report the outcome by toast on the UI
 * thread. On success they reset all widgets and finish. The activity also finishes whenever it is
 * paused.
 */
package com.evvilin.colorize;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvilin.core.Utils;
import com.evvilin.core.Verify.VerifyService;

/**
 * An activity that unlocks the pro version with an unlock code,
 * or requests a trial for this device.
 */
public class VerifyActivity extends Activity 
{
    static final String TAG = "VerifyActivity";

    /**
     * Set in onCreate to the application context; the worker threads use it for toasts and service
     * calls.
     */
    private Context mContext;
    
    /**
     * Prefix that the full URI string of a VIEW intent must start with, compared case-sensitively,
     * before its code parameter is used.
     */
    private final String CALLBACKURL = "http://Unlock";
    
    /**
     * Id of the managed progress dialog that unlock and trial requests share.
     */
    private static final int DIALOG_VERIFY_KEY = 0;

    
    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.verify);


        Intent intent = getIntent();
        if ("android.intent.action.VIEW".equals(intent.getAction())) 
        {
            Uri uri = intent.getData();
            if (uri != null && uri.toString().startsWith(CALLBACKURL)) 
            {
            	try
            	{
            		String code = uri.getQueryParameter("code");  
	        	   	// Unlock only starts a thread, so finish runs before the result is known.
	        	   	// Because finish does not return from onCreate, the pro check and listener
	        	   	// setup below still run.
	        	   	Unlock(code);
	        	   	finish();
            	}
            	catch (Exception e) 	{}
            }
        }
        // A device that is already pro gets a toast and finish. Otherwise an automatic attempt
        // with the fixed code AUTOUNLOCK starts before the unlock and trial panels are shown.
        if(VerifyService.IsProVersion(mContext))
        {
         	Toast.makeText(mContext, "You are already unlocked your phone", Toast.LENGTH_LONG).show();
        	finish();
        }
        else
        {
            try
	    	{
    			// This runs in the background, so the panels become visible while the attempt is
    			// pending; a success later finishes the activity from the worker thread.
    			Unlock("AUTOUNLOCK");
	    	}
	    	catch (Exception e) 	{}
    	   	
        	findViewById(R.id.unlock_layout).setVisibility(View.VISIBLE);
        	findViewById(R.id.trial_layout).setVisibility(View.VISIBLE);
        }
    
    	((TextView)findViewById(R.id.deviceid_text)).setText("DeviceID: " + Utils.getDeviceId(mContext) + "\nGoogle Account: " + Utils.getAccountEmail(mContext));
		
        findViewById(R.id.verify_button).setOnClickListener(mLoginOnClickListener);
        findViewById(R.id.trial_button).setOnClickListener(mTrialOnClickListener);
        findViewById(R.id.buy_button).setOnClickListener(mBuyNowOnClickListener);
    }
    
    /**
     * Handles a callback URI delivered to an existing instance; unlike onCreate, it does not check
     * the intent action.
     */
    @Override
	protected void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
		
		Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(CALLBACKURL))
        {
        	String code = uri.getQueryParameter("code");  
    	   	Unlock(code);
    	   	finish();
       	}
	}
    
    View.OnClickListener mLoginOnClickListener = new View.OnClickListener() 
    {
        public void onClick(View view) 
        {
           	String unlockcode = ((EditText)findViewById(R.id.unlockcode_textbox)).getText().toString();
           	// An empty box is ignored, so no dialog or request starts.
           	if(!unlockcode.equals(""))
           		Unlock(unlockcode);
        }
    };
    
    /**
     * Shows the progress dialog, then calls VerifyService.Verify with the account email, code and
     * device id off the UI thread; its boolean picks the branch. Toasts are posted through
     * runOnUiThread, while resetAllWidget and finish run on the worker thread. Any exception is
     * caught silently inside the thread.
     */
    private void Unlock(final String unlockCode)
    {
		showDialog(DIALOG_VERIFY_KEY);
        Thread t = new Thread() 
     	{
     		public void run() 
     		{
     			try 
     			{
     				boolean result = VerifyService.Verify(mContext, Utils.getAccountEmail(mContext), unlockCode, Utils.getDeviceId(mContext));
     				if(result)
     				{
     					runOnUiThread(new Runnable() 
         				{
     			            public void run() 
     			            {
     			            	Toast.makeText(mContext, "Unlock succeeded", Toast.LENGTH_LONG).show();
     			            }
     			        });	
     					Utils.resetAllWidget(mContext);
						finish();
     				}
     				else
     				{
     					runOnUiThread(new Runnable() 
         				{
     			            public void run() 
     			            {
     			            	Toast.makeText(mContext, "Unlock failed", Toast.LENGTH_LONG).show();
     			            }
     			        });	
     				}
     				// Reached after either outcome, including after finish on success.
     				dismissDialog(DIALOG_VERIFY_KEY);
     			}
     			catch (Exception e) 	{}
     		}
     	};
	 	t.start();
    }
    /**
     * Follows the same flow as Unlock, but TrialRequest sends only the device id, and a false
     * result is reported as a probable earlier trial.
     */
    View.OnClickListener mTrialOnClickListener = new View.OnClickListener() 
    {
        public void onClick(View view) 
        {
            showDialog(DIALOG_VERIFY_KEY);
	        Thread t = new Thread() 
        	{
            	public void run() 
            	{
            		try 
            		{
            			boolean result = VerifyService.TrialRequest(mContext, Utils.getDeviceId(mContext));
            			if(result)
            			{
            				runOnUiThread(new Runnable() 
            				{
        			            public void run() 
        			            {
        			            	Toast.makeText(mContext, "Request Trial succeeded", Toast.LENGTH_LONG).show();
        			            }
        			        });	
            				Utils.resetAllWidget(mContext);
            				finish();
            			}
            			else
            			{
            				runOnUiThread(new Runnable() 
            				{
        			            public void run() 
        			            {
        			            	Toast.makeText(mContext, "Request Trial failed, May be you had required trial version before", Toast.LENGTH_LONG).show();
        			            }
        			        });	
            			}
            			
            		    dismissDialog(DIALOG_VERIFY_KEY);
            		}
            		catch (Exception e) 	{}
            	}
        	};
        	t.start();
        }
    };

    /**
     * Opens the purchase page in whichever app handles the VIEW intent, started in a new task
     * because of FLAG_ACTIVITY_NEW_TASK.
     */
    View.OnClickListener mBuyNowOnClickListener = new View.OnClickListener() 
    {
        public void onClick(View view) 
        {
        	Intent defineIntent = new Intent(android.content.Intent.ACTION_VIEW);	
			defineIntent.setData(Uri.parse("http://www.shop.example/proversion/buynow"));
			defineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(defineIntent);
        }
    };
    
    
    /**
     * showDialog calls this the first time an id is used. It returns an indeterminate, cancelable
     * progress dialog for DIALOG_VERIFY_KEY and null for any other id.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        switch(id) 
        {
            case DIALOG_VERIFY_KEY:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.unlock_pro));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(true);
                break;
            default:
                dialog = null;
         }
        return dialog;
    }
    @Override
    protected void onPause()    
    {
        super.onPause();
        // Ends the activity whenever another screen comes to the front, such as the purchase page,
        // so returning means launching it again through onCreate.
        finish();
    }
}

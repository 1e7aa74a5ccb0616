/*
 * Manages the Facebook session that SessionStore saves. At creation a stored session is restored,
 * and the login button shows whether it is still valid. A tap either logs out by clearing the
 * store and the token, or authorizes with the listed permissions, using single sign-on or the
 * forced dialog. A completed login is saved and flips the button, while errors show a toast. Save
 * only returns an OK result.
 */
package com.evvilin.colorize.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvilin.colorize.R;
import com.evvilin.core.facebook.SessionStore;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Logs in to Facebook (single sign-on, or the log-in dialog when SSO is unchecked) and keeps
 * the session in SessionStore; a second tap on the log-in button logs out.
 */
public class FacebookLogin extends Activity {

	private static final String[] PERMISSIONS = { "read_stream", "publish_stream", "user_groups",
			"manage_notifications", "user_photos", "friends_photos" };

	private Facebook mFacebook;

	/**
	 * FacebookPost builds its own client with this id too.
	 */
	public static String APP_ID() {
		return "YOUR_FACEBOOK_APP_ID";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_login);

		mFacebook = new Facebook(APP_ID());
		// Restored before isSessionValid is checked below, so the button shows the saved state.
		SessionStore.restore(mFacebook, getApplicationContext());

		findViewById(R.id.login).setOnClickListener(mLoginOnClickListener);
		findViewById(R.id.save_button).setOnClickListener(mSaveOnClickListener);
		setButton(mFacebook.isSessionValid());
	}

	private void setButton(boolean isLogin) {
		((ImageView) findViewById(R.id.login)).setImageResource(isLogin ? R.drawable.logout : R.drawable.login);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Single sign-on returns through this activity result; forwarding it lets the SDK finish
		// authorization and call the listener.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mFacebook.isSessionValid()) {
				SessionStore.clear(getApplicationContext());
				// Clearing the store alone would leave this client's session valid, so the token
				// is cleared as well.
				mFacebook.setAccessToken(null);
				setButton(false);
				return;
			}
			boolean sso = ((CheckBox) findViewById(R.id.checkBox_sso)).isChecked();
			// Flag 0 lets the SDK try single sign-on; FORCE_DIALOG_AUTH always uses the web
			// dialog.
			mFacebook.authorize(FacebookLogin.this, PERMISSIONS, sso ? 0 : Facebook.FORCE_DIALOG_AUTH,
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							SessionStore.save(mFacebook, getApplicationContext());
							setButton(true);
						}

						public void onFacebookError(FacebookError e) {
							failed();
						}

						public void onError(DialogError e) {
							failed();
						}

						// A cancelled login changes neither the store nor the button.
						public void onCancel() {
						}
					});
		}
	};

	private void failed() {
		Toast.makeText(getApplicationContext(), "Login failed.", Toast.LENGTH_LONG).show();
	}

	View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		}
	};
}

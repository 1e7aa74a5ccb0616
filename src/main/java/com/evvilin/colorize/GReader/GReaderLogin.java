/*
 * Logs a user in to Google and stores the credentials the GReader code reads later. The user can
 * type a username and password, handled by ClientLoginAsyncTask, or use the first Google account
 * on the device, handled by GoogleAccountLoginAsyncTask. Both tasks get an auth key, turn it into
 * a token and a user ID through GoogleAPI, and show the DIALOG_LOGIN_KEY progress dialog while
 * they run. On success the three values go into the default shared preferences through
 * saveAuthInformation. The static getters read them back for other code.
 */
package com.evvilin.colorize.GReader;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvilin.colorize.R;
import com.evvilin.core.Google.GoogleAPI;
import com.evvilin.core.Utils;

public class GReaderLogin extends Activity {

    /**
     * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
     */
    private final static int DIALOG_LOGIN_KEY = 0;
    private Context mContext;
    private SharedPreferences mSettings;

    private Account mGAccount;
    private static final String GOOGLE_USER_PASSWORD = "GOOGLE_USER_PASSWORD";

    private static final String GOOGLE_USER_ID = "GOOGLE_USER_ID";
    private static final String GOOGLE_USER_EMAIL = "GOOGLE_USER_EMAIL";
    /**
     * Preference keys; saveAuthInformation and the static getters must use the same names.
     */
    private static final String GOOGLE_AUTHKEY = "GOOGLE_AUTHKEY";
    private static final String GOOGLE_TOKEN = "GOOGLE_TOKEN";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greader_login);

        mContext = getApplicationContext();
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ((EditText) this.findViewById(R.id.username_textbox)).setText(Utils
                .getAccountEmail(this.mContext));

        this.findViewById(R.id.save_button).setOnClickListener(mSaveOnClickListener);
        this.findViewById(R.id.login_button).setOnClickListener(mLoginOnClickListener);

        // Requires at least one Gmail account; only the first one is shown on the button and used
        // for account login.
        this.mGAccount = GoogleAPI.getGmailAccounts(mContext)[0];
        Button gbutton = ((Button) this.findViewById(R.id.gaccount_button));
        gbutton.setText(mGAccount.name);
        gbutton.setOnClickListener(this.mGAccountOnClickListener);

    }

    View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = ((EditText) findViewById(R.id.username_textbox)).getText()
                    .toString();
            String password = ((EditText) findViewById(R.id.password_textbox)).getText()
                    .toString();
            // Only one field shakes per click: when both fields are empty only the username
            // shakes, and the password shakes only when the username is filled.
            if (username.equals("") || password.equals("")) {
                if (username.equals("")) {
                    Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                    findViewById(R.id.username_textbox).startAnimation(shake);

                } else if (password.equals("")) {
                    Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                    findViewById(R.id.password_textbox).startAnimation(shake);
                }
            } else {
                final ClientLoginAsyncTask webServiceTask = new ClientLoginAsyncTask();
                // Only params[0] and params[1] are read by the task; the listener passed third is
                // ignored.
                webServiceTask.execute(username, password, this);
            }
        }

    };
    View.OnClickListener mGAccountOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Exceptions from starting the task are swallowed, so a failed start shows no message.
            try {
                final GoogleAccountLoginAsyncTask webServiceTask = new GoogleAccountLoginAsyncTask();
                webServiceTask.execute(this);
            } catch (Exception e) {
            }

        }

    };

    /**
     * A null value removes its key instead of storing it, and one commit writes all three changes
     * together.
     */
    private static void saveAuthInformation(SharedPreferences settings, String authKey, String token,
            String userID) {

        SharedPreferences.Editor editor = settings.edit();
        if (authKey == null) {
            editor.remove(GOOGLE_AUTHKEY);
        } else {
            editor.putString(GOOGLE_AUTHKEY, authKey);
        }

        if (userID == null) {
            editor.remove(GOOGLE_USER_ID);
        } else {
            editor.putString(GOOGLE_USER_ID, userID);
        }

        if (token == null) {
            editor.remove(GOOGLE_TOKEN);
        } else {
            editor.putString(GOOGLE_TOKEN, token);
        }
        editor.commit();
    }

    /**
     * The getters return "" when the key is missing or holds a non-String value, which shows up as
     * a ClassCastException.
     */
    public static String getAuthKey(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String authKey = "";
        try {
            authKey = settings.getString(GOOGLE_AUTHKEY, "");
        } catch (ClassCastException e) {
        }
        return authKey;
    }

    public static String getUserID(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = "";
        try {
            userId = settings.getString(GOOGLE_USER_ID, "");
        } catch (ClassCastException e) {
        }
        return userId;

    }

    public static String getGoogleToken(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String token = "";
        try {
            token = settings.getString(GOOGLE_TOKEN, "");
        } catch (ClassCastException e) {
        }
        return token;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog loadingDialog = null;
        ProgressDialog loading;

        switch (id) {
        case DIALOG_LOGIN_KEY: {

            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.login));
            loading.setIndeterminate(true);
            loading.setCancelable(true);
            loadingDialog = loading;
            break;
        }
        }
        return loadingDialog;
    }

    /**
     * Password login task. The calls must run in order, because the token and the user ID both
     * come from the auth key. Any exception ends in a null result.
     */
    public class ClientLoginAsyncTask extends AsyncTask<Object, Boolean, String[]> {

        @Override
        protected String[] doInBackground(Object... params) {
            try {

                String username = (String) params[0];
                String password = (String) params[1];
                String authKey = GoogleAPI.getGoogleAuthKey(username, password);
                String token = GoogleAPI.getGoogleToken(authKey);
                String googleUserID = GoogleAPI.getGoogleUserID(authKey);
                // Success needs a non-empty auth key and token, while the user ID is not checked.
                // For an auth key of "" the result is null and "Login failed." is shown.
                if (!authKey.equals("") && !token.equals("")) {
                    // logged in
                    String[] result = {
                            authKey, token, googleUserID
                    };
                    return result;
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result != null) {
                // onPostExecute already runs on the UI thread, so the save happens there, and
                // runOnUiThread runs each Runnable below at once.
                saveAuthInformation(mSettings, result[0], result[1], result[2]);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Login succeeded.", Toast.LENGTH_LONG).show();
                        // Closes the dialog shown in onPreExecute.
                        dismissDialog(DIALOG_LOGIN_KEY);

                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Login failed.", Toast.LENGTH_LONG).show();
                        dismissDialog(DIALOG_LOGIN_KEY);

                    }
                });
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // any network work.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showDialog(DIALOG_LOGIN_KEY);

                }
            });
        }
    }
    /**
     * Account login task, which uses a token for the device account instead of a typed password.
     * The preferences are written here on the worker thread and again with the same values in
     * onPostExecute.
     */
    public class GoogleAccountLoginAsyncTask extends AsyncTask<Object, Boolean, String[]> {

        @Override
        protected String[] doInBackground(Object... params) {
            try {

                // Needs the activity as well as the account chosen in onCreate.
                String authKey = GoogleAPI.getAuthToken(GReaderLogin.this,
                        GReaderLogin.this.mGAccount);
                String token = GoogleAPI.getGoogleToken(authKey);
                String googleUserID = GoogleAPI.getGoogleUserID(authKey);
                if (!authKey.equals("") && !token.equals("")) {
                    saveAuthInformation(mSettings, authKey, token, googleUserID);
                    // logged in
                    String[] result = {
                            authKey, token, googleUserID
                    };
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result != null) {
                saveAuthInformation(mSettings, result[0], result[1], result[2]);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Login succeeded.", Toast.LENGTH_LONG).show();

                        try {
                            // Any exception from dismissDialog, such as when no dialog with this
                            // id is showing, is ignored.
                            dismissDialog(DIALOG_LOGIN_KEY);
                        } catch (Exception e) {
                        }

                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Login failed.", Toast.LENGTH_LONG).show();

                        try {
                            dismissDialog(DIALOG_LOGIN_KEY);
                        } catch (Exception e) {
                        }

                    }
                });
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showDialog(DIALOG_LOGIN_KEY);

                }
            });
        }
    }

    /**
     * Only closes the screen; the credentials are stored only by the login tasks.
     */
    View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }

    };
}

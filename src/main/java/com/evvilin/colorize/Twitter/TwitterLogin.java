/*
 * Lets the user sign in to Twitter, either through the browser-based OAuth flow or through xAuth
 * with a typed username and password, and stores the resulting access token and secret in the
 * default SharedPreferences. The OAuth path has two steps. OAuthRetrieveRequestTokenAsyncTask
 * creates the consumer and provider, keeps them in mConsumer and mProvider, and opens the
 * authorize page. When the browser redirects to the callback URL, onNewIntent passes the verifier
 * to OAuthRetrieveAccessTokenAsyncTask, which reuses those same two fields, so the request-token
 * step must have run earlier in the same instance. The xAuth path signs a single POST itself and
 * parses the token pair from the response body.
 */
package com.evvilin.colorize.Twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.evvilin.colorize.R;
import com.evvilin.core.twitter.Twitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

public class TwitterLogin extends Activity{
    // Constants
    public static final String TAG_SKIP_UPDATE = "SkipUpdate";
    static final String TAG = "TwitterWidgetConfigure";

    /**
     * Each endpoint is rebuilt on every call from Twitter.getHostUrl(), so it follows whatever
     * host that method returns at the time.
     */
    private static String TWITTER_REQUEST_TOKEN_URL() { return Twitter.getHostUrl() + "oauth/request_token"; }
    private static String TWITTER_ACCESS_TOKEN_URL()  { return Twitter.getHostUrl() + "oauth/access_token"; }
    private static String TWITTER_AUTHORIZE_URL()     { return Twitter.getHostUrl() + "oauth/authorize"; }

    /**
     * Preference keys shared by saveAuthInformation and the two static getters; renaming them
     * would make previously stored logins unreadable.
     */
    private final static String USER_TOKEN  = "TwitterUserKey";
    private final static String USER_SECRET = "TwitterUserSecret";


    private final static int DIALOG_LOGIN_KEY  = 0;

    /**
     * Passed to retrieveRequestToken as the redirect target, and onNewIntent only handles incoming
     * URIs that start with this prefix, so the two uses must stay identical.
     */
    private final String CALLBACKURL = "colorize://twitterauthen";
    /**
     * Set by the request-token task and read later by the access-token task; together they carry
     * the request token between the two steps.
     */
    private OAuthProvider mProvider;
    private CommonsHttpOAuthConsumer mConsumer;

    private Context mContext;
    private SharedPreferences mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twitter_login);
        mContext = getApplicationContext();
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        findViewById(R.id.save_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.login).setOnClickListener(mLoginOnClickListener);
        findViewById(R.id.logout).setOnClickListener(mLogoutOnClickListener);
        findViewById(R.id.login_button).setOnClickListener(mLogInXAuthOnClickListener);

        // The logged-in state is decided only by whether a non-empty token is stored; the secret
        // is not checked.
        setButton(!getAccessToken(getApplicationContext()).equals(""));
    }

    /**
     * Set Button
     */
    private void setButton(final boolean isLogin) {
        // false shows both login controls and hides logout; true shows only the logout control.
        if (!isLogin) {
            findViewById(R.id.login_button).setVisibility(View.VISIBLE);
            findViewById(R.id.login).setVisibility(View.VISIBLE);
            findViewById(R.id.logout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.login_button).setVisibility(View.GONE);
            findViewById(R.id.login).setVisibility(View.GONE);
            findViewById(R.id.logout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Do XAuth
     */
    private boolean doXAuth(final String username, final String password) {
        // The task runs asynchronously, so the true result only means the task was started;
        // success or failure is reported later in XAuthAsyncTask.onPostExecute.
        XAuthAsyncTask webServiceTask = new XAuthAsyncTask();
        webServiceTask.execute(username, password, this);
        return true;
    }

    /**
     * Do OAuth
     */
    private void doOAuth() {
        // Only fetches the request token and opens the browser; the login finishes later, when the
        // callback reaches onNewIntent.
        OAuthRetrieveRequestTokenAsyncTask webServiceTask = new OAuthRetrieveRequestTokenAsyncTask();
        webServiceTask.execute(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents without data, or with a URI that does not start with CALLBACKURL, are ignored.
        // If the callback has no oauth_verifier parameter, null is passed on as the verifier.
        Uri uri = intent.getData();
        if ((uri != null) && uri.toString().startsWith(CALLBACKURL)) {
            String verifier = uri.getQueryParameter (oauth.signpost.OAuth.OAUTH_VERIFIER);

            OAuthRetrieveAccessTokenAsyncTask webServiceTask = new OAuthRetrieveAccessTokenAsyncTask();
            webServiceTask.execute(verifier, this);
        }
    }

    /**
     * Save user information to SharedPreferences
     */
    private static void saveAuthInformation(SharedPreferences settings, String token, String secret) {
        // A null token or secret removes the key instead of storing null, so logout (both null)
        // makes the getters return "" again; commit writes synchronously before returning.
        SharedPreferences.Editor editor = settings.edit();
        // When token is null, this application delete the information.
        if (token == null) {
            editor.remove(USER_TOKEN);
        } else {
            editor.putString(USER_TOKEN, token);
        }
        if (secret == null) {
            editor.remove(USER_SECRET);
        } else {
            editor.putString(USER_SECRET, secret);
        }
        editor.commit();
    }

    /**
     * Get Access Token and Access Secret from Share Preferences.
     */
    public static String getAccessToken(final Context context) {
        // Returns "" when the key is missing, or when the stored value is not a String, because
        // the ClassCastException is swallowed.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String token = "";
        try {
            token = settings.getString(USER_TOKEN, "");
        } catch (ClassCastException e) {}
        return token;
    }
    public static String getAccessSecret(final Context context) {
        // Same rules as getAccessToken: "" when the key is missing or holds a non-String value.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String secret = "";
        try {
            secret = settings.getString(USER_SECRET, "");
        } catch (ClassCastException e){}
        return secret;
    }

    @Override
    protected Dialog onCreateDialog(int id){
        // Only DIALOG_LOGIN_KEY produces a dialog, an indeterminate cancelable spinner that the
        // tasks show and dismiss by this id; any other id yields null.
        Dialog dialog;
        switch(id){
        case DIALOG_LOGIN_KEY:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.login));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            dialog = progressDialog;
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    /**
     * OnClickListener : Save
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Nothing is written here; tokens are already stored when a login completes, so this
            // only closes with RESULT_OK and an empty result intent.
            Intent resultValue = new Intent();
            setResult(Activity.RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * OnClickListener : Login
     */
    View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            doOAuth();
        }
    };

    /**
     * OnClickListener : Logout
     */
    View.OnClickListener mLogoutOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clears both stored keys locally and switches back to the login controls; no network
            // request is made.
            saveAuthInformation(mSettings, null, null);
            setButton(false);
        }
    };

    /**
     * OnClickListener : LogIn XAuth
     */
    View.OnClickListener mLogInXAuthOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Get user name.
            final String username = ((EditText) findViewById(R.id.username_textbox)).getText().toString();
            final String password = ((EditText) findViewById(R.id.password_textbox)).getText().toString();
            // Both fields must be non-empty. Otherwise only the first empty field shakes: if both
            // are empty, only the username box shakes.
            if (!username.equals("") && !password.equals("")) {
                doXAuth(username, password);
            } else {
                if (username.equals("")) {
                    Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                    findViewById(R.id.username_textbox).startAnimation(shake);
                } else if (password.equals("")) {
                    Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                    findViewById(R.id.password_textbox).startAnimation(shake);
                }
            }
        }
    };

    /***
     * Retrieves an OAuth request token and opens the authorization page in the browser.
     */
    public class OAuthRetrieveRequestTokenAsyncTask extends AsyncTask<Object, Boolean, String> {
        @Override
        protected String doInBackground(final Object... params) {
            String authUrl = null;
            try{
                // A new consumer and provider are created on each login click, replacing any
                // earlier pair. Any exception leaves authUrl null, which onPostExecute reports as
                // a failed login.
                mConsumer = new CommonsHttpOAuthConsumer(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET);
                mProvider = new CommonsHttpOAuthProvider(TWITTER_REQUEST_TOKEN_URL(), TWITTER_ACCESS_TOKEN_URL(), TWITTER_AUTHORIZE_URL());
                authUrl   = mProvider.retrieveRequestToken(mConsumer, CALLBACKURL);
            } catch (Exception e) {}
            return authUrl;
        }

        @Override
        protected void onPostExecute(final String authUrl) {
            if (authUrl != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Hands the authorize page to the browser; the flow resumes in onNewIntent
                        // once the browser redirects to CALLBACKURL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
                        try{dismissDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "Login failed.", Toast.LENGTH_LONG).show();
                        try{dismissDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                   }
                });
            }
            super.onPostExecute(authUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {
                    try{showDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                }
            });
        }
    }

    public class OAuthRetrieveAccessTokenAsyncTask extends AsyncTask<Object, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(final Object... params) {
            Boolean retrievedAccessToken = false;
            try{
                // Uses the verifier from the callback with the consumer that holds the earlier
                // request token; on success the consumer then holds the access token and secret
                // read below. Any exception gives false.
                mProvider.retrieveAccessToken(mConsumer, (String) params[0]);
                retrievedAccessToken = true;
            } catch (Exception e) {}
            return retrievedAccessToken;
        }

        @Override
        protected void onPostExecute(final Boolean retrievedAccessToken) {
            if (retrievedAccessToken) {
                final String  token  = mConsumer.getToken();
                final String secret = mConsumer.getTokenSecret();
                // Stores the pair so getAccessToken returns a non-empty value from now on.
                saveAuthInformation(mSettings, token, secret);

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.login_button).setVisibility(View.GONE);
                        Toast.makeText(mContext, "Login succeeded. Please close your browser.", Toast.LENGTH_LONG).show();
                        // The activity closes after success; the browser stays open, hence the
                        // hint in the message.
                        finish();
                        // Close Dialog
                        try{dismissDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "Login failed.", Toast.LENGTH_LONG).show();
                        // Close Dialog
                        try{dismissDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                   }
                });
            }
            super.onPostExecute(retrievedAccessToken);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(DIALOG_LOGIN_KEY);
                }
            });
        }
    }

    public class XAuthAsyncTask extends AsyncTask<Object, Boolean, String> {
        @Override
        protected String doInBackground(Object... params) {
            try {
                final String username = (String) params[0];
                final String password = (String) params[1];

                // Exchanges the username and password directly for an access token at the
                // access-token endpoint, with no browser step and no request token.
                OAuthConsumer consumer = new DefaultOAuthConsumer(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET);
                URL url = new URL(TwitterLogin.TWITTER_ACCESS_TOKEN_URL());
                HttpURLConnection request = (HttpURLConnection) url.openConnection();
                request.setDoOutput(true);
                request.setRequestMethod("POST");
                HttpParameters para = new HttpParameters();
                para.put("x_auth_username", username, true);
                para.put("x_auth_password", password, true);
                // Added without the encode flag; "client_auth" contains no characters that need
                // percent-encoding.
                para.put("x_auth_mode", "client_auth");
                // The x_auth values are handed to the consumer so they are included in the
                // signature. They must be identical to the ones written to the body below, both
                // percent-encoded.
                consumer.setAdditionalParameters(para);
                // Signing adds a request header, so it has to happen before getOutputStream;
                // headers cannot be changed once the body has started.
                consumer.sign(request);
                OutputStream ot = request.getOutputStream();
                ot.write(("x_auth_username=" +  OAuth.percentEncode(username) + "&x_auth_password=" + OAuth.percentEncode(password) + "&x_auth_mode=client_auth").getBytes());
                ot.flush();
                ot.close();
                request.connect();

                // Lines are joined without separators, so a one-line form-encoded reply such as
                // "oauth_token=a&oauth_token_secret=b" comes through unchanged. Any of the caught
                // exceptions prints a trace and leads to the null return below.
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream()));
                String s = "";
                String line;
                while ((line = br.readLine()) != null) {
                    s += line;
                }
                br.close();
                request.disconnect();
                return s;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String response) {
            if (response != null) {
                String oauth_token = "";
                String oauth_token_secret = "";

                // oauth_token_secret is tested first because "oauth_token_secret=…" also starts
                // with "oauth_token". For "oauth_token=a&oauth_token_secret=b&user_id=1" this
                // gives token "a" and secret "b", and other pairs are ignored. A missing key stays
                // "" and is stored as "", not removed.
                String[] spit = response.split("&");
                for (String data : spit) {
                    if (data.startsWith("oauth_token_secret")) {
                        oauth_token_secret = data.replace("oauth_token_secret=", "");
                    } else if (data.startsWith("oauth_token")) {
                        oauth_token = data.replace("oauth_token=", "");
                    }
                }
                saveAuthInformation(mSettings, oauth_token, oauth_token_secret);
                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.login_button).setVisibility(View.GONE);
                        Toast.makeText(mContext, "Login succeeded.", Toast.LENGTH_LONG).show();
                        // Switches to the logout view; unlike the OAuth path, the activity stays
                        // open.
                        setButton(true);
                        // Close Dialog
                        try{dismissDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "Login failed.", Toast.LENGTH_LONG).show();
                        // Close Dialog
                        try{dismissDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                   }
                });
            }
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner that each outcome branch in onPostExecute dismisses.
            runOnUiThread(new Runnable() {
                public void run() {
                    // To avoid a crash.
                    try{showDialog(DIALOG_LOGIN_KEY);}catch(Exception e){}
                }
            });
        }
    }
}

/*
 * Shows stored feed items one per page in a swipeable pager. onCreate reads every item id from the
 * widget feed URI in cursor order and finds the position of the id passed in the launch extras. It
 * hands the id list to MyAdapter and starts the pager at that position. Each page is an
 * ArrayListFragment that gets its id through its arguments and, in onActivityCreated, loads that
 * single row into its header views and WebView. Besides showing the stored HTML, a page can fetch
 * a text version of the item's link in the background or load the link itself.
 */
package com.evvilin.colorize.GReader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.colorize.GReader.GReaderDataProvider.FeedDataProviderColumns;
import com.evvilin.core.GReader.SubScription;
import com.evvilin.core.ReadItLater.ReadItLater;
import com.evvilin.core.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GReaderFragmentPagerSupport extends FragmentActivity {

    static final int NUM_ITEMS = 10;

    MyAdapter mAdapter;


    ViewPager mPager;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greader_fragment_pager);

        mContext = getApplicationContext();
        // Defaults to an empty id and the first page; without extras the empty id reaches the
        // finish() call below.
        String feedId = "";
        int feedIndex = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feedId = extras.getString("EXTRA_DATA_ID");
        }

        if ("".equals(feedId)) {
            finish();
        }
        List<String> feedLists = new ArrayList<String>();
        // Column 0 of PROJECTION_FEED is matched against the requested id here and later queried
        // as "_id" by each page, so it serves as the item id.
        Cursor c = managedQuery(GReaderDataProvider.CONTENT_URI_FEED_WIDGET,
                GReaderDataProvider.PROJECTION_FEED, null, null, null);

        if (c == null) {
            finish();
        } else if (c.moveToFirst()) {
            // Builds the page list and the start index in one pass; for ids [a, b, c] and feedId
            // b, feedLists becomes [a, b, c] and feedIndex 1. An id that is not found leaves the
            // index at 0, and with duplicates the last match wins.
            do {
                if (c.getString(0).equals(feedId)) {
                    feedIndex = c.getPosition();
                }
                feedLists.add(c.getString(0));
            } while (c.moveToNext());
            // Not requeried when the screen comes back once closed here.
            stopManagingCursor(c);
            // The cursor is unmanaged first so that closing it here leaves the activity nothing to
            // requery or close later.
            c.close();
        }


        // The adapter keeps this list as its page source, so an empty cursor gives a pager with no
        // pages.
        mAdapter = new MyAdapter(getSupportFragmentManager(), feedLists);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        // Runs after setAdapter so the pager has pages to move to.
        mPager.setCurrentItem(feedIndex);
    }

    /**
     * One pager page; the views are bound in onCreateView and filled from the provider in
     * onActivityCreated.
     */
    public static class ArrayListFragment extends Fragment {
        private String mFeedID;
        WebView mWebkitWebView;
        private TextView mTitle;
        private TextView mSubscription;
        private TextView mPublished;
        ProgressBar mProgressBar;
        private ImageView mFavicon;
        private Button mWebButton;
        private Button mMobilizerButton;
        private boolean mWebMode;
        /**
         * Holds the raw item body, then the wrapped and unescaped HTML shown by localMode.
         */
        private String mWebContent;
        /**
         * The item's alternate link, used by mobilizeMode and webMode.
         */
        private String mUrl;

        /**
         * Create a new instance of ArrayListFragment, providing the feed id as
         * an argument.
         */
        static ArrayListFragment newInstance(String feedId) {
            ArrayListFragment f = new ArrayListFragment();



            // Supply the feed id as an argument.
            Bundle args = new Bundle();
            // The key must match the one read in onCreate.
            args.putString("feedid", feedId);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's feed id from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page looks up item "0".
            mFeedID = getArguments() != null ? getArguments().getString("feedid") : "0";
        }


        /**
         * The Fragment's UI shows a single feed item in a web view.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.greader, container, false);

            mWebMode = false;
            mWebkitWebView = (WebView) v.findViewById(R.id.webkitWebView);
            WebSettings webSettings = mWebkitWebView.getSettings();
            webSettings.setBuiltInZoomControls(true);

            mTitle = (TextView) v.findViewById(R.id.title_text);
            mPublished = (TextView) v.findViewById(R.id.published_text);
            mSubscription = (TextView) v.findViewById(R.id.subscriptionname_text);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            mFavicon = (ImageView) v.findViewById(R.id.favicon_image);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Reads the row with FeedDataProviderColumns ordinals as column indexes, so the enum
            // order must match the PROJECTION_FEED column order.
            Cursor c = getActivity().managedQuery(GReaderDataProvider.CONTENT_URI_FEED_DATA,
                    GReaderDataProvider.PROJECTION_FEED,
                    "_id=?",
                    new String[] { mFeedID }, null);
            if (c != null && c.moveToFirst()) {
                mTitle.setText(c.getString(FeedDataProviderColumns.title.ordinal()));
                mSubscription.setText("Source: " + c.getString(FeedDataProviderColumns.subScriptionName.ordinal()));
                mPublished.setText("Published: " + c.getString(FeedDataProviderColumns.published.ordinal()));
                mUrl = c.getString(FeedDataProviderColumns.alternate_href.ordinal());
                // The favicon file name comes from the subscription's URL, which is looked up from
                // the row's subscription id.
                String iconFileName = SubScription.getFaviconName(SubScription.getUrl(c.getString(FeedDataProviderColumns.subScriptionID.ordinal())));
                mWebContent = c.getString(FeedDataProviderColumns.content.ordinal());
                // Every value needed is copied out of the cursor before it is released.
                getActivity().stopManagingCursor(c);
                c.close();
                iconFileName = Utils.getCacheFilePath(iconFileName);
                File f = new File(iconFileName);
                // The favicon is set only when a cached file exists; otherwise the layout's own
                // image stays.
                if (f.exists()) {
                    mFavicon.setImageURI(Uri.parse(iconFileName));
                }

                mWebContent = "<html><body>" + mWebContent + "</body></html>";
                // The order matters: for the body a\nb\/c the escaped newline becomes a<br>b\/c,
                // the escaped slash gives a<br>b/c, and only then are stray backslashes dropped.
                // Stripping backslashes first would turn \n into a plain n.
                mWebContent = mWebContent.replace("\\n", "<br>").replace("\\/", "/").replace("\\", "").replace("\n", "");

                localMode();
            }
        }

        private void localMode() {
            // Shows the stored HTML without fetching the item page; the same call shows the
            // fetched text in mobilizeMode.
            mWebkitWebView.loadDataWithBaseURL("fake://not/needed", mWebContent, "text/html", "utf-8", "");
            mProgressBar.setVisibility(View.GONE);
        }
        private void mobilizeMode() {
            mProgressBar.setVisibility(View.VISIBLE);
            // doInBackground runs on a worker thread, and onPostExecute runs on the UI thread,
            // where the WebView and progress bar may be touched.
            AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
                @Override
                protected void onPostExecute(String result) {

                    mWebkitWebView.loadDataWithBaseURL("fake://not/needed", result, "text/html", "utf-8", "");
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                protected String doInBackground(String... params) {
                    String r = null;
                    try {
                        // Any exception leaves r null, and that null is what onPostExecute passes
                        // to the WebView.
                        r = ReadItLater.Text(params[0]);
                    } catch (Exception e) {
                    }
                    return r;
                }
            };
            // mUrl becomes params[0] in doInBackground.
            task.execute(mUrl);
        }

        private void webMode() {
            // Loads the live page; the progress bar is left as it is.
            mWebkitWebView.loadUrl(mUrl);
        }


    }

    /**
     * Because of FragmentPagerAdapter, getItem is called only when the fragment manager holds no
     * fragment for a position yet.
     */
    public static class MyAdapter extends FragmentPagerAdapter {

        List<String> mFeedLists;

        public MyAdapter(FragmentManager fm, List<String> feedLists) {
            super(fm);
            mFeedLists = feedLists;
        }

        @Override
        public int getCount() {
            return mFeedLists.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The id at this position becomes the new fragment's argument.
            return ArrayListFragment.newInstance(mFeedLists.get(position));
        }
    }
}

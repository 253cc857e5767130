/*
 * Startup screen that checks a server-reported API version, then loads a site list into a list
 * view where tapping a row opens a viewer activity for that site's URL. onCreate starts
 * GetApiVersionInBackground, and its onPostExecute starts GetNewsSiteListInBackground only when
 * the version allows, so the two network calls always run one after the other. Both tasks show and
 * hide the same busythingy progress bar. MySiteListAdapter reads parallel arrays from the parsed
 * feed and builds each row's click handler.
 */
package gartaro.aDhivehiSites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import gartaro.jsonobjects.SiteNamesFeedObject;
import gartaro.otherclasses.Parsers;
import gartaro.otherclasses.WebCalls;

public class aDhivehiSites extends Activity {
    // Devices at or below this SDK level open sites in siteViewer instead of siteViewerAlpha
    private int SDK_VERSION_TO_APPLY_FIX = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        setContentView(R.layout.activity_main);
        ((AdView) findViewById(R.id.thebannerad)).loadAd(new AdRequest.Builder().build());
        // This must follow setContentView, because the task's field initializer calls findViewById
        // for busythingy when the task object is built.
        new GetApiVersionInBackground().execute(this);
    }

    protected class GetApiVersionInBackground extends AsyncTask<Context, Integer, String> {
        /**
         * Stays 0 until doInBackground assigns it, and onPostExecute reads it on the UI thread.
         */
        int apiversion;
        ProgressBar busythingy = (ProgressBar) aDhivehiSites.this.findViewById(R.id.busythingy);

        @Override
        protected void onPreExecute() {
            // The spinner shows while the network call runs.
            this.busythingy.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Context... params) {
            // The fetch and parse run off the UI thread; the result goes in the field, so the
            // returned null carries nothing.
            this.apiversion = Parsers.parseapiversionStream(WebCalls.apiversion_stream(aDhivehiSites.this));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is hidden whatever the fetch returned.
            this.busythingy.setVisibility(View.GONE);
            // A version of 0 or 1 loads the list; a version of 2 shows the toast instead, and the
            // list is never requested.
            if (this.apiversion <= 1) {
                new GetNewsSiteListInBackground().execute(aDhivehiSites.this);
            } else {
                Toast.makeText(aDhivehiSites.this, "Please update the app", Toast.LENGTH_LONG).show();
            }
        }
    }

    protected class GetNewsSiteListInBackground extends AsyncTask<Context, Integer, String> {
        SiteNamesFeedObject sitelistfeed;
        ProgressBar busythingy = (ProgressBar) aDhivehiSites.this.findViewById(R.id.busythingy);

        @Override
        protected void onPreExecute() {
            this.busythingy.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Context... params) {
            // The parser may return null, which onPostExecute checks before building the adapter.
            this.sitelistfeed = Parsers.parsesiteslistStream(WebCalls.site_list_stream(aDhivehiSites.this));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.busythingy.setVisibility(View.GONE);
            // On a null feed, the list stays empty and no message is shown.
            if (this.sitelistfeed != null) {
                ListView sitelist = (ListView) aDhivehiSites.this.findViewById(R.id.sitelist);
                sitelist.setAdapter(new MySiteListAdapter(aDhivehiSites.this.getApplicationContext(), this.sitelistfeed));
            }
        }
    }

    public class MySiteListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private SiteNamesFeedObject sitenamelist;

        public MySiteListAdapter(Context context, SiteNamesFeedObject sitenamelist_in) {
            this.mInflater = LayoutInflater.from(context);
            this.sitenamelist = sitenamelist_in;
        }

        @Override
        public int getCount() {
            // Row count comes from sitename alone, so url and sitenamelatin must be at least as
            // long, or a row or a click indexes past their end.
            return this.sitenamelist.sitename.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than a site entry; callers read the arrays by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(final int thisposition, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is never reused, so the
            // holder set as the tag is never read back.
            convertView = this.mInflater.inflate(R.layout.sitename_row, null);
            ViewHolder holder = new ViewHolder();
            holder.linkname = (TextView) convertView.findViewById(R.id.linkname);
            holder.linknamedhiv = (TextView) convertView.findViewById(R.id.linknamedhiv);
            RelativeLayout linkbutton = (RelativeLayout) convertView.findViewById(R.id.linkbutton);
            linkbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startacivity;
                    Bundle extras = new Bundle();
                    // The final thisposition is captured by the listener, so each row looks up its
                    // own URL when clicked.
                    extras.putString("path", MySiteListAdapter.this.sitenamelist.url[thisposition]);
                    // With the threshold of 13, a device on SDK 13 opens siteViewer, and one on
                    // SDK 14 opens siteViewerAlpha.
                    if (Build.VERSION.SDK_INT <= aDhivehiSites.this.SDK_VERSION_TO_APPLY_FIX) {
                        startacivity = new Intent(aDhivehiSites.this, siteViewer.class);
                    } else {
                        startacivity = new Intent(aDhivehiSites.this, siteViewerAlpha.class);
                    }
                    startacivity.putExtras(extras);
                    aDhivehiSites.this.startActivityForResult(startacivity, 0);
                }
            });
            // The font file is loaded from assets again for every row built.
            Typeface type = Typeface.createFromAsset(aDhivehiSites.this.getAssets(), "theone.ttf");
            holder.linknamedhiv.setTypeface(type);
            convertView.setTag(holder);
            holder.linkname.setText(this.sitenamelist.sitename[thisposition]);
            holder.linknamedhiv.setText(this.sitenamelist.sitenamelatin[thisposition]);
            return convertView;
        }

        /**
         * Holds a row's two text views; getView fills both and stores the holder as the row's tag.
         */
        class ViewHolder {
            TextView linkname;
            TextView linknamedhiv;
        }
    }
}

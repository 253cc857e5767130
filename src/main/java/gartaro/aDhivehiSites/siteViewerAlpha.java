/*
 * Shows a site in a WebView that follows links and keeps its own history, with a banner ad above
 * it. The "path" extra gives the first URL, which is also logged as a page view. A progress view
 * is shown when each page starts loading and hidden when it finishes. The back key steps through
 * the WebView's history, and the menu toggles image loading through the stored "loadimages"
 * setting.
 */
package gartaro.aDhivehiSites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import gartaro.misc.Db_tasks;

public class siteViewerAlpha extends Activity {

	static int time_out = 30000;

	
	private WebView webview;
	private String base_path;
	private GoogleAnalyticsTracker tracker;
	/**
	 * Holds the first URL, set from the "path" extra just before it loads.
	 */
	String mFirstUrlLoaded	      = "";
	
	
	
    @SuppressLint("SetJavaScriptEnabled") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siteviewalpha);
       
        AdView adView = (AdView)this.findViewById(R.id.thebannerad);
        adView.loadAd(new AdRequest.Builder().build());
        
        // Requires a "path" extra; getExtras() returns null when the intent carries none.
        base_path = getIntent().getExtras().getString("path");
                
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-00000000-0", 10, this);
        tracker.setCustomVar(1, "Medium", "aDhivehiSites");
        tracker.trackPageView(base_path);
        
        webview = (WebView) findViewById(R.id.WebTable);
        webview.getSettings().setJavaScriptEnabled(true);
         
        // Any stored value other than Y, compared case-insensitively, blocks network images.
        if (Db_tasks.from_db_settings(this, new String[]{"loadimages"}).equalsIgnoreCase("Y") ){
        	webview.getSettings().setBlockNetworkImage(false);
        }else{
        	webview.getSettings().setBlockNetworkImage(true);
        }
        
        // Encoding and font settings are applied before the first loadUrl.
        webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.getSettings().setFixedFontFamily("fonts/faseyha.ttf");
        this.mFirstUrlLoaded = base_path;
        webview.loadUrl(this.mFirstUrlLoaded);        
        
        webview.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return false;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
                
            	// The progress view stays visible from the start of each page until onPageFinished
            	// hides it.
            	findViewById(R.id.progress1).setVisibility(View.VISIBLE);
            }
            
     	   @Override
            public void onPageFinished(WebView view, String url) {
         	
                super.onPageFinished(view, url);
                findViewById(R.id.progress1).setVisibility(View.GONE);  
            }
        	
        	
        });

    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back acts: it steps back in the WebView history, and closes the
        // viewer once no earlier page remains.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Tracking the key lets a long press reach onKeyLongPress.
            event.startTracking();
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();    
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	// A long press of back closes the viewer whatever history remains.
    	if( keyCode == KeyEvent.KEYCODE_BACK ) { finish(); return true; }
    	return super.onKeyLongPress(keyCode, event);
    }
    
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.viewer_menu, menu);
		// Item 1 is the image toggle; its title names the action the current setting allows.
		if (Db_tasks.from_db_settings(this, new String[]{"loadimages"}).equalsIgnoreCase("Y") ){
        	menu.getItem(1).setTitle("Disable Images");
		}else{
        	menu.getItem(1).setTitle("Enable Images");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.home:
			finish();
			break;
		case R.id.timg:
			// Flips both the WebView and the stored setting, so the next onCreate and menu build
			// read the new value.
			if (Db_tasks.from_db_settings(this, new String[]{"loadimages"}).equalsIgnoreCase("Y") ){
	        	webview.getSettings().setBlockNetworkImage(true);
	        	Db_tasks.change_db_settings(this, "N");
	        	item.setTitle("Enable Images");
	        }else{
	        	webview.getSettings().setBlockNetworkImage(false);
	        	Db_tasks.change_db_settings(this, "Y");
	        	item.setTitle("Disable Images");
	        }
			break;
		}
		return true;
	}
	
	
	protected void onDestroy() {
	    super.onDestroy();
	    // Any failure while stopping the tracker is ignored.
	    try{ tracker.stop(); }
	    catch(Exception e){};
	}
	
}

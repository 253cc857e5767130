/*
 * Shows a web page in a WebView behind a modal progress dialog, fetching each page on a background
 * thread and handing the result to a Handler on the main thread. start_thread stores the target
 * URL and history step in shared fields and starts a thread. Its run calls make_web_content, which
 * on SDK 13 or lower downloads the HTML itself and rewrites Thaana text through
 * get_fixed_html_content. On later SDKs it returns empty text and the handler loads the URL
 * directly. Visited URLs are stacked in paths, with counter indexing the current page, so link
 * taps push and the back key pops.
 */
package gartaro.aDhivehiSites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

import gartaro.misc.Db_tasks;
import gartaro.misc.Methods;

public class siteViewer extends Activity implements Runnable{
	
	/**
	 * Connect and read timeout in milliseconds (30000 = 30 seconds), used only by the HTTP fetch
	 * in make_web_content.
	 */
	static int time_out = 30000;

	
	private WebView webview;
	private ProgressDialog pd;
	private Dialog dialog;
	
	private String this_url, base_path, handler_com;
	/**
	 * History stack of URLs; counter starts at -1 so the first push lands in slot 0.
	 */
	private String[] paths = new String[100];
	/**
	 * thread_action is 1 while a load is pending for run and the handler, and 2 when idle.
	 * this_increment is 1 for a new page that is pushed, or 0 for a back step that reuses a stored
	 * entry.
	 */
	private int thread_action = 2, SDK_VERSION_TO_APPLY_FIX = 13, counter = -1, this_increment = 0;
	private boolean cancel = false;
	/**
	 * Static because get_fixed_html_content is static; make_web_content fills it just before
	 * calling that method.
	 */
	private static String dhiv_fix_unicode;
	private GoogleAnalyticsTracker tracker;
	
    @SuppressLint("SetJavaScriptEnabled") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siteview);
        
        base_path = getIntent().getExtras().getString("path");
                
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-00000000-0", 10, this);
        tracker.setCustomVar(1, "Medium", "aDhivehiSites");
        tracker.trackPageView(base_path);
        
        webview = (WebView) findViewById(R.id.WebTable);
        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        
        // Any stored value other than Y, compared case-insensitively, blocks network images.
        if (Db_tasks.from_db_settings(this, new String[]{"loadimages"}).equalsIgnoreCase("Y") ){
        	webview.getSettings().setBlockNetworkImage(false);
        }else{
        	webview.getSettings().setBlockNetworkImage(true);
        }
        // The first page is pushed with increment 1, moving counter from -1 to 0.
        start_thread(base_path, 1);
    }
    
    // On older SDKs the page is fetched and rewritten here; newer ones load the URL directly
    @SuppressWarnings("deprecation")
	private String make_web_content(String url, int increment){
    	// Push step: with counter 99 and 100 slots, increment 1 gives counter 100, so the array
    	// doubles to 200 before the store. An increment of 0 leaves the stack untouched.
    	if (increment > 0){
    		counter += increment;
    		if (counter >= paths.length){
    			paths = Arrays.copyOf(paths, paths.length * 2);
    		}
    		paths[counter] = url;
    	}
    	String page_text = "1." + getString(R.string.error_page);
    	try{
	    	if (Build.VERSION.SDK_INT <= SDK_VERSION_TO_APPLY_FIX){
		    	HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
		    	uc.setConnectTimeout(time_out);
				uc.setReadTimeout(time_out);
		    	uc.setInstanceFollowRedirects( true );
				uc.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0.1)Gecko/20100101 Firefox/4.0.1");
				uc.setRequestProperty("Accept", "text/css,*/*;q=0.1");
				// Forcing the request first lets getErrorStream tell an error response (non-null
				// stream) from success; an error body is still shown as the page.
				uc.getResponseCode();  
				InputStream es = uc.getErrorStream();
				
				if ( es == null ){
					es = (InputStream) uc.getContent();  
					page_text = Methods.convertStreamToString(es);
				}else{
					page_text = Methods.convertStreamToString(es);
				}
				
				dhiv_fix_unicode = getString(R.string.dhiv_fix_unicode);
				page_text = get_fixed_html_content(StringEscapeUtils.unescapeHtml(page_text), url);
				
				// If the dialog was cancelled during the fetch, the push is undone, e.g. counter 4
				// goes back to 3, so history holds no unshown page.
				if (cancel && increment > 0){
					counter -= increment;
				}				
    		}else{
    			// The handler ignores this text on newer SDKs and loads this_url instead.
    			page_text = "";
    		}
    	}catch(Exception e){
    		// The exception text becomes the page content that the handler displays.
    		page_text = e.toString();
    	}
    	return page_text;
    }
    
    /**
     * First inserts the dhiv_fix_unicode markup at every "</head>" when any Thaana character
     * appears or the URL contains the listed site. It then turns each text run between tags that
     * holds Thaana into Latin key letters, and finally passes runs made only of digits and hyphens
     * through reverse_back_numbers.
     */
    public static String get_fixed_html_content(String text, String url){
    	Pattern dhivehi = Pattern.compile("([\u0780-\u07bf]+)");
    	if(dhivehi.matcher(text).find() || url.indexOf("http://www.dhivehivindhu.com/") >= 0 ){
    		text = text.replace("</head>", dhiv_fix_unicode);
    	}
		// Group 0 is a run together with its surrounding > and <, which fall through the loop
		// below unchanged.
		Pattern p_between_tags = Pattern.compile(">([^<]+)<");
		Matcher m_between_tags = p_between_tags.matcher(text);
		// The matcher keeps scanning the original string, so replacing text below does not move
		// its position.
		while (m_between_tags.find()){
			Matcher m = dhivehi.matcher(m_between_tags.group(1));
			if (m.find()){
				StringBuffer matched = new StringBuffer(
					m_between_tags.group(0).replace(m_between_tags.group(1),
					new StringBuffer(m_between_tags.group(1))));
				// Latin key for each Thaana character from U+0780 upwards
				String[] latin_keys = {"h","S","n","r","b","L","k","a","v","M","f","d","t","l","g","N","s","D","z","T","y","P","j","C","X","H","K","J","R","x","B","F","Y","Z","A","G","q","V","w","W","i","I","u","U","e","E","o","O","c","zzzz"};
				String latin = "";
				int length = matched.length();
				for (int ii = 0 ; ii < length ; ii+=1){
		    		// Character 1548 becomes a plain comma.
		    		if (matched.charAt(ii) == 1548){
		    			latin += ",";
		    		}else if (matched.charAt(ii) >= 1920 && matched.charAt(ii) <= 1969){
			    		latin += latin_keys[matched.charAt(ii) - 1920];
		    		}else{
			    		latin += matched.charAt(ii);
		    		}
		    		
		    	}
		    	
		    	String latin_fixed = Methods.reverse_back_numbers(latin);
				// String.replace swaps every identical run in the page, not only this occurrence.
				text = text.replace(m_between_tags.group(0), latin_fixed);
			}
		}		
		Pattern digits = Pattern.compile(">([0-9-]+)<");
		StringBuffer sb = new StringBuffer();
		Matcher m3 = digits.matcher(text);
		while (m3.find()){
			m3.appendReplacement(sb, Methods.reverse_back_numbers(m3.group(0)));
		}
		m3.appendTail(sb);
		text = sb.toString();
		return text;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.viewer_menu, menu);
		// Item 1 is the image toggle; its title shows the action the current setting allows.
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
			// Both the WebView and the stored setting flip, so later onCreate and menu calls read
			// the new value.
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
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Every link tap becomes a forward load through start_thread; returning true stops the
        	// WebView loading it itself.
        	start_thread(url, 1);
        	return true;
        }
    }
    
    
    @Override
	public void run(){
    	// Runs on the background thread and only acts while a load is pending.
    	if (thread_action == 1){
    		handler_com = this_thread();
        	handler.sendEmptyMessage(0);
    	}
    }
    
    @SuppressWarnings("deprecation")
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		if (thread_action == 1){
    			thread_action = 2;
    			
    			// A cancelled load is not shown, but cancel is still reset for the next one.
    			if (!cancel){
    				if (Build.VERSION.SDK_INT <= SDK_VERSION_TO_APPLY_FIX){
    					// Relative links resolve against the page being shown.
    					webview.loadDataWithBaseURL(this_url, handler_com, "text/html", "UTF-8", null);
    				}else{
    					webview.loadUrl(this_url);
    				}
    				webview.getSettings().setDefaultTextEncodingName("utf-8");
		    		webview.getSettings().setFixedFontFamily("fonts/faseyha.ttf");
    			}
    			
    			cancel = false;
    			
    			// The dialog stays up four more seconds while the page renders, without holding the
    			// main thread. The load is done by now, so it can no longer be cancelled.
    			final ProgressDialog shown = pd;
    			shown.setCancelable(false);
    			postDelayed(new Runnable(){
    				public void run(){
    					shown.dismiss();
    				}
    			}, 4000);
    		}else{
    			// Reached when thread_action is not 1; messages under 200 characters appear as a
    			// toast.
    			if (handler_com.equalsIgnoreCase("dismiss_dialog")){
    				dialog.dismiss();
    			}else if(handler_com.length() < 200){
    				Toast.makeText(getBaseContext(), handler_com, Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    };
    
    
	private String this_thread(){
		return make_web_content(this_url, this_increment);
	}
    
	public void start_thread(String this_path, int increment){
		
		// Placeholder until run stores the fetched page.
		handler_com = "Ooops.";
		thread_action = 1;
		this_url = this_path;
		this_increment = increment;
		
		// Each call shows a new dialog and replaces pd; the cancel listener reads pd when it
		// fires.
		pd = ProgressDialog.show(this, "Please Wait", "Loading the page", true, false);
		
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				cancel = true;
				pd.dismiss();
				// Cancelling while counter is 0 closes the activity.
				if (counter == 0){
					finish();
				}
				
			}
		});
		
		pd.setIcon(R.drawable.waiting);
		
		Thread temp_thread = new Thread(this);
		temp_thread.setDaemon(true);
		temp_thread.start();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	// Back pops one entry: counter 2 becomes 1, and paths[1] reloads with increment 0, so
        	// nothing is pushed.
        	counter -= 1;
        	// Below the first page, paths[0], there is no earlier page to show.
        	if (counter < 0){
        		finish();
        	}else{
        		start_thread(paths[counter], 0);	        	
        	}
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	protected void onDestroy() {
	    super.onDestroy();
	    // Any failure while stopping the tracker is ignored.
	    try{ tracker.stop(); }
	    catch(Exception e){};
	}
	
}

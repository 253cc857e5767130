/*
 * Drives the two site viewers directly. A row opens siteViewerAlpha on current devices and
 * siteViewer when SDK_INT reads 13. Each viewer is started with a "path" extra against the local
 * server, then driven through its shadow WebView, client callbacks, key events and options menu.
 * oldDevice changes the static SDK_INT, so stopServer restores the value saved in sdk after every
 * test.
 */
package gartaro.aDhivehiSites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import gartaro.misc.Db_tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	/**
	 * Both pages come from WebService.FILES on port 8642, the value of WebService.PORT.
	 */
	private static final String NEWS = "http://localhost:8642/sites/news.html";
	private static final String WEEKLY = "http://localhost:8642/sites/weekly.html";
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	private final int sdk = Build.VERSION.SDK_INT;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = WebService.start(WebService.PORT, WebService.FILES);
	}

	@After
	public void stopServer() {
		server.stop(0);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	private static void oldDevice() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
	}

	/**
	 * Builds the viewer with the same extra a tapped row puts on its intent, without going through
	 * the main screen.
	 */
	private static <T extends Activity> T view(Class<T> viewer, String path) {
		return Robolectric.buildActivity(viewer, new Intent().putExtra("path", path)).setup().get();
	}

	private static WebView webview(Activity viewer) {
		return (WebView) viewer.findViewById(R.id.WebTable);
	}

	private static ShadowWebView web(Activity viewer) {
		return shadowOf(webview(viewer));
	}

	@Test
	public void aRowOpensTheViewerForTheDeviceWithItsUrl() {
		aDhivehiSites main = AppHost.launch();
		// Row 1 is the weekly site. The viewer class is chosen at tap time, so lowering SDK_INT
		// afterwards changes the next tap on the same activity.
		Intent intent = AppHost.tap(main, 1);
		assertEquals(siteViewerAlpha.class.getName(), intent.getComponent().getClassName());
		assertEquals(WEEKLY, intent.getStringExtra("path"));
		oldDevice();
		assertEquals(siteViewer.class.getName(), AppHost.tap(main, 0).getComponent().getClassName());
	}

	@Test
	public void theAlphaViewerShowsProgressAndGoesBackThroughItsHistory() {
		siteViewerAlpha viewer = view(siteViewerAlpha.class, NEWS);
		ShadowWebView web = web(viewer);
		WebView webview = webview(viewer);
		assertEquals(NEWS, web.getLastLoadedUrl());
		// The client's start and finish callbacks are called by hand, because the shadow WebView
		// loads nothing itself.
		web.getWebViewClient().onPageStarted(webview, NEWS, null);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.progress1).getVisibility());
		web.getWebViewClient().onPageFinished(webview, NEWS);
		assertEquals(View.GONE, viewer.findViewById(R.id.progress1).getVisibility());
		// Back calls goBack while the WebView has history. Once it has none, back finishes the
		// activity.
		web.setCanGoBack(true);
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(viewer.isFinishing());
		web.setCanGoBack(false);
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aLongBackClosesTheAlphaViewerWhateverItsHistory() {
		siteViewerAlpha viewer = view(siteViewerAlpha.class, NEWS);
		web(viewer).setCanGoBack(true);
		viewer.onKeyLongPress(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void theOldDeviceViewerRewritesEachPageAndGoesBackThroughItsOwnHistory() {
		oldDevice();
		siteViewer viewer = view(siteViewer.class, NEWS);
		ShadowWebView web = web(viewer);
		// The old-device viewer fetches the page itself and passes the rewritten HTML to
		// loadDataWithBaseURL. The test therefore waits for that data, not for a loaded URL.
		AppHost.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		String page = web.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(viewer.getString(R.string.dhiv_fix_unicode)));
		assertTrue(page.contains("<h1>divehi Kwbwru</h1>"));
		// A link takes the same path: it is fetched, rewritten and loaded with its own URL as the
		// base.
		web.getWebViewClient().shouldOverrideUrlLoading(webview(viewer), WEEKLY);
		AppHost.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("<title>Sample Weekly"));
		assertEquals(WEEKLY, web.getLastLoadDataWithBaseURL().baseUrl);
		// The first back brings the News page back as data instead of finishing. With nothing
		// left, the second back finishes the viewer.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertFalse(viewer.isFinishing());
		AppHost.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("<title>Sample News"));
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aboveSdk13TheOldDeviceViewerLoadsTheUrlWithoutHoldingTheMainThread() {
		// At the default SDK_INT, the same viewer loads the URL straight into the WebView. The
		// 3-second bound shows this load does not hold the main thread.
		long start = System.currentTimeMillis();
		siteViewer viewer = view(siteViewer.class, NEWS);
		AppHost.waitFor(() -> web(viewer).getLastLoadedUrl() != null);
		assertTrue(System.currentTimeMillis() - start < 3000);
		assertEquals(NEWS, web(viewer).getLastLoadedUrl());
		// A dialog is still up after the load. It is gone after four seconds of main-looper time.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheFirstPageClosesTheOldDeviceViewer() throws Exception {
		siteViewer viewer = view(siteViewer.class, NEWS);
		// The page's thread has taken it onto the history once it hands its result to the main thread.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void theMenuTurnsImagesOffForEveryViewerAndHomeCloses() {
		siteViewerAlpha alpha = view(siteViewerAlpha.class, NEWS);
		Menu menu = new RoboMenu(alpha);
		alpha.onCreateOptionsMenu(menu);
		// Item 1 is the images toggle. Its title names the action it will take next.
		assertEquals("Disable Images", menu.getItem(1).getTitle().toString());
		alpha.onOptionsItemSelected(menu.getItem(1));
		assertEquals("Enable Images", menu.getItem(1).getTitle().toString());
		assertTrue(webview(alpha).getSettings().getBlockNetworkImage());
		// The choice is kept in the loadimages setting, so the viewer opened next starts with
		// images blocked and its menu offers to enable them.
		assertEquals("N", Db_tasks.from_db_settings(alpha, new String[] {"loadimages"}));

		siteViewer old = view(siteViewer.class, NEWS);
		AppHost.waitFor(() -> web(old).getLastLoadedUrl() != null);
		WebView webview = webview(old);
		assertTrue(webview.getSettings().getBlockNetworkImage());
		menu = new RoboMenu(old);
		old.onCreateOptionsMenu(menu);
		assertEquals("Enable Images", menu.getItem(1).getTitle().toString());
		old.onOptionsItemSelected(menu.getItem(1));
		assertFalse(webview.getSettings().getBlockNetworkImage());
		assertEquals("Disable Images", menu.getItem(1).getTitle().toString());
		// Item 0 is home, which finishes the viewer.
		old.onOptionsItemSelected(menu.getItem(0));
		assertTrue(old.isFinishing());
	}
}

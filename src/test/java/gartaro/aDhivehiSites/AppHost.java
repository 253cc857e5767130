package gartaro.aDhivehiSites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * The start: runs the app the way its Android host would, with Robolectric as the host. It starts
 * the web-service replacement, launches aDhivehiSites as the launcher does, waits for its
 * background fetches and prints each row of the list. With -Drow=N it taps row N and prints the
 * viewer that opened, its "path" and the URL its WebView loaded.
 * Run: mvn -q test -Dtest=AppHost [-Drow=N]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		HttpServer server = WebService.start(WebService.PORT, WebService.FILES);
		try {
			Activity main = launch();
			ListView sitelist = (ListView) main.findViewById(R.id.sitelist);
			int count = sitelist.getAdapter() == null ? 0 : sitelist.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				View row = sitelist.getAdapter().getView(i, null, sitelist);
				System.out.println("row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.linkname)).getText()
						+ " | " + ((TextView) row.findViewById(R.id.linknamedhiv)).getText());
			}
			String row = System.getProperty("row");
			if (row != null) {
				Activity viewer = open(main, Integer.parseInt(row) - 1);
				WebView webview = (WebView) viewer.findViewById(R.id.WebTable);
				waitFor(() -> shadowOf(webview).getLastLoadedUrl() != null
						|| shadowOf(webview).getLastLoadDataWithBaseURL() != null);
				System.out.println("opened " + viewer.getClass().getSimpleName() + " with path "
						+ viewer.getIntent().getStringExtra("path") + "; its WebView loaded "
						+ shadowOf(webview).getLastLoadedUrl());
			}
		} finally {
			server.stop(0);
		}
	}

	/** Starts the launcher activity and waits until its fetches are done and the spinner is gone. */
	static aDhivehiSites launch() {
		aDhivehiSites main = Robolectric.buildActivity(aDhivehiSites.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		waitFor(() -> main.findViewById(R.id.busythingy).getVisibility() == View.GONE);
		return main;
	}

	/** Taps the row's link button and gives the intent that it started. */
	static Intent tap(Activity main, int position) {
		ListView sitelist = (ListView) main.findViewById(R.id.sitelist);
		sitelist.getAdapter().getView(position, null, sitelist).findViewById(R.id.linkbutton).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps the row and starts the viewer that it asked for. */
	static Activity open(Activity main, int position) throws ClassNotFoundException {
		Intent intent = tap(main, position);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}

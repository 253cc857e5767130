/*
 * Launches the main screen under Robolectric and checks the site list it builds against a local
 * HTTP server on WebService.PORT. The cases are: rows from the served files, a deflated answer, an
 * API version that asks for an update, and no server at all. Each test starts its own server, if
 * it needs one, and stopServer stops it so the next test can bind the same port.
 */
package gartaro.aDhivehiSites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@After
	public void stopServer() {
		// The server is null when the test started none, as in withNoServerNoListIsShown.
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Gives null while the activity has set no adapter, which the failing cases below expect.
	 */
	private static ListAdapter shownList(aDhivehiSites main) {
		return ((ListView) main.findViewById(R.id.sitelist)).getAdapter();
	}

	@Test
	public void showsARowForEachServedSite() throws Exception {
		server = WebService.start(WebService.PORT, WebService.FILES);
		aDhivehiSites main = AppHost.launch();
		ListAdapter list = shownList(main);
		assertEquals(3, list.getCount());
		View row = list.getView(1, null, null);
		assertEquals("Sample Weekly", ((TextView) row.findViewById(R.id.linkname)).getText().toString());
		assertEquals("hafutA", ((TextView) row.findViewById(R.id.linknamedhiv)).getText().toString());
	}

	@Test
	public void aDeflatedAnswerIsInflated() throws Exception {
		// Binds the port the app fetches from and answers with the file compressed by
		// DeflaterOutputStream. The list appears only if the app inflates a body marked deflate.
		server = HttpServer.create(new InetSocketAddress("localhost", WebService.PORT), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream deflated = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
				out.write(Files.readAllBytes(new File(WebService.FILES, exchange.getRequestURI().getPath()).toPath()));
			}
			exchange.getResponseHeaders().set("Content-Encoding", "deflate");
			exchange.sendResponseHeaders(200, deflated.size());
			try (OutputStream out = exchange.getResponseBody()) {
				deflated.writeTo(out);
			}
		});
		server.start();
		assertEquals(3, shownList(AppHost.launch()).getCount());
	}

	@Test
	public void aNewerApiVersionAsksForAnUpdateAndShowsNoList() throws Exception {
		// The app fetches its API version from apiversion/junkjunk. The folder holds only this
		// file, so the answer is version 2 and no site list can be served.
		File version = new File(folder.getRoot(), "apiversion/junkjunk");
		version.getParentFile().mkdirs();
		Files.writeString(version.toPath(), "{\"apiversion\": 2}");
		server = WebService.start(WebService.PORT, folder.getRoot());
		aDhivehiSites main = AppHost.launch();
		assertEquals("Please update the app", ShadowToast.getTextOfLatestToast());
		assertNull(shownList(main));
	}

	@Test
	public void withNoServerNoListIsShown() {
		// Nothing listens on the port, so the fetches fail. launch still returns because the
		// spinner is hidden, and no toast is shown.
		aDhivehiSites main = AppHost.launch();
		assertNull(shownList(main));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}

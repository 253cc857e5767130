/*
 * Opens HTTP connections to two endpoints whose base URLs come from string resources and returns
 * each response body as a stream. Both methods follow the same steps: append a path segment,
 * decode the URL, set timeouts, headers and redirect following, then wrap the body in a gzip or
 * deflate reader when the response says so. Any failure gives null, and the caller must read and
 * close what comes back; the Parsers methods close it through Methods.convertStreamToString.
 */
package gartaro.otherclasses;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import gartaro.aDhivehiSites.R;

public class WebCalls {
	/**
	 * Milliseconds, used as the connect and the read timeout.
	 */
	private static int timeout = 20000;

	/**
	 * Returns the response body, unzipped when the server sent gzip or deflate, or null on any
	 * failure. The caller owns and must close the stream.
	 */
	public static InputStream site_list_stream(Context context) {
		try {
			Uri.Builder builder = Uri.parse(
					context.getResources().getString(R.string.sitelisturl)).buildUpon();
			builder.appendPath("junkjunk");
			// URLDecoder turns percent escapes back into characters and any '+' into a space
			// before the URL is opened.
			String url = URLDecoder.decode(builder.build().toString(), "UTF-8");
			HttpURLConnection urlConnection = null;
			try {
				// make connection

				urlConnection = (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
				urlConnection.setRequestProperty("User-agent", "junkjunk");
				urlConnection.setRequestProperty("Accept", "text/css,*/*;q=0.1");
				urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");

				// This call sends the request, and for a failed connection or an error status it
				// throws IOException, which leads to disconnect and a null return.
				InputStream in = urlConnection.getInputStream();
				// The stream is wrapped when the response declares gzip or deflate. Any other
				// encoding is returned as it arrives.
				if ("gzip".equals(urlConnection.getContentEncoding())) {
					return new GZIPInputStream(in);
				} else if ("deflate".equals(urlConnection.getContentEncoding())) {
					return new InflaterInputStream(in);
				} else {
					return in;
				}

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				// urlConnection is still null if openConnection itself threw.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only reached after a caught exception, since each path that succeeds returns a stream
		// from inside the inner try.
		return null;
	}

	/**
	 * Runs the same request steps as site_list_stream against the apiversion resource URL and
	 * returns the decoded body, or null on failure.
	 */
	public static InputStream apiversion_stream(Context context) {
		try {
			Uri.Builder builder = Uri.parse(
					context.getResources().getString(R.string.apiversion)).buildUpon();
			builder.appendPath("junkjunk");
			String url = URLDecoder.decode(builder.build().toString(), "UTF-8");
			HttpURLConnection urlConnection = null;
			try {
				// make connection

				urlConnection = (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
				urlConnection.setRequestProperty("User-agent", "junkjunk");
				urlConnection.setRequestProperty("Accept", "text/css,*/*;q=0.1");
				urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");

				InputStream in = urlConnection.getInputStream();
				// The encoding is compared exactly, so a value in other letter case or with extra
				// parameters is returned without decoding.
				if ("gzip".equals(urlConnection.getContentEncoding())) {
					return new GZIPInputStream(in);
				} else if ("deflate".equals(urlConnection.getContentEncoding())) {
					return new InflaterInputStream(in);
				} else {
					return in;
				}

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

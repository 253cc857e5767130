/*
 * Turns JSON response streams into values: an API version number and a list of sites. Both read
 * the whole stream through Methods.convertStreamToString and return -1 or null on any error, a
 * missing key included.
 */
package gartaro.otherclasses;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import gartaro.jsonobjects.SiteNamesFeedObject;
import gartaro.misc.Methods;

public class Parsers {

	public static int parseapiversionStream(InputStream is) {
		try {
			String text = Methods.convertStreamToString(is);
			JSONObject jObject = new JSONObject(text);
			return jObject.getInt("apiversion");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Expects {"sites":[{"sitename":…,"sitenamelatin":…,"url":…}]}, and the arrays are sized to
	 * the JSON array, so index x holds all three fields of one site.
	 */
	public static SiteNamesFeedObject parsesiteslistStream(InputStream is) {
		try {
			String text = Methods.convertStreamToString(is);
			JSONObject jObject = new JSONObject(text);
			JSONArray jArray = jObject.getJSONArray("sites");
			SiteNamesFeedObject sites = new SiteNamesFeedObject(jArray.length());
			for (int x = 0; x < jArray.length(); x++) {
				JSONObject oneObject = jArray.getJSONObject(x);

				sites.sitename[x] = oneObject.getString("sitename");
				sites.sitenamelatin[x] = oneObject.getString("sitenamelatin");
				sites.url[x] = oneObject.getString("url");
			}

			return sites;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

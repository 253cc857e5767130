// Stand-in for the analytics tracker: it records and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void setCustomVar(int index, String name, String value) {
	}

	/**
	 * Drops the view here, unlike the real tracker, which stores it for later dispatch.
	 */
	public void trackPageView(String page) {
	}

	public void stop() {
	}
}

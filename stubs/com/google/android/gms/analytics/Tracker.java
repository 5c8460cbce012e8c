package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: it keeps the screen name it is given and sends
 * nothing anywhere.
 */
public class Tracker {
	private String screenName = "";

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		// Nothing is sent: this build has no analytics service.
	}
}

package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook app-event logger: it accepts events and sends nothing anywhere.
 */
public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context) {
		// No Facebook service in this build.
	}

	public void logEvent(String eventName) {
		// Nothing is sent.
	}
}

package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK: initialising it does nothing, and nothing is sent anywhere.
 */
public final class FacebookSdk {
	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
		// No Facebook service in this build.
	}
}

package com.ixrilix.android.ads;

import android.util.Log;

/**
 * Log output of the banner view.
 */
final class AdLogger {
	private static final String TAG = "AdView";

	private AdLogger() {
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}
}

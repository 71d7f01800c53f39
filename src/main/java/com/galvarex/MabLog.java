/*
 * Writes info and error text to the Android log under the tag MabCore.
 */
package com.galvarex;

import android.util.Log;

public class MabLog {
	private static final String TAG = "MabCore";

	public static void msg(String text) {
		Log.i(TAG, text);
	}

	public static void err(String text) {
		Log.e(TAG, text);
	}
}

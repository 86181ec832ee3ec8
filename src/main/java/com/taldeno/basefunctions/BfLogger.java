package com.taldeno.basefunctions;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class BfLogger {

	public static final String TAG = "BFLIB";

	public static final boolean DEBUG = false;

	/**
	 * Ausgabe einer Logzeile, nur bei Level -1 (verbose)
	 */
	public static void logLevel(int level, String message) {
		// Only level -1 is written to the log; every other level returns without output.
		if (level == -1) {
			try {
				Log.v(TAG, message);
			}
			catch (Exception e) {
				Log.e(TAG, "SHD003" + e);
			}
		}
	}

	/**
	 * Weitergabe einer Logzeile mit Level 0
	 */
	private static void logInfo(String message) {
		try {
			logLevel(0, message);
		}
		catch (Exception e) {
			Log.e(TAG, "SHD002" + e);
		}
	}

	/**
	 * Senden einer Bedienzeile an den Handler
	 */
	private static void sendToHandler(String buttonProcess, Handler handler) {
		try {
			// The string travels as obj with what set to 0. Any failure to build or send the
			// message is logged at debug level and not rethrown.
			Message.obtain(handler, 0, buttonProcess).sendToTarget();
		}
		catch (Exception e) {
			Log.d(TAG, "SHD001" + e);
		}
	}

	/**
	 * Senden einer Zusatzparameter an den Handler
	 */
	private static void postMessage(String text, Handler handler) {
		try {
			Message.obtain(handler, 0, text).sendToTarget();
		}
		catch (Exception e) {
			Log.d(TAG, "SHD001" + e);
		}
	}

}

/*
 * Helpers for touch input and text. A fling is classed as a left or right swipe from its start and
 * end events and its horizontal velocity. Free text is cleaned of tabs and several punctuation
 * characters.
 */
package common;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Hilfsfunktionen für Eingaben und Texte
 **/
public final class InputUtils {

	/**
	 * These thresholds are compared with raw MotionEvent coordinates and with the velocity passed
	 * in, with no density scaling.
	 */
	public static final int SWIPE_MIN_DX = 120;
	public static final int SWIPE_MAX_DY = 350;
	public static final int SWIPE_MIN_VELOCITY = 200;
	public static final int DIRECTION_NONE = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;

	/********************************************************************
	 * direction auswerten
	 ********************************************************************
	 */
	private static int getSwipeDirection(MotionEvent e1, MotionEvent e2, float veloX) {
		int result = DIRECTION_NONE;
		try {
			if (e1 != null && e2 != null) {
				float startX = e1.getX();
				float endX = e2.getX();
				// Vertical drift over 350 is rejected first. Example: x moving from 400 to 250,
				// with a y change of 40 and veloX of -500, travels 150 to the left faster than
				// 200, so the result is DIRECTION_LEFT.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_DY) {
					// parallerle Bewegung verwerfen
				}
				else if (startX - endX > SWIPE_MIN_DX && Math.abs(veloX) > SWIPE_MIN_VELOCITY) {
					// Swipe von rechts nach links
					result = DIRECTION_LEFT;
				}
				else if (endX - startX > SWIPE_MIN_DX && Math.abs(veloX) > SWIPE_MIN_VELOCITY) {
					// Swipe von links nach rechts
					result = DIRECTION_RIGHT;
				}
				else {
					// undefinierten Bewegungen verwerfen
				}
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "FNC001" + e);
		}
		return result;
	}

	public static String sanitize(String inputString) {
		// Null yields an empty string. Tabs, brackets, colons, slashes and asterisks become spaces
		// before trimming, so "[a:b]" becomes "a b".
		String result = "";
		try {
			if (inputString == null) {
			}
			else {
				result = inputString.replaceAll("\\t", " ");
				result = result.replace('[', ' ');
				result = result.replace(']', ' ');
				result = result.replace(':', ' ');
				result = result.replace('/', ' ');
				result = result.replace('*', ' ');
				if (result == null) {
					result = "";
				}
				else {
					result = result.trim();
				}
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "FNC002" + e);
			result = "";
		}
		return result;
	}

}

/*
 * Wraps text into lines that fit the width of a rectangle, using the widths a Paint measures.
 * wrapText calls splitLines, which cuts one line per pass with measureFit and stores the lines in
 * an array. countLines and getLine read such an array and skip null and empty entries. Errors are
 * logged, and the methods then return null, -1 or 0 instead of throwing.
 */
package com.taldeno.basefunctions;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;

/**
 * Funktionen zum Umbrechen von Text
 **/
public final class TextWrapper {

	private static final String TAG = "BFLIB";

	// measure text characters
	private static int measureFit(String text, float widthf, Paint textPaint) {
		// Returns how many leading characters fit within widthf. That is the whole length when the
		// text fits, or else the position just past the last space whose prefix still fits. It is
		// 0 when even the first word is too wide, and -1 for null text or an error. Example: for
		// "aa bb cc" where "aa bb" fits but the whole text does not, the prefixes "aa" and "aa bb"
		// both fit, pos becomes 6 and the result is 6.
		int pos = 0;
		int result = -1;
		try {
			if (text != null) {
				int length = text.length();
				Rect bounds = new Rect(0,0,0,0);
				int textWidth = BaseFunctions.measureTextWidth(textPaint, text, bounds);
				if (textWidth <= widthf) {
					result = length;
				}
				else {
					//--- ohne weiteres Ergebnis gilt die zuletzt passende Position
					result = pos;
					// At most 100 words are tried, and each search for the next space starts at
					// pos, the first character after the last fitting word.
					for (int i = 0; i < 100; i++) {
						int space = text.indexOf(' ', pos);
						// With no further space the trailing word is not measured, so the result
						// stays at the last fitting word boundary.
						if (space < 0) {
							result = pos;
							break;
						}
						if (space > length) {
							result = -1;
							break;
						}
						String prefix = null;
						try {
							prefix = text.substring(0, space);
						}
						catch (java.lang.IndexOutOfBoundsException eio) {
							break;
						}
						if (prefix != null) {
							textWidth = BaseFunctions.measureTextWidth(textPaint, prefix, bounds);
							if (textWidth <= widthf) {
								//--- noch passt ein weiteres Wort in die Zeile
								pos = space + 1;
								result = pos;
							}
							else {
								//--- das sind alle Zeichen, die in die Zeile passen
								result = pos;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "TF002", e);
			result = -1;
		}
		return result;
	}

	/**
	 * Ermittlung der Anzahl der nicht-leeren Zeilen
	 */
	public static int countLines(String textLines[]) {
		// Counts entries that are neither null nor empty. A null array throws inside the try and
		// gives 0.
		int result = 0;
		try {
			int count = textLines.length;
			for (int i = 0; i < count; i++) {
				if (textLines[i] != null
						&& textLines[i].length() >= 1) {
					result++;
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "TF003", e);
			result = 0;
		}
		return result;
	}

	/**
	 * Ermittlung einer bestimmten nicht-leeren Zeile
	 */
	public static String getLine(String textLines[], int lineIndex) {
		// lineIndex counts only non-empty entries, so in {"a", "", "b"} index 1 returns "b". An
		// index past the last such entry returns null.
		String result = null;
		try {
			int count = textLines.length;
			int lcount = 0;
			for (int i = 0; i < count; i++) {
				if (textLines[i] != null
						&& textLines[i].length() >= 1) {
					if (lcount == lineIndex) {
						result = textLines[i];
						break;
					}
					lcount++;
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "TF004", e);
			result = null;
		}
		return result;
	}

	/**
	 * Split string
	 */
	public static String[] wrapText(String text, float entityFontSize, RectF entityRect, Paint textPaint) {
		// Returns null on any error, and it changes the text size of the given Paint as a side
		// effect of splitLines.
		String result[] = null;
		try {
			//--- separate in lines
			result = splitLines(text, entityFontSize, entityRect, textPaint);
		}
		catch (Exception e) {
			Log.e(TAG, "TF001", e);
			result = null;
		}
		return result;
	}

	// split the string in array of string by break-lines
	private static String[] splitLines(String text, float entityFontSize, RectF entityRect, Paint textPaint) {
		// On each pass measureFit finds the fitting prefix, and two fallbacks handle a first word
		// that is too wide and a remainder that is short. A line break found earlier shortens the
		// cut, and the remainder is measured again for the next pass.
		String result[] = null;
		try {
			text = text.replaceAll("\\t", " ");
			// Text left after 50 lines is not returned.
			int maxLines = 50;
			String textBuffer = text;
			String lineBuffer = null;
			int lineLength = 0;
			ArrayList<String> lineList = new ArrayList<String>();
			int lineWidth = (int) (entityRect.right - entityRect.left);
			Rect bounds = new Rect(0,0,0,0);
			// This sets the size on the caller's Paint itself, so every measurement in this call,
			// and later use of that paint, uses entityFontSize.
			textPaint.setTextSize(entityFontSize);
			int textWidth = BaseFunctions.measureTextWidth(textPaint, text, bounds);
			for (int i = 0; i < maxLines; i++) {
				int prefixWidth = 0;
				lineLength = measureFit(textBuffer, lineWidth, textPaint);
				if ((lineLength == 0 && textBuffer.length() <= 0)
					|| lineLength < 0
					|| lineLength > textBuffer.length()) {
					break;
				}
				int len = textBuffer.length();
				// The first word alone is wider than the line. The loop keeps the last prefix
				// length j whose width stays under lineWidth, so the word is split inside itself.
				if (lineLength == 0 && len > 0) {
					for (int j = 1; j < len; j++) {
						prefixWidth = BaseFunctions.measureTextWidth(textPaint, textBuffer.substring(0,j), bounds);
						if (prefixWidth < lineWidth) {
							lineLength = j;
						}
					}
				}
				// When the whole remaining text is narrower than the line, all of it goes into
				// this line and the word-boundary result is overridden.
				if (textWidth < lineWidth) {
					lineLength = textBuffer.length();
				}
				boolean dropBreak = false;
				boolean lfFound = false;
				int lf = textBuffer.indexOf('\n');
				int cr = textBuffer.indexOf('\r');
				// A line break inside the fitting range ends the line there. LF wins over CR, and
				// the break character is consumed but not kept. Example: "ab\r\ncd" gives lf=3 and
				// lineLength 4. The line "ab\r" trims to "ab", and "cd" remains.
				if (lf >= 0 
						&& lf <= lineLength) {
					lfFound = true;
					dropBreak = true;
					lineLength = lf + 1;
				}
				if (cr >= 0 
						&& cr <= lineLength) {
					if (lfFound == false) {
						dropBreak = true;
						lineLength = cr + 1;
					}
				}
				// Drops the break character when one ended the line, then trims whitespace at both
				// ends, including the space left after the last word.
				lineBuffer = textBuffer.substring(0, lineLength - ((dropBreak == true) ? 1 : 0)).trim();
				lineList.add(lineBuffer);
				textBuffer = textBuffer.substring(lineLength, textBuffer.length());
				textWidth = BaseFunctions.measureTextWidth(textPaint, textBuffer, bounds);
			}

			Object[] oarray = lineList.toArray();
			int size = oarray.length;
			result = new String[size];
			for (int i = 0; i < size; i++) {
				result[i] = (String) oarray[i];	
			}
		}
		catch (Exception e) {
			Log.e(TAG, "TF001", e);
			result = null;
		}
		return result;
	}


}

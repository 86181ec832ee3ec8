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
		int pos = 0;
		int result = -1;
		try {
			if (text != null) {
				int lenght = text.length();
				Rect bounds = new Rect(0,0,0,0);
				int textWith = BaseFunctions.measureTextWidth(textPaint, text, bounds);
				if (textWith <= widthf) {
					result = lenght;
				}
				else {
					//--- ohne weiteres Ergebnis gilt die zuletzt passende Position
					result = pos;
					// At most 100 words are tried per call.
					for (int i = 0; i < 100; i++) {
						int pos1 = text.indexOf(' ', pos);
						if (pos1 < 0) {
							result = pos;
							break;
						}
						if (pos1 > lenght) {
							result = -1;
							break;
						}
						String mtext = null;
						try {
							mtext = text.substring(0, pos1);
						}
						catch (java.lang.IndexOutOfBoundsException eio) {
							break;
						}
						if (mtext != null) {
							textWith = BaseFunctions.measureTextWidth(textPaint, mtext, bounds);
							if (textWith <= widthf) {
								//--- noch passt ein weiteres Wort in die Zeile
								pos = pos1 + 1;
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
		String result[] = null;
		try {
			// Tabs become spaces so measureFit treats them as word breaks.
			text = text.replaceAll("\\t", " ");
			int lineMaxLength = 50;
			String textBuffer = text;
			String lineBuffer = null;
			int lineCount = 0;
			ArrayList<String> lineList = new ArrayList<String>();
			int textLenght = (int) (entityRect.right - entityRect.left);
			Rect bounds = new Rect(0,0,0,0);
			// This sets the text size on the caller's Paint object itself.
			textPaint.setTextSize(entityFontSize);
			int textWidth = BaseFunctions.measureTextWidth(textPaint, text, bounds);
			for (int i = 0; i < lineMaxLength; i++) {
				int textWith = 0;
				lineCount = measureFit(textBuffer, textLenght, textPaint);
				if ((lineCount == 0 && textBuffer.length() <= 0)
					|| lineCount < 0
					|| lineCount > textBuffer.length()) {
					break;
				}
				int len = textBuffer.length();
				// The first word alone is too wide, so the line is cut by characters. The loop
				// keeps the longest prefix narrower than the width, at most len-1 characters.
				if (lineCount == 0 && len > 0) {
					for (int j = 1; j < len; j++) {
						textWith = BaseFunctions.measureTextWidth(textPaint, textBuffer.substring(0,j), bounds);
						if (textWith < textLenght) {
							lineCount = j;
						}
					}
				}
				// textWidth is the width of the whole remaining buffer, so a remainder that fits
				// is taken entirely.
				if (textWidth < textLenght) {
					lineCount = textBuffer.length();
				}
				boolean add1 = false;
				boolean n1 = false;
				int lf = textBuffer.indexOf('\n');
				int cr = textBuffer.indexOf('\r');
				// A line break inside the fitting range ends the line there. LF wins over CR, and
				// the break character is consumed but not kept. Example: "ab\r\ncd" gives lf=3 and
				// lineCount 4. The line "ab\r" trims to "ab", and "cd" remains.
				if (lf >= 0 
						&& lf <= lineCount) {
					n1 = true;
					add1 = true;
					lineCount = lf + 1;
				}
				if (cr >= 0 
						&& cr <= lineCount) {
					if (n1 == false) {
						add1 = true;
						lineCount = cr + 1;
					}
				}
				lineBuffer = textBuffer.substring(0, lineCount - ((add1 == true) ? 1 : 0)).trim();
				lineList.add(lineBuffer);
				textBuffer = textBuffer.substring(lineCount, textBuffer.length());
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

package com.taldeno.basefunctions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * BFLIB contains a set of common functions.
 */
public final class BaseFunctions {
	
	// Common variables
	public final static int ARRAY_LAST_INDEX                   = 12;
	public final static int MODE_NONE                          = 0;
	public final static int MODE_FIRST                         = 1;
	public final static int MODE_SECOND                        = 2;
	public final static int ALIGN_HORIZONTAL                   = 0;
	public final static int ALIGN_VERTICAL                     = 1;
	public final static int ALIGN_CENTER                       = 2;
	public final static int ALIGN_START                        = 3;
	public final static int ALIGN_END                          = 4;
	public final static int ALIGN_FILL                         = 5;	
	public final static String RFC_1123_DATE_FORMAT        	= "EEE, dd MMM yyyy HH:mm:ss Z";
	/**
	 * The two spaces between date and time are part of the pattern and of every formatTime(long)
	 * result.
	 */
	public final static String DATE_TIME_FORMAT            	= "dd.MM.yyyy  HH:mm";
	public final static String TIME_FORMAT                     = "HH:mm";
	public final static String DATE_FORMAT                     = "dd.MM.yyyy";

	public final static byte CR_BYTE                       	= 13;
	public final static byte LF_BYTE                       	= 10;
	public final static byte ESC_BYTE                          = 27;
	public final static String CRLF                            = "\r\n";
	
	public final static int BUFFER_SIZE                        = 16384;
	
	// Screen size classes
	public final static int SIZE_CLASS_0                       = 0;
	public final static int SIZE_CLASS_1                       = 1;
	
	// Density classes
	public final static int DENSITY_CLASS_0                    = 0;
	public final static int DENSITY_CLASS_1                    = 1;
	public final static int DENSITY_CLASS_2                    = 2;
	
	// Screen size classes
	public final static int SCREEN_CLASS_0                     = 0;
	public final static int SCREEN_CLASS_1                     = 1;
	public final static int SCREEN_CLASS_2                     = 2;
	public final static int SCREEN_CLASS_3                     = 3;
	public final static int SCREEN_CLASS_4                     = 4;
	public final static int SCREEN_CLASS_5                     = 5;
	public final static int SCREEN_CLASS_6                     = 6;
	public final static int SCREEN_CLASS_7                     = 7;
	public final static int SCREEN_CLASS_8                     = 8;
	public final static int SCREEN_CLASS_9                     = 9;
	public final static int SCREEN_CLASS_10                    = 10;
	public final static int SCREEN_CLASS_11                    = 11;
	
	/**
	 * SCREEN_WIDTHS, SCREEN_HEIGHTS and DSP_MODES are index-aligned with 13 entries each, index 12
	 * being ARRAY_LAST_INDEX, and setDisplayMode walks them together. Classes 4/5, 6/7 and 9/10
	 * share a width and differ only in height.
	 */
	public final static int[] SCREEN_WIDTHS    = { 
												480		,		//	SCREEN_CLASS_0   =	0;
												800		,		//	SCREEN_CLASS_1   =	1;
												854		,		//	SCREEN_CLASS_2   =	2;
												960		,		//	SCREEN_CLASS_3   =	3;
												1280	,		//	SCREEN_CLASS_4   =	4;
												1280	,		//	SCREEN_CLASS_5   =	5;
												1024	,		//	SCREEN_CLASS_6   =	6;
												1024	,		//	SCREEN_CLASS_7   =	7;
												1280	,		//	SCREEN_CLASS_8   =	8;
												1920	,		//	SCREEN_CLASS_9   =	9;
												1920	,		//	SCREEN_CLASS_10  =	10;
												2560	,		//	SCREEN_CLASS_11  =	11;
												2560	 		 //	ARRAY_LAST_INDEX =	12;
										   };
												
	
	public final static int[] SCREEN_HEIGHTS   = { 
												320		 	,		//	SCREEN_CLASS_0   =	0;
												480			,		//	SCREEN_CLASS_1   =	1;
												480			,		//	SCREEN_CLASS_2   =	2;
												540			,		//	SCREEN_CLASS_3   =	3;
												720	 		,		//	SCREEN_CLASS_4   =	4;
												800	 		,		//	SCREEN_CLASS_5   =	5;
												600	 		,		//	SCREEN_CLASS_6   =	6;
												768	 		,		//	SCREEN_CLASS_7   =	7;
												768	 		,		//	SCREEN_CLASS_8   =	8;
												1080 		,		//	SCREEN_CLASS_9   =	9;
												1200 		,		//	SCREEN_CLASS_10  =	10;
												1600 		,		//	SCREEN_CLASS_11  =	11;
												1440 		 		//	ARRAY_LAST_INDEX =	12;
											}; 
				                                 			 
	public final static int[] DSP_MODES        = { 
												0   		,		//	SCREEN_CLASS_0   =	0;
												1	 		,		//	SCREEN_CLASS_1   =	1;
												2   		,		//	SCREEN_CLASS_2   =	2;
												3   		,		//	SCREEN_CLASS_3   =	3;
												4   		,		//	SCREEN_CLASS_4   =	4;
												5   		,		//	SCREEN_CLASS_5   =	5;
												6   		,		//	SCREEN_CLASS_6   =	6;
												7   		,		//	SCREEN_CLASS_7   =	7;
												8   		,		//	SCREEN_CLASS_8   =	8;
												9   		,		//	SCREEN_CLASS_9   =	9;
												10  		,		//	SCREEN_CLASS_10  =	10;
												11  		,		//	SCREEN_CLASS_11  =	11;
												12 	  		 		//	ARRAY_LAST_INDEX =	12;
	 				}; 
	                                 			 
	/**
	 * A single shared Rect that every measuring call overwrites. Its contents are meaningful only
	 * right after a call, and only when calls come from one thread.
	 */
	public static Rect TEXT_BOUNDS = new Rect(0,0,0,0);
	
	// Scale factors for the densities in DENSITY_BUCKETS
	public final static float[] FONT_SCALES = { 0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f };
	
	/**
	 * FONT_SCALES and DENSITY_BUCKETS are parallel arrays, paired by index. Both must keep the
	 * same length, and the buckets must stay ascending for the interpolation below.
	 */
	public final static int[] DENSITY_BUCKETS = { 120, 160, 240, 320, 480, 640 };
	
	/**
	  * Converts float value to float with one decimal unit e.g. 0.0 (zero)
	  * in exception case 0.0 (zero) would be returned.
	  *
	  * @param value  is type of float
	  */	 
	public static float roundToOneDecimal(float value) {
	    try {
	    	
	    	if (Float.isNaN(value)) {
	    		value = 0.0f;
	    	}
	    	else if (Float.toString(value) != null) {
				// Rounding goes through the float's decimal string, so 0.35f (binary value just
				// below 0.35) rounds half up to 0.4. Infinity gives a string BigDecimal rejects,
				// which ends in the catch and returns 0.
				value =  new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	    	}
	    }
	    catch(Exception e) { Log.e("BFLIB","BF028"+e); value = 0.0f; }
	    
	    return value;
	}
	
   /**
     * Manage to fit Text Size by Screen Width
     * 
     * @param initial		initial text size
     * @param minimal		minimal text size
     * @param width			max width
     * @param text			text to measure
     * @param paint			text paint
     * @return text size, the last tried size if none fits
     */
    private static float fitTextSizeByWidth(float initial, float minimal, float width, String text, Paint paint)
    {
		if(text!=null && paint!=null) {
		float size = minimal;
		// Sizes step down by 0.5 from initial. Initial 20 and minimal 8 give 24 tries, 20.0 down
		// to 8.5, so minimal itself is never tried. When nothing fits, the last tried size (8.5)
		// is returned. If initial is less than 0.5 above minimal there are no tries and minimal is
		// returned.
		for (int i=0; i<(int)((initial - minimal)*2f); i++) {
		    size = initial - 0.5f * i;
		    try {
		        // The paint is left at the last size set here.
		        paint.setTextSize ( size );
				int textWidth = measureTextWidth ( paint, text, TEXT_BOUNDS );
				if ( textWidth <= width ) {
				    return size;
				}
		    } catch (Exception e) { Log.e("BFLIB","BF012"+e); return minimal;}
		}
		return size;
		}
	
	return minimal;
    }
    
    /**
     * Manage to look for a Left position for a text inside a Rectangle window
     * 
     * @param bounds		Rectangle bounds
     * @param textBoundsWidth	Text Bounds Width
     * @return Left float position or 0 if error
     */
    public static float getCenteredLeft(RectF bounds, float textBoundsWidth)
    {
    	float left=0;
    	try
    	{
    		// Text wider than bounds gives a left edge before bounds.left. Null bounds gives 0.
    		left = bounds.left + 0.5f * (bounds.width() - textBoundsWidth);
    	}
    	catch(Exception e) { Log.e("BFLIB","BF023"+e); left=0;}
    	
    	return left;
    }
    
    /**
     * Compute the text position inside a rectangle
     * 
     * @param rect		Rectangle
     * @param width		Text width
     * @param alignment	Alignment
     * @param paint		Font parameters and size
     * @return left position for ALIGN_HORIZONTAL, top position for ALIGN_VERTICAL, 0 otherwise
     */
    private static float getTextOffset(RectF rect, float width, int alignment, Paint paint)
    {
    	if (rect == null) return 0f;
    	else {
    		// For ALIGN_VERTICAL the width argument carries the text height.
    		float top = 0.5f*width;
    		
    		try{
    			if (paint!=null) {
    				// Font spacing minus the glyph extent (descent - ascent) is the extra line
    				// leading. It is subtracted from half the text height.
    				float leading = paint.getFontSpacing() - (paint.descent() - paint.ascent()); 
    				top -= leading; 
    			}
    			switch (alignment) {
    				case ALIGN_HORIZONTAL:
    					return rect.left + 0.5f * (rect.width() - width);
    				case ALIGN_VERTICAL:
    					// This yields a baseline y. Rect top 0, height 100, text height 20 and
    					// leading 2 give 0 + 50 + 10 - 2 = 58.
    					return rect.top + (0.5f * rect.height()) + top; 
    				default:
    					return 0;		
    			}
    		}	
    		catch(Exception e) { Log.e("BFLIB","BF024"+e); return 0;}
    	}
    }
    
    
    /**
     * Match Screen Mode
     * 
     * @param testWidth	Test Width
     * @param testHeight Test Height
     * @param width Width
     * @param height Height
     * @return MODE_FIRST for an exact match, MODE_SECOND for an approximate match, MODE_NONE otherwise
     */
    private static int matchScreenMode(int testWidth, int testHeight, int width, int height) {
    	// Either orientation of the table pair counts as exact. The approximate case needs one
    	// side equal and the other in (0.919*width, 0.98*width]. For width 854 the bounds truncate
    	// to 784 and 836, so a side of 800 matches and 784 does not.
    	if ((testWidth == height && testHeight == width)||(testHeight == height && testWidth == width)) return MODE_FIRST;
    	else if (
    			(testWidth == height && // DIMENSIONS SWAPPED & testHeight>SCREEN_MIN && testHeigth<=SCREEN_MAX
    				testHeight > (int)(0.919f * width) && testHeight <= (int)(0.98f * width)
    			) ||
    			(testHeight == height && // DIMENSIONS NOT SWAPPED & testWidth>SCREEN_MIN && testWidth<=SCREEN_MAX
        				testWidth > (int)(0.919f * width) && testWidth <= (int)(0.98f * width)        			
    			)
    		) return MODE_SECOND;
    	else return MODE_NONE;
    }
	
    /**
     * Measure Text Width
     * 
     * @param paint		Text paint
     * @param text		Text to measure
     * @return String width
     */
    public static int measureTextWidth(Paint paint, String text)
    {
    	int result=0;
    	try {
    		result = measureTextWidth(paint, text, TEXT_BOUNDS);
    	}
    	catch(Exception e) { Log.e("BFLIB","BF014"+e); }
    	return result;
    }
    
    /**
	 * Measure Text Width
	 *
	 * @param paint  text paint
	 * @param text   to measure
	 * @param bounds measured struct
	 * @return String width
	 */
	public static int measureTextWidth(Paint paint, String text, Rect bounds)
    {
    	int result=0;
    	try {
    		// getTextBounds gives the tight ink box of the glyphs, which differs from the advance
    		// width that Paint.measureText reports. Null text or paint is caught and gives 0.
    		paint.getTextBounds ( text, 0, text.length(), bounds );
    		result = bounds.width ();
    	}	
    	catch(Exception e) { Log.e("BFLIB","BF015"+e); }
    	return result;
    }
	
    /**
     * Get Resource Size
     * 
     * @param res	Resource
     * @return Point with Resource width and height
     */
    private static Point getResourceSize(int res, Context context) {
    	Point point=null;
    	   try {
    		   BitmapFactory.Options opt = new BitmapFactory.Options();
    		   // Only outWidth and outHeight are filled; no pixels are decoded. inScaled=false
    		   // keeps the resource's own pixel size instead of scaling it to screen density.
    		   opt.inJustDecodeBounds = true;
    		   opt.inScaled = false;
    		   opt.inDither = false;
			   opt.inPurgeable = true;

			   opt.inInputShareable=true;
			   BitmapFactory.decodeResource(context.getResources(), res, opt);
			   point = new Point(opt.outWidth, opt.outHeight);
    	  } catch (Exception e) { Log.e("BFLIB", "BF052"+e); }
    	    return point;
    }
    
    /**
     * Look for a Left top position for a specified Text
     * 
     * @param initial	Font initial size
     * @param minimum	Font minimum size
     * @param textRect	Text Rect
     * @param text		Text to match
     * @param paint		Text paint
     * @param horizontal Horizontal match value 0<1
     * @param vertical	Vertical match value 0<1
     * @return PointF {x,y} or null
     */
    public static PointF fitTextPosition(float initial, float minimum, RectF textRect, String text, 
    		Paint paint, float horizontal, float vertical)
    {
    	PointF posXY=null;
    	
    	try
    	{
    		// horizontal and vertical scale down the usable area: a 200x50 rect at 0.8 gives
    		// 160x40.
    		float textRectHeight = vertical * (textRect.bottom - textRect.top);
        	float textRectWidth  = horizontal * (textRect.right - textRect.left);
        	// Fit Text Height
        	float textSize = fitTextSizeByHeight(initial, minimum, textRectHeight, text, paint);	
        	// The paint stays at the fitted size, which is the size the returned position is
        	// computed for.
        	paint.setTextSize(textSize);
        	// Fit Text Width
    		float textWidth = measureTextWidth(paint, text);
    		// The width pass starts from the height-fitted size, so the final size satisfies both
    		// limits, down to the same minimum.
    		if(textWidth > textRectWidth)	{
    			paint.setTextSize(fitTextSizeByWidth(textSize, minimum, textRectWidth, text, paint));
    			textWidth = measureTextWidth(paint, text);
    		}
    		// Measure Text Height
    		float textHeight = measureTextHeight(paint, "a");		
    		float left = getTextOffset(textRect, textWidth, ALIGN_HORIZONTAL, null);
    		float top = getTextOffset(textRect, textHeight, ALIGN_VERTICAL, paint);
    		
    		posXY = new PointF(left, top);
    	} catch (Exception e) {Log.e("BFLIB","BF025"+e); posXY =null;}
		return posXY;
    }
    
    
    /**
     * Forced Look for a Left top position for a specified Text
     * 
     * @param initial	Font initial size
     * @param textRect	Text Rect
     * @param text		Text to match
     * @param paint		Text paint
     * @return PointF {x,y} or null
     */
    public static PointF fitTextPosition(float initial, RectF textRect, String text, Paint paint)
    {
    	// Uses a minimum size of 8 and 80% of the rect in each direction.
    	return fitTextPosition(initial, 8f, textRect, text, paint, 0.8f, 0.8f);
    }
    
    /**
     *  Inflate Rectangle
     *  
     *  @param source	Source Rectangle
     *  @param width	Width
     *  @param height	Height
     *  @return resulting Rectangle
     */
    private static RectF inflateRect(RectF source, float width, float height)
    {
    	RectF rect=null;
    	try
    	{
    		rect = new RectF(source); // to be sure
    		// Both factors must exceed 1; if either is 1 or less, the copy is returned unchanged.
    		// Otherwise a 100-wide rect with width 1.2 grows by 10 on each side to 120.
    		if (width<=1 || height<=1) return rect;
    		float w = rect.right - rect.left;
    		float h = rect.bottom - rect.top;
    		float dx = 0.5f * (w*width - w);
    		float dy = 0.5f * (h*height - h);
    		rect.left -= dx;
    		rect.top -= dy;
    		rect.right += dx;
    		rect.bottom += dy;
    	}
    	catch(Exception e) { Log.e("BFLIB","BF027"+e); rect=null;}
    	return rect;
    }
    
    /**
     * Copy Stream to File
     * 
     * @param is String 		Input Stream
     * @param fileTo String		File to Copy to
     * @return File 			File or null on error
     * */  
    public static File copyStreamToFile(InputStream is, String fileTo)
    {        
    	OutputStream os = null;			
    	if ((is!=null) && (fileTo!=null))
    	{    		
    		try {
				os= new FileOutputStream(new File(fileTo));
				byte[] buf = new byte[BUFFER_SIZE];
				int blockLen=-1;
			   
				// Copying stops at end of stream (-1) or at a zero-length read. The input stream
				// is not closed here; the caller keeps ownership of it.
				while ((blockLen=is.read(buf,0,BUFFER_SIZE))>0 && blockLen <= BUFFER_SIZE) {
					os.write(buf,0,blockLen);
				}
				os.close(); os=null;
				// A failure after the file was opened leaves whatever was already written on disk,
				// and null is returned.
				return new File(fileTo);
			} catch (Exception e) {
				Log.e("BFLIB","BF045"+e);
				if (os!=null) try {os.close();} catch (Exception e1) {};
			}
    	}
    	return null;
    }
    
    /**
     * Convert float value to String fraction
     * 
     * @param value 		value to convert
     * @param denominator 	maximal fraction denominator
     * @return String with fraction result
     */
    private static String formatFraction(float value, int denominator) 
    {
        String out ="";
        try{
	        StringBuilder builder = new StringBuilder();
	        if (value < 0) {
	            value = -value;
	        }
	        int wholePart = (int) value;
	        if (wholePart != 0) {
	            builder.append(wholePart);
	            builder.append(" ");
	        }
		
	        float floatFraction = value - wholePart;
	        int num = 1;
	        float floatError = Math.abs(floatFraction);
	        // num holds the best denominator found so far. For 2.3
	        // with denominator 4, the fraction 0.3 is closest to 1/3 (error 0.033), so the result
	        // is "2 1/3". The sign is dropped. A fraction that no candidate approximates better
	        // than 0 is omitted, so 0 gives "".
	        for (int d = 2; d <= denominator; ++d) {
	            float toRound = d * floatFraction;
	            float error = Math.abs(floatFraction - (float) Math.round(toRound) / (float) d);
	            if (error < floatError) {
	                num = d;
	                floatError = error;
	            }
	        }
	        if (num > 1) {
	        	int numerator = Math.round(num * floatFraction);
	        	builder.append(numerator).append('/').append(num);
	        }
	        out = builder.toString();
        }catch (Exception e) { Log.e("BFLIB","BF029"+e); }  
        return out;
    }

    
	/**
	 * Format Date Time milliseconds
	 * 
	 * @param datetime   datetime milliseconds
	 * @return String with date time in format 'dd.MM.yyyy  HH:mm'
	 */
	private static String formatTime(long datetime) 
	{
		return formatTime(datetime,DATE_TIME_FORMAT);
	}	

    
    
    /**
     * Format Date Time milliseconds
     * 
     * @param datetime 	datetime milliseconds
     * @param format 	string format
     * @return formatted date time or empty string on error
     */
    private static String formatTime(long datetime, String format)
    {
    	String out ="";
    	try{
    		
    		Date date = new Date();
    		// The pattern is replaced by format right after construction. Locale.ENGLISH fixes
    		// month and day names, and the default time zone applies. An invalid pattern is caught
    		// and gives "".
    		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
    		date.setTime(datetime);
    		dateFormat.applyPattern(format);
    		out = dateFormat.format(date);
    	}
        catch (Exception e) { Log.e("BFLIB","BF007"+e); } 
    	return out;
    }
    
    public static String getFileName(String fileName) {
    	
    	String out = "";
    	try{
    		
    	int index = fileName.lastIndexOf("/");
    	// A name without "/" yields "", not the name itself. A trailing "/" also yields "".
    	if (index < 0) return out;
    	
    	return fileName.substring(index+1);
    	
    	}
    	catch (Exception e){ Log.e("BFLIB","BF020"+e); return out;}
    	
    }
    
    /**
     * Return next token from a text string within specified delimiter char
     * 
     * @param text			input text string
     * @param delimiter		delimiter char
     * @param tokenIndex	token index to return
     * @return token or empty string
     */
    public static String getToken(String text, String delimiter, int tokenIndex) {
    	String token = "";
    	try{
    		if (text == null) return token;
    		int i=0;
    		int start = 0;
    		int end   = 0;
    		int len = text.length();
    		int delLen = delimiter.length();
    		// tokenIndex is 1-based. For "a,b,c" with ",", index 2 gives "b". An index past the
    		// last token returns the last token ("c" for 5), and 0 or less returns "".
    		while (i < tokenIndex) {
    			end = text.indexOf(delimiter, start);
    			if ((end<0)||(end>len)) {
    				token = text.substring(start, len); if (token==null) token="";
    				break;
    			}
    			else if (i+1 == tokenIndex) {
    				try{ token = text.substring(start, end); } catch (IndexOutOfBoundsException be) { token = (i == 0) ? text : ""; }
    				break;
    			}
    			i++;
    			start = end + delLen;
    		}
    	}
    	catch (Exception e)
    	{
    		Log.e("BFLIB","BF018"+e);
    		token = "";
    	}
    	return token;
    }
    
    /**
	 * Retrieve String preference by name
	 *
	 * @param name preference name
	 * @param def  default value
	 * @param context
	 * @return the preference value if it exists, or def; def on error
	 */
	public static String getStringPreference(String name, String def, Context context)
	{
		String value=def;
		try {
			// A stored value of another type throws ClassCastException, which is caught, so def is
			// returned.
			SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
			value = pr.getString(name, def);
		} catch (Exception e) {
			Log.e("BFLIB","BF008"+e);
		}
		return value;
	}
	
	/**
	 * Get Substring between two string limits
	 * Example: substringBetween("Hello <<World>>!", "<<", ">>")
	 * will return "World"
	 *
	 * @param s     is String to lookin for limits
	 * @param first is Left limit
	 * @param last  is Right limit
	 * @return inner string between 2 string or empty string ""
	 */
	public static String substringBetween(String s, String first, String last) {
		return substringBetween(s, first, last, false);
	}
	
	/**
	 * Get Substring between two string limits
	 * Example: substringBetween("Hello <<World>>!", "<<", ">>", false)
	 * will return "World"
	 *
	 * @param s        is String to lookin for limits
	 * @param first    is first limit string
	 * @param last     is last limit string
	 * @param skiplast if true the result starts with the first limit string
	 * @return inner string between 2 string or empty string ""
	 */
	public static String substringBetween(String s, String first, String last, boolean skiplast) {
		int start = -1;
		int finish = -1;
		String out = "";

		try {
			if (s == null)
				return "";
			// Strings shorter than 2 characters always give "".
			if (s.length() < 2)
				return "";
			start = s.indexOf(first);
			if (start < 0)
				return "";
			
			finish = s.length();
			// An empty last limit runs the result to the end of s, as does a last limit not found
			// after first: ("a<<b", "<<", ">>") gives "b".
			if (last.length() > 0) {
			finish = s.indexOf(last, start + first.length());
			}
			
			if (finish < 0)
				finish = s.length();
			// With skiplast true the result keeps the first limit, e.g. "<<World".
			if (!skiplast)
				start += first.length();
			
			out = s.substring(start, finish);
		}
		catch (Exception e) {
			Log.e("BFLIB", "BF019" + e);
			out = "";
		}
		return out;
		
	}
	
	/**
	 * Set Screen dimensions
	 *
	 * @param screen_wxh eg. index 0 means 480x320
	 */
	public static void setScreenSize(int screen_wxh) {
		try {
			// screen_width takes the shorter side and screen_height the longer one, while
			// screen_dimensions keeps width-first order. Index 0 gives width 320, height 480 and
			// "480x320". An index outside 0..12 throws, is logged and leaves all three fields
			// unchanged.
			BaseFunctionsData.screen_width = SCREEN_HEIGHTS[screen_wxh];
			BaseFunctionsData.screen_height = SCREEN_WIDTHS[screen_wxh];
			BaseFunctionsData.screen_dimensions = SCREEN_WIDTHS[screen_wxh] + "x" + SCREEN_HEIGHTS[screen_wxh];
		} catch (Exception e) {
			Log.e("BFLIB", "BF001" + e);
		}
	}

	/**
	 * Detect current IP address of device.
	 *
	 * @param context
	 */
	private static void detectIpAddress(Context context) {
		try {
			BaseFunctionsData.device_ip = "0.0.0.0";
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			boolean is_emulator = isEmulator();
			if (ipAddress != 0 || is_emulator) {
				String ipAddressString = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
				BaseFunctionsData.device_ip = ipAddressString;
				if (is_emulator) {
					// get the emulator's IP address
					Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
					while (enNetI.hasMoreElements()) {
						NetworkInterface netI = enNetI.nextElement();
						Enumeration<InetAddress> enumInetAddress = netI.getInetAddresses();
						while (enumInetAddress.hasMoreElements()) {
							InetAddress inetAddress = enumInetAddress.nextElement();
							// Every non-loopback address on every interface overwrites the
							// previous one, so the last one enumerated wins. It may be an IPv6
							// string.
							if (!inetAddress.getHostAddress().equals("127.0.0.1")) {
								ipAddressString = inetAddress.getHostAddress();
							}
						}
					}
					BaseFunctionsData.device_ip = ipAddressString;
				}
			}
		} catch (Exception e) {
			Log.e("BFLIB", "BF034" + e);
		}
	}
	
	
	/**
	 * Send Broadcast Message by string
	 * 
	 * @param context  to send
	 * @param message  to send
	 */
	private static void sendBroadcastAction(Context context, String message)
	{
		try{
			Intent i = new Intent();
			i.setAction(message);
			context.sendBroadcast(i);
		} catch (Exception e) { Log.e("BFLIB","BF037"+e); }
	}

	/**
	 * Recycle Bitmap
	 *
	 * @param x is Bitmap to recycle
	 */
	private static void recycleBitmap(Bitmap x) {
		try {
			// A recycled bitmap must not be drawn afterwards; isBitmapValid checks for this.
			if (x != null)
				x.recycle();
		} catch (Exception e) {
			Log.e("BFLIB", "BF010" + e);
		}
	}

	/**
	 * Close stream links
	 *
	 * @param is  is BufferedInputStream to close
	 * @param out is BufferedOutputStream to close
	 */
	private static void closeStreams(BufferedInputStream is, BufferedOutputStream out) {
		try {
			if (is != null)
				is.close();
			if (out != null)
				out.close();
		} catch (Exception e) {
			Log.e("BFLIB", "BF044B" + e);
		}
	}

	/**
	 * Close stream links
	 *
	 * @param is  is FileInputStream to close
	 * @param out is FileOutputStream to close
	 */
	private static void closeStreams(FileInputStream is, FileOutputStream out) {
		try {
			if (is != null)
				is.close();
			if (out != null)
				out.close();
		} catch (Exception e) {
			Log.e("BFLIB", "BF044" + e);
		}
	}
	
	/**
	 * Send message to the handler.
	 *
	 * @param message message to send
	 * @param handler handler
	 */
	public static void sendMessage(String message, Handler handler) {
		sendMessage(message, handler, 0);
	}
	
	/**
	 * Send message to the handler with selected command.
	 *
	 * @param message to store
	 * @param handler_send handler
	 * @param command to the handler
	 */
	public static void sendMessage(String message, Handler handler_send, int command) {
		try {
			if (handler_send!=null ) {
				// The Message comes from the shared pool with what = command and obj = message. A
				// null handler sends nothing.
				Message mess = Message.obtain(handler_send, command, message);
				mess.sendToTarget();
			}
		} catch (Exception e) {
			Log.e("BFLIB", "BF006" + e);
		}
	}
	

	/**
	 * Check if screen is large screen
	 *
	 * @return true if diagonal is at least 6 inches
	 */
	public static boolean isLargeScreen() {
		try {
			// Pixels divided by dpi give inches: 1920x1080 at 320 dpi is 6.0 by 3.375 inches, a
			// diagonal near 6.88. This reads the screen_* values from setDisplayMode or
			// setScreenSize. With display_density 0 the float division yields Infinity or NaN
			// instead of throwing, and either makes the method return true.
			float x = (float) BaseFunctionsData.screen_width / BaseFunctionsData.display_density;
			float y = (float) BaseFunctionsData.screen_height / BaseFunctionsData.display_density;
			float diagonal = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			if (diagonal < 6f)
				return false;
			else return true;
		} catch (Exception e) {
			Log.e("BFLIB", "BF005" + e);
		}
		return false;
	}
	
	
	/**
	 * Set Library Display mode
	 *
	 * @param displayMode 1 - width is the shorter display side,
	 *                    2 - width is the longer display side
	 * @param context
	 * @return true if display width and height are set
	 */
	public static boolean setDisplayMode(Context context, int displayMode) {
		try {
			
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int display_width = display.getWidth();
			int display_height = display.getHeight();
			int n = SCREEN_WIDTHS.length;
			// An exact match stops the search. An approximate match is stored but the loop goes
			// on, so a later approximate entry overwrites an earlier one. If nothing matches,
			// dsp_mode keeps its previous value.
			for (int i = 0; i < n; i++) {
				int result = BaseFunctions.matchScreenMode(display_width, display_height, SCREEN_WIDTHS[i], SCREEN_HEIGHTS[i]);
				if (result == MODE_NONE)
					result = BaseFunctions.matchScreenMode(display_width, display_height, SCREEN_HEIGHTS[i], SCREEN_WIDTHS[i]);
				if (result == MODE_FIRST) {
					BaseFunctionsData.dsp_mode = DSP_MODES[i];
					break; // exact match
				} else if (result == MODE_SECOND) {
					BaseFunctionsData.dsp_mode = DSP_MODES[i];
				}
			}

			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			BaseFunctionsData.display_density = dm.densityDpi;

			int min = (display_width < display_height) ? display_width : display_height;
			int max = (display_width > display_height) ? display_width : display_height;
			BaseFunctionsData.screen_width = min;
			BaseFunctionsData.screen_height = max;
			// Any displayMode other than 1 or 2 leaves display_width and display_height unchanged,
			// so the result then reflects earlier values.
			if (displayMode == 1) {
				BaseFunctionsData.display_width = min;
				BaseFunctionsData.display_height = max;
			}
			if (displayMode == 2) {
				BaseFunctionsData.display_width = max;
				BaseFunctionsData.display_height = min;
			}
			return ((BaseFunctionsData.display_width > 0) && (BaseFunctionsData.display_height > 0));
		} catch (Exception e) {
			Log.e("BFLIB", "BF002" + e);
		}
		return false;
	}
	
	
	/**
	 * Set the display offset.
	 *
	 * @param offset offset
	 */
	public static void setOffset(int offset) {
		BaseFunctionsData.display_offset = offset;
	}

	/**
	 * Set the extra display offset.
	 *
	 * @param offset extra offset
	 */
	public static void setExtraOffset(int offset) {
		BaseFunctionsData.extra_offset = offset;
	}

	/**
	 * Search substring in main string
	 * Example: contains("abc", "a")
	 * will return true
	 *
	 * @param s   is String to lookin for substring
	 * @param sub is substring
	 * @return true if main string contains substring,
	 * otherwise return false
	 */
	public static boolean contains(String s, String sub) {
		return contains(s, sub, true);
	}

	/**
	 * Search substring in main string
	 * Example: contains("abc", "a")
	 * will return true
	 *
	 * @param s         is String to lookin for substring
	 * @param sub       is substring
	 * @param matchCase if true compare string with matching case
	 * @return true if main string contains substring,
	 * otherwise return false
	 */
	public static boolean contains(String s, String sub, boolean matchCase) {
		boolean result = false;
		try {
			int index = -1;
			// Any occurrence counts, and an empty sub is always found. Case folding uses the
			// default locale. A null s or sub is caught and gives false.
			if (matchCase)
				index = s.lastIndexOf(sub);
			else
				index = s.toLowerCase().lastIndexOf(sub.toLowerCase());
			
			if (index >= 0) result = true; else result = false;
		}
		catch (Exception e) {
			Log.e("BFLIB", "BF022" + e);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Retrieve boolean preference by name
	 *
	 * @param name preference name
	 * @param def  default value
	 * @param context
	 * @return the preference value if it exists, or def; def on error
	 */
	private static boolean getBooleanPreference(String name, boolean def, Context context) {
		boolean value = def;
		try {
			SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
			value = pr.getBoolean(name, def);
		} catch (Exception e) {
			Log.e("BFLIB", "BF008A" + e);
		}
		return value;
	}


	/**
	 * Read data from stream to byte array
	 *
	 * @param is is InputStream to read data
	 * @return the byte array
	 */
	private static byte[] readStreamToBytes(InputStream is) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			int blockLen = -1;
			while ((blockLen = is.read(buf, 0, BUFFER_SIZE)) > 0 && blockLen <= BUFFER_SIZE) {
				bout.write(buf, 0, blockLen);
			}
			bout.flush();
			return bout.toByteArray();
		} catch (Exception e) {
			Log.e("BFLIB", "BF046" + e);
		}
		// Returns null on a read failure, and an empty stream gives an empty array. The stream is
		// left open for the caller.
		return null;
	}

	/**
	 * Scale value corresponding to current screen density.
	 *
	 * @param source is the value to scale
	 * @return scaled value
	 */
	public static float scaleForDensity(float source) {

		try {
			source = scaleForDensity(source, BaseFunctionsData.display_density);
		} catch (Exception e) {
			Log.e("BFLIB", "BF049" + e);
		}
		return source;
	}

	/**
	 * Get Text Size by Screen Height
	 *
	 * @param start   initial text size
	 * @param end     minimal text size
	 * @param height  max height
	 * @param text    to measure
	 * @param paintFg text paint
	 * @return text size, the last tried size if none fits
	 */
	private static float fitTextSizeByHeight(float start, float end, float height, String text, Paint paintFg) {
			if (text!=null && paintFg!=null) {
				float size = end;
				// Same stepping as fitTextSizeByWidth: start 20 and end 8 try 20.0 down to 8.5,
				// comparing ink height instead of width.
				for (int i = 0; i < (int) ((start - end) * 2f); i++) {
					size = start - 0.5f * i;
					try {
						paintFg.setTextSize(size);
						int textHeight = measureTextHeight(paintFg, text, TEXT_BOUNDS);
						if (textHeight <= height)
							return size;
					} catch (Exception e) {
						Log.e("BFLIB", "BF013" + e);
						return end;
					}
				}
				return size;
			}
		return end;
	}


	/**
	 * Scale value corresponding to current screen density.
	 *
	 * @param source  is the value to scale
	 * @param density is a screen density for scaling
	 * @return scaled value
	 */
	private static float scaleForDensity(float source, int density) {
		try {
			float addition = 0;
			// Large screens add 0.35 to the factor, e.g. 1.0 becomes 1.35 at 160 dpi.
			if (isLargeScreen()) addition = 0.35f;
			int n = DENSITY_BUCKETS.length;
			// Densities between two buckets interpolate linearly: 200 dpi lies halfway from 160 to
			// 240, giving 1.0 + 0.5 * 40/80 = 1.25. Above 640 the range ends at 740 with an
			// implied next scale of 5.0, so 690 gives 4.5. At 740 or above no branch matches and
			// source comes back unscaled, without the large-screen addition.
			for (int i = 0; i < n; i++) {
				int condition = ((i + 1) >= n) ? DENSITY_BUCKETS[i] + 100 : DENSITY_BUCKETS[(i + 1)];
				// Any density at or below 120, including 0, uses the lowest scale 0.75.
				if (i == 0 && density <= DENSITY_BUCKETS[i]) {
					source = source * (FONT_SCALES[i] + addition);
					break;
				} else if (density == DENSITY_BUCKETS[i]) {
					source = source * (FONT_SCALES[i] + addition);
					break;
				} else if (density > DENSITY_BUCKETS[i] && density < condition) {
					float value = ((i + 1 >= n) ? (FONT_SCALES[i] + 1.0f) : FONT_SCALES[(i + 1)]) - FONT_SCALES[i];
					value = value / (float) (condition - DENSITY_BUCKETS[i]) * ((float) density - DENSITY_BUCKETS[i]);
					source = source * (value + FONT_SCALES[i] + addition);
					break;
				}
			}
		} catch (Exception e) {
			Log.e("BFLIB", "BF050" + e);
		}
		return source;
	}

	/**
	 * Get current display length in dimension
	 *
	 * @param context
	 * @param dimension: 1 - MAX, 2 - MIN
	 * @return display length or 0
	 */
	private static int getDisplayDimension(Context context, int dimension) {
		int result = 0;
		try {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int display_width = display.getWidth();
			int display_height = display.getHeight();
			// 1 gives the longer side, 2 the shorter, and anything else 0.
			if (dimension == 1) result = Math.max(display_width, display_height);
			else if (dimension == 2) result = Math.min(display_width, display_height);
		} catch (Exception e) {
			Log.e("BFLIB", "BF053" + e);
		}
		return result;
	}

	/**
	 * Measure Text Height
	 *
	 * @param paint text paint
	 * @param text  to measure
	 * @return String height
	 */
	public static int measureTextHeight(Paint paint, String text) {
		int result = 0;
		try {
			result = measureTextHeight(paint, text, TEXT_BOUNDS);
		} catch (Exception e) {
			Log.e("BFLIB", "BF016" + e);
		}
		return result;
	}
	
	
	
	
	/**
	 * Measure Text Height
	 * 
	 * @param paint  text paint
	 * @param text   to measure
	 * @param bounds measured struct
	 * @return String height
	 */
	private static int measureTextHeight(Paint paint, String text, Rect bounds) {
		int result = 0;
		try {
			paint.getTextBounds(text, 0, text.length(), bounds);
			result = bounds.height();
		} catch (Exception e) {
			Log.e("BFLIB", "BF017" + e);
		}
		return result;
	}

	/**
	 * Resize Rectangle
	 *
	 * @param source Source Rectangle
	 * @param coef   is the vertical resize coefficient; below 0.99 the width is shrunk to 95%
	 * @return resulting Rectangle
	 */
	public static RectF shrinkRect(RectF source, float coef) {
		RectF rect = null;
		try {
			rect = new RectF(source); // to be sure
			// A coef at or above 0.99 returns an unchanged copy. Below it the width always shrinks
			// to 95% and only the height follows coef. A 200x100 rect with 0.8 becomes 190x80,
			// centered on the same point.
			if (coef >= 0.99f) return rect;
			float w = rect.right - rect.left;
			float h = rect.bottom - rect.top;
			float dx = 0.5f * (w - w * 0.95f);
			float dy = 0.5f * (h - h * coef);
			rect.left += dx;
			rect.top += dy;
			rect.right -= dx;
			rect.bottom -= dy;
		} catch (Exception e) {
			Log.e("BFLIB", "BF026" + e);
			rect = null;
		}
		return rect;
	}

	/**
	 * Current millis time converted to String
	 *
	 * @return String with current millis time
	 */
	private static String currentTimeMillisString() {
		String out = "";
		try {
			out = String.valueOf(System.currentTimeMillis());
		} catch (Exception e) {
			Log.e("BFLIB", "BF031" + e);
			out = "0";
		}
		return out;
	}
	
	
	/**
	 * Get path string without last delimited item
	 * 
	 * @param path   full path string
	 * @return path string
	 */
	public static String getParentPath(String path) {
		
		String out = "";
		try {
			// "/a" gives "" (slash at index 0), "a/b/" gives "a/b", and no slash gives "".
			int index = path.lastIndexOf("/");
			if (index < 0)
				return out;
			out = path.substring(0, index);
		} catch (Exception e) {
			Log.e("BFLIB", "BF021" + e);
			out = "";
		}
		return out;
	}
	
	/**
	 * Load file from assets to ByteBuffer
	 *
	 * @param context      Context
	 * @param relativePath String
	 * @return ByteBuffer with file data
	 */
	private static ByteBuffer loadAssetBuffer(Context context, String relativePath) {
		ByteBuffer buffer = null;
		try {
			// openFd works only for assets stored uncompressed in the package. Compressed ones
			// throw and give null.
			AssetFileDescriptor fd = context.getAssets().openFd(relativePath);
			int declaredLength = (int) fd.getLength();
			buffer = ByteBuffer.allocateDirect(declaredLength);
			FileChannel fc = fd.createInputStream().getChannel();
			long offset = 0;
			// Reads until the declared length is filled or the stream ends. The buffer is then
			// rewound to position 0 so readers start at the first byte.
			do {
				int bytesRead = fc.read(buffer);
				if (bytesRead < 0) break;
				offset += bytesRead;
			} while (offset < declaredLength);
			fc.close();
			// The cast to Buffer below keeps position(int) bound to the Buffer method, which
			// exists on every runtime.
			fd.close();
			((Buffer) buffer).position(0);
		} catch (Exception e) {
			Log.e("BFLIB", "BF047" + e);
			buffer = null;
		}
		return buffer;
	}

	/**
	 * Log display info at level
	 *
	 * @param level to show info
	 */
	public static void logDisplayInfo(int level) {
		try {
			BfLogger.logLevel(level, "****************************************************");
			BfLogger.logLevel(level, "\tDSP_MODE: " + BaseFunctionsData.dsp_mode);
			BfLogger.logLevel(level, "\tscreen_dimensions: " + BaseFunctionsData.screen_dimensions);
			BfLogger.logLevel(level, "\tdisplay_density: " + BaseFunctionsData.display_density);
			
			BfLogger.logLevel(level, "\tdisplay_width: " + BaseFunctionsData.display_width);
			BfLogger.logLevel(level, "\tdisplay_height: " + BaseFunctionsData.display_height);
			
			BfLogger.logLevel(level, "\tscreen_width: " + BaseFunctionsData.screen_width);
			BfLogger.logLevel(level, "\tscreen_height: " + BaseFunctionsData.screen_height);
			BfLogger.logLevel(level, "\tDEVICE_IP: " + BaseFunctionsData.device_ip);
			BfLogger.logLevel(level, "****************************************************");
		} catch (Exception e) {
			Log.e("BFLIB", "BF048" + e);
		}
	}
	
	/**
	 * Check for Bitmap
	 *
	 * @param bit Bitmap to check
	 * @return true if not null and not recycled
	 */
	private static boolean isBitmapValid(Bitmap bit) {
		try {
			if (bit != null && !bit.isRecycled())
				return true;
		} catch (Exception e) {
			Log.e("BFLIB", "BF011" + e);
		}
		return false;
	}
	
	/**
	 * Manage to copy file
	 *
	 * @param fileFrom full file path
	 * @param fileTo   full file path
	 * @return true if copied
	 */
	private static boolean copyFile(String fileFrom, String fileTo) {
		if (!fileExists(fileFrom)) return false;
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			is = new FileInputStream(fileFrom);
			os = new FileOutputStream(fileTo);
			// For a FileInputStream, available() is used as the whole file length and is the
			// target byte count for the loop below.
			long size = is.available(); // in bytes
			byte[] buf = new byte[BUFFER_SIZE];
			int blockLen = -1;
			long len = 0;
			// Integer division runs first. A 40000-byte file gives 40000/16384 = 2, times 2 = 4,
			// so the loop allows up to 5 reads where 3 are needed. An empty file gives 0 and a
			// single read.
			int blockNum = (int) (size / (long) BUFFER_SIZE * 2L);
			int i = 0;
			do {
				blockLen = is.read(buf, 0, BUFFER_SIZE);
				// A block is written only when it is a full BUFFER_SIZE chunk or ends exactly at
				// the size taken from available(). Any other read ends the loop.
				if (blockLen > 0 && blockLen <= BUFFER_SIZE && (blockLen == BUFFER_SIZE || blockLen + len == size)) {
					os.write(buf, 0, blockLen);
					len += blockLen;
				} else break;
				i++;
			} while (i <= blockNum);
			closeStreams(is, os);
			return true;
		} catch (Exception e) {
			Log.e("BFLIB", "BF043" + e);
			closeStreams(is, os);
		}
		return false;
	}

	/**
	 * Save String preference by name
	 *
	 * @param name
	 * @param value
	 * @return true if saved, false otherwise
	 */
	public static boolean putStringPreference(String name, String value, Context context) {
		boolean out = false;
		try {
			SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = pr.edit();
			ed.putString(name, value);
			// commit writes synchronously before returning, unlike apply, so the calling thread
			// waits on disk I/O.
			ed.commit();
			out = true;
		} catch (Exception e) {
			Log.e("BFLIB", "BF009" + e);
		}
		return out;
	}

	/**
	 * Save bool preference by name
	 *
	 * @param name
	 * @param value
	 * @return true if saved, false otherwise
	 */
	private static boolean putBooleanPreference(String name, boolean value, Context context) {
		boolean out = false;
		try {
			SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = pr.edit();
			ed.putBoolean(name, value);
			ed.commit();
			out = true;
		} catch (Exception e) {
			Log.e("BFLIB", "BF009A" + e);
		}
		return out;
	}
	
	private static float getHorizontalTextOffset(RectF rect, float width) 
	{
			// Same result as getCenteredLeft, except that a null rect returns 0 without an
			// exception.
			return getTextOffset(rect, width, ALIGN_HORIZONTAL, null);
	}
	
	/**
	 * Get Current Year
	 * 
	 * @return current year as integer
	 */
	private static int getCurrentYear()
	{
		int year = 0;
		try
		{
			// Uses the default time zone. The year stays 0 on error.
			final Calendar c = Calendar.getInstance();
			year= c.get(Calendar.YEAR);
		}
		catch(Exception e) { Log.e("BFLIB","BF032"+e); }
		return year;	
	}

	/**
	 * Scale value corresponding to current screen density.
	 *
	 * @param source is the value to scale
	 * @return scaled value
	 */
	public static int scaleToInt(int source) {
		// The cast truncates toward zero: 10 at 200 dpi scales to 12.5 and becomes 12.
		return (int) scaleForDensity(source);
	}

	/**
	 * Check if file exists
	 *
	 * @param path is string path
	 * @return true if exists
	 */
	public static boolean fileExists(String path) {
		boolean out = false;
		try {
			File f = new File(path);
			out = f.exists();
		} catch (Exception e) {
			Log.e("BFLIB", "BF038" + e);
			out = false;
		}
		return out;
	}
	
	/**
	 * Get current date
	 * 
	 * @return current date
	 */
	private static String getCurrentDate() {
		String out = "";
		try {
			final Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			out = sdf.format(c.getTime());
		} catch (Exception e) {
			Log.e("BFLIB", "BF033" + e);
			out = "";
		}
		return out;
	}
	
	/**
	 * Make if necessary and return directory with path
	 * 
	 * @param dir is string path
	 * @return true if already exist or have been created
	 */
	public static boolean ensureDirectory(String dir) {
		boolean out = false;
		try {
			File d = new File(dir);
			// Also returns true when dir exists as a regular file. mkdirs creates any missing
			// parents.
			out = d.exists();
			if (!out)
				out = d.mkdirs();
			
		} catch (Exception e) {
			Log.e("BFLIB", "BF039" + e);
			out = false;
		}
		return out;
	}

	/**
	 * Return if current device is emulator
	 *
	 * @return true if emulator
	 */
	private static boolean isEmulator() {
		boolean state = false;
		try {
			// Only when both MANUFACTURER and BOARD equal "unknown" does the device count as an
			// emulator.
			state = android.os.Build.MANUFACTURER.equals("unknown") &&
					android.os.Build.BOARD.equals("unknown");
		} catch (Exception e) {
			Log.e("BFLIB", "BF035" + e);
		}
		return state;
	}

	/**
	 * Delete all files within choosen directory.
	 *
	 * @param dir to clear
	 */
	public static boolean clearDirectory(String dir) {
		boolean out = false;
		try {
			File dirf = new File(dir);
			// Only two levels are cleared: direct files, and each subdirectory after its direct
			// entries. A subdirectory holding non-empty directories is not removed. A missing dir
			// makes listFiles return null, which is caught as false.
			for (File dd : dirf.listFiles()) {
				if (dd != null) {
					File[] files = dd.listFiles();
					if (files == null) {
						dd.delete();
						continue;
					}
					for (File f : files) if (f != null) f.delete();
					if (dd != null) dd.delete();
				}
			}
			out = true;
		} catch (Exception e) {
			Log.e("BFLIB", "BF042" + e);
		}
		return out;
	}
	
	
	/**
	 * Get current date in RFC format
	 * @return current date
	 */
	private static String formatRfcDate() {
			String out = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(RFC_1123_DATE_FORMAT, Locale.ENGLISH);
				out = sdf.format(new Date());
			} catch (Exception e) {
				Log.e("BFLIB", "BF036" + e);
				// The fallback uses Date.toString, which is not in RFC 1123 form.
				out = new Date().toString();
			}
			return out;
	}
	
	/**
	 * Round to the nearest whole number and format as "xxx.00".
	 * Example 72.9342 returns 73.00
	 * 
	 * @param value
	 * @return updated string value
	 */
	private static String formatRounded(String value) {
			// Math.round rounds half up to a whole number before formatting: "72.9342" gives
			// "73.00" and "-2.5" gives "-2.00". A null Locale applies no localization, so the
			// separator is always ".". Unparseable input comes back unchanged.
			try {
				value = String.format((Locale) null, "%.2f", (float) Math.round(Float.parseFloat(value)));
			} catch (Exception e) {
				Log.e("BFLIB", "BF030" + e);
			}
			return value;
	}
	
	private static void initialize() {
	}
	/**
	 * Delete File
	 * @param filePath
	 * @return true if deleted
	 */
	private static boolean deleteFile(String filePath) {
		boolean out = false;
		try {
				// Paths shorter than 2 characters, such as "/", are refused with false.
				if (filePath.length() >= 2) {
					File f = new File(filePath);
					if (f.delete())
						out = true;
				}
			} catch (Exception e) {
				Log.e("BFLIB", "BF040" + e);
			}
			return out;
	}

	/**
	 * Delete directory with files.
	 *
	 * @param path is directory path
	 * @return true if all files have been deleted fine.
	 */
	private static boolean deleteDirectory(String path) {
		boolean out = false;
		try {
			File f = new File(path);
			// Only direct children are deleted. A child directory with entries stays, and then
			// path itself is not removed either.
			for (File fs : f.listFiles()) if (fs != null) fs.delete();
			f.delete();
			out = true;
		} catch (Exception e) {
			Log.e("BFLIB", "BF041" + e);
		}
		return out;
	}

}

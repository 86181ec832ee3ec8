/*
 * Draws a three-part stepper: a minus button on the left quarter, a value box in the middle half
 * and a plus button on the right quarter, inside one rounded frame. setDrawingParameters builds
 * the regions, clip paths, gradients and label sizes once the view has a width, and onDraw paints
 * only from that cached state. Touching minus or plus marks it pressed and sends a message on
 * release, while the value box sends at once on touch down. Each message is a string of tag,
 * button suffix and TYPE_NAME, passed to BaseFunctions.sendMessage with the stored Handler.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.taldeno.basefunctions.BaseView;
import com.taldeno.basefunctions.BaseFunctions;

public class ValButtonView extends BaseView {
	//ARRAY INDEXES FOR BUTTON INDEXES
	public static final int INDEX_MINUS = 0;
	/**
	 * These indexes are shared by labels, regions, textPositions, textSizes and tagSuffixes;
	 * pressed has only two entries, so only minus and plus carry a pressed state.
	 */
	public static final int INDEX_PLUS = 1;
	public static final int INDEX_VALUE = 2;
	//TAG TYPE FOR MESSAGE HANDLER
	public static final String TYPE_NAME = "VAL_BUTTON";
	public static final String DEFAULT_TAG = "";
	/**
	 * Translucent grey used for all three labels while enabled is false.
	 */
	public static final int DISABLED_COLOR = Color.argb(120, 180, 180, 180);
	private Paint outlinePaint = null;
	private Paint gradientPaint = null;
	/**
	 * Paths are 0 minus, 1 plus and 2 the whole frame, not the value box; all stay null until
	 * setDrawingParameters builds them.
	 */
	private Path buttonPaths[] = new Path[3];
	private RectF bounds = new RectF(0, 0, 0, 0);
	/**
	 * Hit and layout rectangles indexed by the INDEX constants; the value box has no path and is
	 * clipped by its rectangle alone.
	 */
	private RectF regions[] = {
		new RectF(0, 0, 0, 0), 
		new RectF(0, 0, 0, 0), 
		new RectF(0, 0, 0, 0)
	};
	/**
	 * Baseline points for each label, replaced whenever updateLabelSizes refits the text.
	 */
	public PointF textPositions[] = {
		new PointF(0, 0), 
		new PointF(0, 0), 
		new PointF(0, 0)	
	};
	/**
	 * The value label is drawn as labels[INDEX_VALUE] followed by valueText, so this entry acts as
	 * a prefix.
	 */
	public String[] labels = {"-", "+", "0"};
	private String tagSuffixes[] = {"MINUS_", "PLUS_", "VALUE_"};
	/**
	 * Assigning this directly does not refit the value text size; that happens only in
	 * updateLabelSizes.
	 */
	public String valueText = "";
	private float[] textSizes = {0,0,0};
	/**
	 * Only minus and plus; the value box never enters the pressed state.
	 */
	public boolean[] pressed = {false, false};
	/**
	 * When false, touch downs are consumed without effect, no message is sent and labels use
	 * DISABLED_COLOR.
	 */
	public boolean enabled = true;
	private float strokeWidth = 0;
	/**
	 * True from a touch down on minus or plus until release or cancel; while set, a further down
	 * is ignored.
	 */
	private boolean pressing = false;
	private boolean hasTouch = false;
	private Handler messageHandler = null;
	private Handler backupHandler = null;
	private float innerWidth = 0;
	private float valueWidth = 0;
	public boolean highlightOnPress = false; //SWITCH FOR HILIGHT ON PRESS
	private String tag = DEFAULT_TAG;
	//EXTERNAL SETTINGS
	public float labelSize = 26;
	public float labelPadding = 10;
	/**
	 * Background shading runs from clear at the top to dark at the bottom; the value gradient runs
	 * the other way.
	 */
	LinearGradient backgroundGradient = null;
	LinearGradient valueGradient = null;
	
	//------------------------------------------------------[       HITTEST BUTTON       ]---
	private int hitTestButton(float x, float y) {
		// Checks minus, then plus, then value and returns the first match, or -1 outside all
		// three. Regions share edges and RectF.contains excludes the right edge, so an x exactly
		// on the minus/value boundary counts as the value box.
		int buttonIndex = -1; //NO BUTTON
		try {			
			if (regions[0].contains(x,y)) {buttonIndex = 0;} //MINUS BUTTON		
			else {
				if (regions[1].contains(x,y)) {buttonIndex = 1;} //PLUS BUTTON		
				else {
					if (regions[2].contains(x,y)) {buttonIndex = 2;} //VALUE BUTTON		
				}
			} //ELSE IF NOT MINUS
		} //TRY
		catch (Exception ex) {Log.e("BFLIB","VBV009A" + ex);}
		return buttonIndex;
	} //HITTEST BUTTON
	//----------------------------------------------------[   SEND BUTTON MESSAGE    ]--------
	private void sendButtonMessage(int buttonIndex) {
		// With tag "VOL_" and index 1 the message is "VOL_PLUS_VAL_BUTTON". An index of -1 or a
		// disabled view sends nothing.
		try {
			//HOW TO HANDLE DISABLED BUTTON
			if (buttonIndex >=0 && enabled) {
				BaseFunctions.sendMessage(tag + tagSuffixes[buttonIndex] + TYPE_NAME, messageHandler, 0);
			}
		}
		catch (Exception ex) {Log.e("BFLIB","VBV011" + ex);}
	} //SEND MESSAGE TO HANDLER
	//----------------------------------------------------[        DRAW BUTTON BACKGROUND       ]-
	private void drawButtonBackground(Canvas canvas, int buttonIndex) {
		// Fills the current clip for minus or plus, green while pressed. With highlightOnPress off
		// an unpressed button gets backgroundColor; with it on it gets no flat fill, only the
		// gradient drawn next.
		try {
			//IF HIGHLIGHT-ON-PRESS IS ON, DRAW GREEN COLOR ONLY WHEN PRESSED
			if (highlightOnPress) {
				if (pressed[buttonIndex]) {canvas.drawColor(Color.GREEN);}
			}  //IF HIGHLIGH ON PRESS
			else {canvas.drawColor(pressed[buttonIndex] ? Color.GREEN : backgroundColor);}
		}
		catch (Exception ex) {Log.e("BFLIB","VBV014" + ex);}
	} //DRAW BUTTON BACKGROUND
	//------------------------------------------------------[        DRAW BUTTONS       ]---
	private void drawButtons(Canvas canvas) {
        // Paints the same layers in the same order as onDraw; the steps are explained there.
        if (canvas != null) {        
    		try {
            //DRAW BOTH BUTTONS... SELECT EACH PATH THEN CLIP TO IT
            Path buttonPath = null;
            //DRAW MINUS BACKGROUND
            buttonPath = buttonPaths[0];
            canvas.save();
            canvas.clipPath(buttonPath);
            drawButtonBackground(canvas, 0);
            gradientPaint.setShader(backgroundGradient);
            canvas.drawPaint(gradientPaint);
            canvas.restore();
            //DRAW PLUS BACKGROUND
            buttonPath = buttonPaths[1];
            canvas.save();
            canvas.clipPath(buttonPath);
            drawButtonBackground(canvas, 1);
            gradientPaint.setShader(backgroundGradient);
            canvas.drawPaint(gradientPaint);
            canvas.restore();
            //DRAW FRAME
            canvas.save();
            buttonPath = buttonPaths[2];
            float shadowSize = strokeWidth * 0.9f;
            outlinePaint.setColor(Color.argb(100, 255, 255, 255));
            buttonPath.offset(0, shadowSize);
            canvas.drawPath(buttonPath, outlinePaint);
            buttonPath.offset(0, -shadowSize);
            outlinePaint.setColor(Color.argb(200, 0, 0, 0));
            canvas.drawPath(buttonPath, outlinePaint);
            canvas.restore();
            //DRAW VALUE-BUTTON BACKGROUND LAST TO CUT INTO OTHER TWO BUTTONS
            canvas.save();
            canvas.clipRect(regions[2]);
            gradientPaint.setShader(valueGradient);
            canvas.drawPaint(gradientPaint);
            canvas.restore();
            //DRAW BUTTON LABELS
			if (canvas != null) {
				try {
					if (labels != null) {
						//SELECT COLOR
						int color = Color.WHITE;
						if (!enabled) {color = DISABLED_COLOR;}
						textPaint.setColor(color);
						//MINUS SIGN
						textPaint.setTextSize(textSizes[INDEX_MINUS]);
						canvas.drawText(labels[INDEX_MINUS], textPositions[INDEX_MINUS].x, textPositions[INDEX_MINUS].y, textPaint);
						//VALUE
						textPaint.setTextSize(textSizes[INDEX_VALUE]);
						canvas.drawText(labels[INDEX_VALUE] + valueText, textPositions[INDEX_VALUE].x, textPositions[INDEX_VALUE].y, textPaint);
						//PLUS SIGN
						textPaint.setTextSize(textSizes[INDEX_PLUS]);
						canvas.drawText(labels[INDEX_PLUS], textPositions[INDEX_PLUS].x, textPositions[INDEX_PLUS].y, textPaint);
					}
				} //TRY
				catch (Exception ex) {Log.e("BFLIB","VBV015" + ex);}
			} //DRAW LABELS
            }
    		catch (Exception ex) {Log.e("BFLIB","VBV013" + ex);}
        } //IF CANVAS
	} //DRAW BUTTONS
	//------------------------------------------------------[        DRAW BUTTON LABELS       ]---
	private void drawLabels(Canvas canvas) {
		// Each setTextSize comes right before its drawText because all three labels share
		// textPaint; colour is white when enabled and DISABLED_COLOR otherwise.
		try {
			if (canvas != null) {
				if (labels != null) {
					//SELECT COLOR
					int color = Color.WHITE;
					if (!enabled) {color = DISABLED_COLOR;}
					textPaint.setColor(color);
					//MINUS SIGN
					textPaint.setTextSize(textSizes[INDEX_MINUS]);
					canvas.drawText(labels[INDEX_MINUS], textPositions[INDEX_MINUS].x, textPositions[INDEX_MINUS].y, textPaint);
					//VALUE
					textPaint.setTextSize(textSizes[INDEX_VALUE]);
					canvas.drawText(labels[INDEX_VALUE] + valueText, textPositions[INDEX_VALUE].x, textPositions[INDEX_VALUE].y, textPaint);
					//PLUS SIGN
					textPaint.setTextSize(textSizes[INDEX_PLUS]);
					canvas.drawText(labels[INDEX_PLUS], textPositions[INDEX_PLUS].x, textPositions[INDEX_PLUS].y, textPaint);
				} //IF LABELS			
			} //IF CANVAS
		} //TRY
		catch (Exception ex) {Log.e("BFLIB","VBV015" + ex);}
	} //DRAW LABELS
	//--------------------------------------------------------[       RESET PRESSED 	]-----
	private void resetPressed() {
		// Clears the press state after release or cancel so the next touch down can start a new
		// press.
		try {
			pressing = false;
			pressed[0] = false;
			pressed[1] = false;
		} 
		catch (Exception ex) {Log.e("BFLIB","VBV001" + ex);}
	} //RESET PRESSED
	//-----------------------------------------------[       CALCULATE WIDTHS					]----
	
	private void updateWidths() {
		// With viewWidth 400 and marginX 10, innerWidth is 380 and valueWidth 285. Skipped while
		// the width is 0, keeping the earlier values.
		try {
        	//CALCULATE INNER WIDTH
        	if (viewWidth != 0) {
        		innerWidth = viewWidth - 2*marginX;
        		valueWidth = innerWidth * 0.75f;
        	}
        }
	    catch (Exception ex) {Log.e("BFLIB", "VBV003" + ex);}
	}
	//--------------------------------------------------------[   UPDATE LABEL SIZES                           ]-----
	private void updateLabelSizes() {
		// Each size is read from textPaint straight after its own fitTextPosition call, before the
		// next call reuses the same paint. The value label is fitted with valueText appended, so
		// longer values get their own size.
		try {
			if (viewWidth != 0) {
				//MINUS BUTTON
			    textPositions[INDEX_MINUS] = BaseFunctions.fitTextPosition(labelSize, labelPadding, regions[INDEX_MINUS], labels[INDEX_MINUS], textPaint, 0.8f, 0.5f);
			    textSizes[INDEX_MINUS] = textPaint.getTextSize();
				//VALUE BUTTON
			    textPositions[INDEX_VALUE] = BaseFunctions.fitTextPosition(labelSize, labelPadding, regions[INDEX_VALUE], labels[INDEX_VALUE]+valueText, textPaint, 0.8f, 0.5f);
			    textSizes[INDEX_VALUE] = textPaint.getTextSize();
				//PLUS BUTTON
			    textPositions[INDEX_PLUS] = BaseFunctions.fitTextPosition(labelSize, labelPadding, regions[INDEX_PLUS], labels[INDEX_PLUS], textPaint, 0.8f, 0.5f);
			    textSizes[INDEX_PLUS] = textPaint.getTextSize();
			} //IF WIDTH IS SET
		}
		catch (Exception ex) {Log.e("BFLIB", "VBV006" + ex);}
	} //SET TEXTSIZE TO FIT
	//---------------------------------------------------------[  INIT   ]---------------------------------------------------------------------
	private void init(Context context, float width, float height, String tagString, Handler messageHandler) {
		// Every constructor ends here: stores the factors, tag and handler, sets a
		// half-transparent grey background, then builds the paints through initView.
		this.context = context;
		widthFactor = width;
		heightFactor = height;
		tag = tagString;
		this.messageHandler = messageHandler;
		backgroundColor = 0x80808080;
		initView();
	}
	//----------------------------------------------------------[   INIT      ]-------
	@Override
	public final void initView() {
		try {
			// Paints are created between the base class's initView and finishInit. The colour set
			// on textPaint here is overwritten on every draw by white or DISABLED_COLOR.
			super.initView();
	    	//INIT INTERNAL VALUES
			labelSize = BaseFunctions.scaleForDensity(20);
			labelPadding = BaseFunctions.scaleForDensity(10);      	
			//TEXTPAINT
			textPaint = new Paint();
			textPaint.setColor(Color.rgb(240, 240, 240));
			textPaint.setAntiAlias(true);
			textPaint.setDither(false);
		    float shadowSize = BaseFunctions.scaleForDensity(1);
			// One scaled unit of black shadow, offset upward, under every label.
			textPaint.setShadowLayer(shadowSize,0,-shadowSize,Color.BLACK);
			//OUTLINE PANT
			outlinePaint = new Paint();
			outlinePaint.setAntiAlias(true);
			outlinePaint.setDither(false);
			outlinePaint.setFilterBitmap(false);
			//OTHER...
			gradientPaint = new Paint();
			gradientPaint.setDither(false);
			gradientPaint.setFilterBitmap(false);
			// SRC_OVER lets the translucent gradients shade the fills already drawn beneath them.
			gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));			
	    	super.finishInit();
		} //TRY
	    catch (Exception ex) {Log.e("BFLIB", "VBV004" + ex);}
	} //INIT        

	//------------------------------------------------[        ENABLE       ]---
	public final void enable() {
		// Redraws so the labels switch back from DISABLED_COLOR to white.
		try {
    		enabled = true;
    		invalidate();
    	} //TRY
    	catch (Exception ex) {Log.e("BFLIB","VBV002" + ex);}
	} //ENABLE
	//----------------------------------------------------[       ON DRAW				]-----------	
	@Override
	protected void onDraw(Canvas canvas) {
        //IF CANVAS EXISTS
        if (canvas != null) {
    		// Layer order matters: each side button is clipped to its rounded path, filled, then
    		// shaded; the frame is stroked over them; the value gradient is then blended over
    		// regions[2], including the frame stroke along its top and bottom; labels go on top.
    		try {
    			//DRAW MINUS BACKGROUND
	            Path buttonPath = null;
	            buttonPath = buttonPaths[0];
	            canvas.save();
	            canvas.clipPath(buttonPath);
	            // Flat fill or highlight first, so the gradient drawn next shades it.
	            drawButtonBackground(canvas, 0);
	            gradientPaint.setShader(backgroundGradient);
	            // drawPaint covers the whole clip, so the rounded path alone gives the button its
	            // shape.
	            canvas.drawPaint(gradientPaint);
	            canvas.restore();
	            //DRAW PLUS BACKGROUND
	            buttonPath = buttonPaths[1];
	            canvas.save();
	            canvas.clipPath(buttonPath);
	            drawButtonBackground(canvas, 1);
	            gradientPaint.setShader(backgroundGradient);
	            canvas.drawPaint(gradientPaint);
	            canvas.restore();
	            //DRAW FRAME
	            canvas.save();
	            buttonPath = buttonPaths[2];
	            // A light copy is drawn shadowSize lower first, then the dark outline at its true
	            // position, leaving a highlight line under the frame.
	            float shadowSize = strokeWidth * 0.9f;
	            outlinePaint.setColor(Color.argb(100, 255, 255, 255));
	            buttonPath.offset(0, shadowSize);
	            canvas.drawPath(buttonPath, outlinePaint);
	            // Shifting back restores the cached path; without it the frame would creep down by
	            // shadowSize on every draw.
	            buttonPath.offset(0, -shadowSize);
	            outlinePaint.setColor(Color.argb(200, 0, 0, 0));
	            canvas.drawPath(buttonPath, outlinePaint);
	            canvas.restore();
	            //DRAW VALUE-BUTTON BACKGROUND LAST TO CUT INTO OTHER TWO BUTTONS
	            canvas.save();
	            canvas.clipRect(regions[2]);
	            gradientPaint.setShader(valueGradient);
	            canvas.drawPaint(gradientPaint);
	            canvas.restore();
	            //DRAW BUTTON LABELS
				if (canvas != null) {
					try {
						if (labels != null) {
							//SELECT COLOR
							int color = Color.WHITE;
							if (!enabled) {color = DISABLED_COLOR;}
							textPaint.setColor(color);
							//MINUS SIGN
							textPaint.setTextSize(textSizes[INDEX_MINUS]);
							canvas.drawText(labels[INDEX_MINUS], textPositions[INDEX_MINUS].x, textPositions[INDEX_MINUS].y, textPaint);
							//VALUE
							textPaint.setTextSize(textSizes[INDEX_VALUE]);
							canvas.drawText(labels[INDEX_VALUE] + valueText, textPositions[INDEX_VALUE].x, textPositions[INDEX_VALUE].y, textPaint);
							//PLUS SIGN
							textPaint.setTextSize(textSizes[INDEX_PLUS]);
							canvas.drawText(labels[INDEX_PLUS], textPositions[INDEX_PLUS].x, textPositions[INDEX_PLUS].y, textPaint);
						}
					} //TRY
					catch (Exception ex) {Log.e("BFLIB","VBV015" + ex);}
				} //DRAW LABELS    	
    		}
    		catch (Exception ex) {
    			try {Log.e("BFLIB","VBV013" + ex);}
    			catch (Exception ex2) {Log.e("BFLIB","VBV012" + ex2);}
    		}
        } //IF CANVAS EXISTS
	} //ON DRAW

	//----------------------------------------------------[      ON TOUCH EVENT                     ]--
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true only for events this view acts on. A touch down outside all three regions
		// returns false, so Android sends the rest of that gesture elsewhere; moves return false
		// and change nothing.
		boolean handled = false;
	    if (event != null) {        
	    	try {
		        int action = event.getAction();    	
		        //IF CANCEL		        
		        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
	    			if (pressing) {resetPressed();}
	    			invalidate();
	    			handled = true;
		        } //IF CANCEL
		        //IF TOUCH UP		        
		        else if (action == MotionEvent.ACTION_UP) {
		        	//IF AN ACTIVE BUTTON IS PRESSED..
		        	if (pressing) {
			    		// Hit-tested at the release point, not where the press began: pressing
			    		// minus and releasing on plus sends the plus message, and releasing
			    		// outside every region sends nothing.
			    		int buttonIndex = hitTestButton(event.getX(), event.getY());
			    		sendButtonMessage(buttonIndex);
		        	}
		        	// Reset even when not pressing, so each gesture starts from a clean state.
		        	resetPressed();
	    			invalidate();
		        	handled = true;
		        } //IF TOUCH UP
		        //IF TOUCH DOWN		        
		        else if (action == MotionEvent.ACTION_DOWN && !pressing) {
		        	// A disabled view consumes the down but sets no press, so the matching up
		        	// sends nothing.
		        	if (!enabled) {
		        		handled = true; //CONSUME ACTION
		        	}
		        	else {
			    		int buttonIndex = hitTestButton(event.getX(), event.getY());		    		
			    		//VALUE BOX SENDS ITS MESSAGE ON TOUCH DOWN
			    		if (buttonIndex == 2) {
			    			// The value box fires at once and never sets pressing, so its up event
			    			// only resets state.
			    			sendButtonMessage(buttonIndex);
			    			handled = true;
			    		} //IF 2
			    		else if (buttonIndex >= 0) {
				        	// Minus or plus: highlight now, message on release.
				        	pressing = true;	        		
				    		pressed[buttonIndex] = true;
				    		invalidate();
				        	handled = true;	
			    		}			        	
		        	}
		        } //IF DOWN
			} //TRY
		    catch (Exception ex) {Log.e("BFLIB", "VBV009" + ex);}
	    } //IF EVENT
		return handled;
	} //ON TOUCH
	
	//------------------------------------------------[     SET BUTTON TEXT BY INDEX       ]----------------------
	public void setButtonText(int resource, int buttonIndex) {
		// Resolves a string resource through the stored context and passes it to the String
		// overload.
		try {setButtonText(context.getString(resource), buttonIndex);}
		catch (Exception ex) {Log.e("BFLIB","VBV007" + ex);}
	}
	//------------------------------------------------[     SET BUTTON TEXT BY INDEX       ]----------------------
	public void setButtonText(String text, int buttonIndex) {
		try {
			// buttonIndex follows the INDEX constants; an index outside 0..2 throws and is only
			// logged. Sizes are refit at once, which does nothing until the view has a width.
			labels[buttonIndex] = text;
			updateLabelSizes();
			invalidate();		
		} //TRY
		catch (Exception ex) {Log.e("BFLIB","VBV008" + ex);}
	} //SET BUTTON TEXT
	//--------------------------------------------[     SET DRAWING PARAMETERS      ]--------------------------------
	@Override
	public void setDrawingParameters(int restoreMode) {
		try {
			// Runs only once viewWidth is non-zero. Each call rebuilds every region, path,
			// gradient and label size from the current view size.
			if (viewWidth != 0) {
				super.setDrawingParameters(restoreMode);
				//OVERWRITABLE SETTINGS
				setCustomParameters();
				//INIT VALUES
				strokeWidth = BaseFunctions.scaleForDensity(2);
				//THINNER STROKE FOR SMALL HEIGHTS
				if (viewHeight < 50) {
					// Both checks run in order, so a height of 20 ends at 1.2 and a height of 40
					// at 1.8.
					strokeWidth = BaseFunctions.scaleForDensity(1.8f);
				}
				if (viewHeight < 30) {
					strokeWidth = BaseFunctions.scaleForDensity(1.2f);
				}
				outlinePaint.setStyle(Paint.Style.STROKE);
				outlinePaint.setStrokeWidth(strokeWidth);
				//WIDTHS
				updateWidths();
				//MINUS RECT
				bounds.left = marginX;
				bounds.top = marginY;
				bounds.right = bounds.left + innerWidth;
				bounds.bottom = viewHeight - marginY;
				regions[0].left = bounds.left;
				regions[0].top = bounds.top;
				regions[0].right = regions[0].left + innerWidth * 0.25f;
				regions[0].bottom = bounds.bottom;
				//VALUE BOX
				regions[2].left = regions[0].right;
				regions[2].top = bounds.top;
				regions[2].right = bounds.left + innerWidth * 0.75f;
				regions[2].bottom = bounds.bottom;
				//PLUS RECT
				regions[1].left = regions[2].right;
				regions[1].top = bounds.top;
				regions[1].right = bounds.right;
				regions[1].bottom = bounds.bottom;
				//PRECALCULATE GRADIENT SHADER
				backgroundGradient = new LinearGradient(0, 0, 0, bounds.bottom, 0x0, 0x90000000, android.graphics.Shader.TileMode.CLAMP);		
				valueGradient = new LinearGradient(0, 0, 0, bounds.bottom, 0x90000000, 0x0, android.graphics.Shader.TileMode.CLAMP);		
				gradientPaint.setShader(backgroundGradient);		
				//PRECALCULATE PATH FOR CLIPPING
				buttonPaths[0] = new Path();
				buttonPaths[2] = new Path();
				buttonPaths[1] = new Path();
				//CREATE PATH (STROKEWIDTH AS RADIUS FOR CORNERS
				buttonPaths[0].addRoundRect(regions[0], strokeWidth, strokeWidth, Path.Direction.CW);
				buttonPaths[1].addRoundRect(regions[1], strokeWidth, strokeWidth, Path.Direction.CW);
				buttonPaths[2].addRoundRect(bounds, strokeWidth, strokeWidth, Path.Direction.CW);
				//UPDATE TEXT
				updateLabelSizes();
			} //IF SIZE IS SET
		} //TRY
		catch (Exception ex) {Log.e("BFLIB","VBV005" + ex);}
	} //INIT DRAWING PARAMETERS
	//--------------------------------------------[     SET TAG STRING     ]------------------------------
	public void setTagString(String tagString) {tag = tagString;}
	//--------------------------------------------[    SET MESSAGE HANDLER      ]------------------------------------------------------
	public void setMessageHandler(Handler handler) {this.messageHandler = handler;}

	//----------------------------------------------------------[   XML CONSTRUCTOR     ]-------------

	public ValButtonView(Context context, AttributeSet attrs)  {
		// Used when inflated from layout XML; it takes the same default factors as the
		// one-argument constructor and starts with no handler, which setMessageHandler can supply.
		super(context, attrs);
		init(context, 0.98f, 0.18f, DEFAULT_TAG, null);
	}

	//------------------------------------------------[        SECONDARY CONSTRUCTOR       ]---------------------------------------------
	private ValButtonView(Context context, float width, float height) {super(context);init(context, width, height, DEFAULT_TAG, null);}
	//------------------------------------------------[        SECONDARY CONSTRUCTOR       ]---------------------------------------------
	private ValButtonView(Context context, float width, float height, Handler messageHandler) {super(context);init(context, width, height, DEFAULT_TAG, messageHandler);}
	//------------------------------------------------[        SECONDARY CONSTRUCTOR       ]---------------------------------------------
	public ValButtonView(Context context, float width, float height, String tagString, Handler messageHandler) {super(context);init(context, width, height, tagString, messageHandler);}
	//------------------------------------------------[        SECONDARY CONSTRUCTOR       ]---------------------------------------------
	private ValButtonView(Context context, String tagString) {super(context);init(context, 0.98f, 0.18f, tagString, null);}
	//------------------------------------------------[        SECONDARY CONSTRUCTOR       ]---------------------------------------------
	private ValButtonView(Context context, String tagString, Handler messageHandler) {super(context);init(context, 0.98f, 0.18f, tagString, messageHandler);}
	//------------------------------------------------[        DEFAULT CONSTRUCTOR         ]---------------------------------------------
	public ValButtonView(Context context)  {super(context);init(context, 0.98f, 0.18f, DEFAULT_TAG, null);}

}

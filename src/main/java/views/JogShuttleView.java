/*
 * Draws a circular jog dial and maps touches back onto it, either as a percentage around the dial
 * or as a button index. Each draw stacks three layers in order: a progress wedge, a cached
 * decorated ring, then an optional five-button navigation overlay. setDrawingParameters turns the
 * view size into the centre, radius, clip circle, wedge bounds, button squares and arrow shapes
 * that onDraw, getPercentAt, getButtonAt and hitTest all read, so it must run with a non-zero
 * width before those give useful results. setSweepAngle and reset change the wedge, and
 * setNavButtons switches the overlay and button hit-testing on or off.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseView;

import common.AppState;
import common.PocketApp;

public class JogShuttleView extends BaseView {
    public final static int MODE_DEFAULT = 0;
    public final static int MODE_FIRST = 1;
    public final static int MODE_SECOND = 2;
    public final static int MODE_THIRD = 3;
    public final static int MODE_FOURTH = 4;
    public final static int MODE_FIFTH = 5;

    /**
     * Overlay states kept in navMode; only NAV_STATE_ON draws the arrows and lets getButtonAt
     * return an index.
     */
    public final static int NAV_STATE_ON = 10;
    public final static int NAV_STATE_OFF = 20;

    public AppState settings;
	
	/**
	 * Square the progress wedge is drawn in, 1.15 times the dial diameter, so the wedge's straight
	 * edges run past the circular clip and the clip alone gives the wedge its rounded outer edge.
	 */
	public RectF arcBounds = new RectF(0,0,0,0);
	public float diameter = 0;
	public float radius = 0;	
	public float centerX = 0;
	public float centerY = 0;

	private Handler handler = null;
	private Bitmap cacheBitmap = null;
	/**
	 * Wedge size in degrees, which is percent times 3.6, so 0 to 100 percent becomes 0 to 360
	 * degrees.
	 */
	private int sweepAngle = 0;
	private Path circlePath = null;
    private Path clipPath = null;
	
	/**
	 * Filled shapes for the up, down, left, right and centre buttons, indexed like buttonRects;
	 * they stay empty until setDrawingParameters adds to them.
	 */
	private Path[] arrowPaths = new Path[5];
	
	/**
	 * Index 0 is up, 1 down, 2 left, 3 right and 4 centre; getButtonAt returns these indices.
	 */
	public RectF[] buttonRects = new RectF[]{new RectF(0,0,0,0),
			                                 new RectF(0,0,0,0),
			                                 new RectF(0,0,0,0),
			                                 new RectF(0,0,0,0),
			                                 new RectF(0,0,0,0)};
	
	private boolean navActive = false;
	public int navMode = NAV_STATE_OFF;
	
	/**
	 * heightFactor comes from the caller, while widthFactor is fixed at 1.
	 */
	public JogShuttleView(Context cont,Handler paramHandler,float heightFactor) {
		super(cont);	
		context = cont;
		handler = paramHandler;
		this.heightFactor = heightFactor;
		widthFactor = 1;	
		// initView runs only after context is assigned, because it reads the application object
		// through context.
		initView();

	}
	
	/**
	 * Paints the dark background inside the clip circle, then the wedge over it. The wedge starts
	 * at 90 degrees, which on an Android canvas is straight down, and sweeps clockwise; a sweep of
	 * 180, for example, fills the left half. onDraw carries the same steps inline.
	 */
	private void drawProgress(Canvas canvas) {
		try {
			canvas.save();
			canvas.clipPath(clipPath);
			mainPaint.setColor(AppState.progressColor);
			mainPaint.setStyle(Paint.Style.FILL);
			canvas.drawColor(Color.rgb(20, 20, 20));
			canvas.drawArc(arcBounds,90, sweepAngle,true, mainPaint);
			canvas.restore();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV006" + ex);
		}
	}
	
	/**
	 * Draws nothing unless navMode is NAV_STATE_ON. The button squares get a faint red tint only
	 * when the settings ask for highlighting, and the arrows and centre disc go on top in
	 * translucent white. onDraw carries the same steps inline.
	 */
	private void drawNavOverlay(Canvas canvas) {
		try {
			if (navMode == NAV_STATE_ON) {
				canvas.clipRect(bounds);
				if (settings.highlightButtons ){
					navPaint.setColor(0x20FF0000);
					canvas.drawRect(buttonRects[2], navPaint);
					canvas.drawRect(buttonRects[0], navPaint);
					canvas.drawRect(buttonRects[3], navPaint);
					canvas.drawRect(buttonRects[1], navPaint);				
					canvas.drawRect(buttonRects[4], navPaint);
				}
				navPaint.setColor(0x88FFFFFF);
				canvas.drawPath(arrowPaths[3], navPaint);
				canvas.drawPath(arrowPaths[2], navPaint);				
				canvas.drawPath(arrowPaths[0], navPaint);				
				canvas.drawPath(arrowPaths[1], navPaint);
				canvas.drawPath(arrowPaths[4], navPaint);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DBV009" + ex);
		}
	}	
	
	/**
	 * Returns the touch position as a percent measured clockwise from the top of the dial, or -1.
	 * The angle from the horizontal through the centre is taken in whole degrees from 0 to 89 and
	 * shifted by quadrant onto a 0 to 360 scale. For a touch 10 pixels right of and 10 above the
	 * centre, atan(1) gives 45, the upper-right rule gives 90 - 45 = 45, and 45 / 3.6 truncates to
	 * 12.
	 */
	public final int getPercentAt(float x, float y){
		int percent = -1;
		try {
			double co = Math.abs(centerX-x);
			// A touch exactly on the vertical or horizontal line through the centre gives a zero
			// distance and returns -1, since none of the strict quadrant tests would match it.
			if(co<=0 || Double.isNaN(co)) return percent;		
			double op = Math.abs(centerY-y);
			if(op<=0 || Double.isNaN(op)) return percent;		
			double angle = Math.atan(op/co);
			if(angle<=0 || Double.isNaN(angle)) return percent;
			percent = (int)Math.toDegrees(angle);
			if(x<centerX && y<centerY) percent = 270 + percent; //3
			if(x<centerX && y>centerY) percent = 270 - percent;	//2			
			if(x>centerX && y>centerY) percent = 90 + percent;	//1				
			if(x>centerX && y<centerY) percent = 90 - percent;	//4	
			// The int cast truncates, so 359 degrees becomes 99 and the result stays within 0 to
			// 99.
			percent = (int)(percent / 3.6f);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV004" + ex);	
			percent = -1;
		}
		return percent;		
	}
	
	/**
	 * Returns -1 when the overlay is off or no square contains the point. Otherwise it returns the
	 * first matching index in the order 0 to 4, so where squares overlap on a small view the lower
	 * index wins.
	 */
	public final int getButtonAt(int x, int y) {
		int index = -1;
		try {
			if(navMode == NAV_STATE_ON) {
				if (buttonRects[0].contains(x,y)) {
					index = 0;
				} else if (buttonRects[1].contains(x,y)) {
					index = 1;
				} else if (buttonRects[2].contains(x,y)) {
					index = 2;
				} else if (buttonRects[3].contains(x,y)) {
					index = 3;
				} else if (buttonRects[4].contains(x,y)) {
					index = 4;
				} 
			}
		} catch	(Exception ex) {
			Log.e("REMOTECONTROL", "DBV003" + ex);			
		}
		return index;
	}
	
	// - Initialise the view
	@Override
	public final void initView() {
		try {
			super.initView();
			this.setDrawingCacheEnabled(false);
			// Create references to the global variables
			settings = ((PocketApp)context.getApplicationContext()).getRemoteController();	
			mainPaint = new Paint();
			mainPaint.setAntiAlias(true);
			mainPaint.setDither(false);
			mainPaint.setFilterBitmap(false);
			navPaint = new Paint();
			navPaint.setDither(false);
			navPaint.setStyle(Paint.Style.FILL);	
			navPaint.setAntiAlias(true);
			circlePath = new Path();
            clipPath = new Path();
			// Paths use even-odd filling and start empty; setDrawingParameters adds their geometry
			// later.
			for(int i=0;i<=4;i++) {
				arrowPaths[i] = new Path();
				arrowPaths[i].setFillType(Path.FillType.EVEN_ODD);
			}
			super.finishInit();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV001" + ex);
		}		
	}
	
	// - Sets the view progress from a percentage string
	public final void setSweepAngle(String value,boolean refreshView) {
		try {
			// For example "50" gives 50 * 3.6 = 180 degrees, half the dial. Text that is not a
			// number throws, is logged, and leaves the previous angle unchanged.
			sweepAngle = (int)(Float.valueOf(value) * 3.6f);	
			if(refreshView)	invalidate();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV007" + ex);
		}
	}
	
	// - Performs a hit test 
	public final boolean hitTest(int x, int y) {
		boolean retVal = false;
		try {
			if(cacheBitmap != null) {
				// Once the cached ring exists, a touch counts only where that bitmap has a
				// non-zero pixel. Points outside the ring's disc and in the transparent band
				// cleared at 0.86 of the radius read as misses. Coordinates outside the bitmap
				// make getPixel throw, which is logged and returns false.
				if(cacheBitmap.getPixel(x ,y) != 0) retVal = true;		
			} else {
				// Before the first draw there is no bitmap, so the test falls back to the wedge
				// square, which reaches beyond the dial.
				retVal = arcBounds.contains(x, y);
			}		
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV003" + ex);
		}
		return retVal;
	}		
	
	// - Clears the progress wedge
	public final void reset() {
		setSweepAngle("0", true);
	}

	// - Refreshes the view
	public final void refresh() {
		try {
			this.invalidate();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV008" + ex);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The decorated ring is rendered once into an offscreen bitmap and reused on every
			// later draw. It uses the geometry from setDrawingParameters and is not rebuilt if
			// that geometry changes.
			if(cacheBitmap == null) {
				// With a zero width or height createBitmap throws; the outer handler logs it,
				// cacheBitmap stays null, and the next draw tries again.
				cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				Paint cacheBitmapPaint = new Paint();
				cacheBitmapPaint.setDither(false);
				cacheBitmapPaint.setFilterBitmap(false);
				cacheBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				cacheBitmapPaint.setStyle(Paint.Style.FILL);			
				BlurMaskFilter smallCornerFilter = new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.NORMAL);
				cacheBitmapPaint.setMaskFilter(smallCornerFilter);
				Canvas cacheCanvas = new Canvas(cacheBitmap);			
				Path circlePath = new Path();
				circlePath.addCircle(centerX, centerY,radius * 0.99f, Path.Direction.CW);
				cacheCanvas.save();
				cacheCanvas.clipPath(circlePath);	
				// Drawn with the paint's default colour through a clip to 0.99 of the radius, so
				// only the part of this slanted line inside the dial shows.
				cacheCanvas.drawLine(centerX-80,0,centerX+80,viewHeight, cacheBitmapPaint);
				cacheBitmapPaint.setMaskFilter(smallCornerFilter);
				
				cacheBitmapPaint.setStyle(Paint.Style.FILL);
				cacheCanvas.restore();
				//black circular edge
				mainPaint.setStyle(Paint.Style.STROKE);
				// The stroke style set here stays on mainPaint; the wedge drawing below resets it
				// to FILL before use.
				mainPaint.setShadowLayer(0,0,0,0xFF000000);
				mainPaint.setStrokeWidth(BaseFunctions.scaleForDensity(6f));
				mainPaint.setColor(0xFF000000);
				cacheCanvas.drawCircle(centerX, centerY, radius * 0.97f, mainPaint);
				//spindle start
				circlePath.reset();				
				circlePath.addCircle(centerX, centerY,radius * 0.95f, Path.Direction.CW);
				cacheBitmapPaint.setShader(new LinearGradient(0,0,50,viewHeight, -8355712,-14671840,Shader.TileMode.CLAMP));
				cacheBitmapPaint.setStyle(Paint.Style.FILL);
				cacheCanvas.drawPath(circlePath, cacheBitmapPaint);
				//spindle edge
				circlePath.reset();
				circlePath.addCircle(centerX, centerY,radius * 0.94f, Path.Direction.CW);
				cacheBitmapPaint.setShader(new LinearGradient(0,0,0,viewHeight, 0x50FFFFFF,0xFF000000,Shader.TileMode.CLAMP));
				// This STROKE style also applies to the 0.99 radius layer below, so that layer is
				// an outline, not a filled disc.
				cacheBitmapPaint.setStyle(Paint.Style.STROKE);
				cacheBitmapPaint.setStrokeWidth(BaseFunctions.scaleForDensity(3f));
				cacheBitmapPaint.setMaskFilter(new BlurMaskFilter(1,BlurMaskFilter.Blur.NORMAL));
				cacheCanvas.drawPath(circlePath, cacheBitmapPaint);
				//spindle top
				circlePath.reset();
				circlePath.addCircle(centerX, centerY,radius * 0.99f, Path.Direction.CW);
				cacheBitmapPaint.setShader(new LinearGradient(0,0,0,viewHeight, 0x50505050,0x50FFFFFF,Shader.TileMode.CLAMP));
				cacheCanvas.drawPath(circlePath, cacheBitmapPaint);
				circlePath.reset();
				circlePath.addCircle(centerX, centerY,radius * 0.86f, Path.Direction.CW);
				Paint bigHoleEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
				// SRC_OUT with a fully transparent colour writes zero alpha wherever the stroke
				// falls. That clears a ring at 0.86 of the radius, through which the wedge drawn
				// beneath the bitmap shows.
				bigHoleEdge.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				bigHoleEdge.setColor(0x00000000);
				bigHoleEdge.setStyle(Paint.Style.STROKE);
				bigHoleEdge.setStrokeWidth(BaseFunctions.scaleForDensity(5f));
				cacheCanvas.drawPath(circlePath, bigHoleEdge);
			}		
			try {
				canvas.save();
				// Wedge first, bitmap second: the bitmap covers the wedge, so the wedge is seen
				// only where the bitmap is transparent.
				canvas.clipPath(clipPath);	
				mainPaint.setColor(AppState.progressColor);
				mainPaint.setStyle(Paint.Style.FILL);
				canvas.drawColor(Color.rgb(20, 20, 20));
				canvas.drawArc(arcBounds,90, sweepAngle,true, mainPaint);
				canvas.restore();
			} catch (Exception ex) {
				Log.e("REMOTECONTROL", "JSV006" + ex);
			}
			canvas.drawBitmap(cacheBitmap, 0, 0, mainPaint);
			try {
				if(navMode == NAV_STATE_ON) {
					// This clip is applied without save and restore, so it stays for the rest of
					// this draw; it covers the whole view.
					canvas.clipRect(bounds);
					if (settings.highlightButtons ){
						navPaint.setColor(0x20FF0000);
						canvas.drawRect(buttonRects[2], navPaint);
						canvas.drawRect(buttonRects[0], navPaint);
						canvas.drawRect(buttonRects[3], navPaint);
						canvas.drawRect(buttonRects[1], navPaint);
						canvas.drawRect(buttonRects[4], navPaint);
					}
					navPaint.setColor(0x88FFFFFF);
					canvas.drawPath(arrowPaths[3], navPaint);
					canvas.drawPath(arrowPaths[2], navPaint);
					canvas.drawPath(arrowPaths[0], navPaint);
					canvas.drawPath(arrowPaths[1], navPaint);
					canvas.drawPath(arrowPaths[4], navPaint);
				}
			} catch (Exception ex) {
				Log.e("REMOTECONTROL", "DBV009" + ex);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV005" + ex);
		}	
	}
	
	@Override
	public void setDrawingParameters(int mode) {
		try {
			// Nothing is computed until the view has a width, so until then all geometry stays at
			// zero. For a 400 by 500 view: diameter 380, radius 190, centre (200, 250), clip
			// radius 174.8, and a wedge square 437 wide from (-18.5, 31.5) to (418.5, 468.5).
			// rectEdge is 52.25, so each button square is 104.5 wide.
			if(viewWidth != 0) {
				diameter = viewWidth * 0.95f;
				radius = diameter / 2;
				centerY = viewHeight / 2;
				centerX = viewWidth / 2;
				circlePath.addCircle(centerX, centerY,radius * 0.99f, Path.Direction.CW);	
				// clipPath bounds the background and wedge at 0.92 of the radius.
				clipPath.addCircle(centerX, centerY,radius * 0.92f, Path.Direction.CW);
                float arcMeasure = diameter * 1.15f;
                arcBounds.left = (viewWidth - arcMeasure) / 2;
                arcBounds.top = centerY - (arcMeasure / 2);
                arcBounds.right = arcBounds.left + arcMeasure;
                arcBounds.bottom = arcBounds.top + arcMeasure;
				float rectEdge = radius * 0.275f;
				bounds.left = 0;
				bounds.top = 0;
				bounds.right = viewWidth;
				bounds.bottom = viewHeight;
				//up arrow
				buttonRects[0].left = centerX - rectEdge;
				buttonRects[0].top = bounds.top;
				buttonRects[0].right = centerX + rectEdge;
				buttonRects[0].bottom = buttonRects[0].top + (rectEdge * 2);
				//center
				buttonRects[4].left = centerX - rectEdge;
				buttonRects[4].top = centerY - rectEdge;
				buttonRects[4].right = centerX + rectEdge;
				buttonRects[4].bottom = centerY + rectEdge;
				//bottom
				buttonRects[1].left = centerX - rectEdge;
				buttonRects[1].top = bounds.bottom - (rectEdge * 2);
				buttonRects[1].right = centerX + rectEdge;
				buttonRects[1].bottom = bounds.bottom;
				//left
				buttonRects[2].left = bounds.left;
				buttonRects[2].top = centerY - rectEdge;
				buttonRects[2].right = bounds.left + (rectEdge * 2);
				buttonRects[2].bottom = centerY + rectEdge;
				//Right
				buttonRects[3].left = bounds.right - (rectEdge * 2);
				buttonRects[3].top = centerY - rectEdge;
				buttonRects[3].right = bounds.right;
				buttonRects[3].bottom = centerY + rectEdge;
				//*Create navigation controls*
				float triWidth = 0;
				float triHeight = 0;
				//right
				triWidth = (buttonRects[3].right - buttonRects[3].left)/3;
				triHeight = (buttonRects[3].bottom - buttonRects[3].top)/3;
				arrowPaths[3].moveTo(buttonRects[3].left + triWidth, buttonRects[3].top + triHeight);
				arrowPaths[3].lineTo(buttonRects[3].left + triWidth + triWidth, buttonRects[3].top + triHeight + (triHeight / 2));
				arrowPaths[3].lineTo(buttonRects[3].left + triWidth, buttonRects[3].top + triHeight + triHeight);
				arrowPaths[3].close();
				//left
				triWidth = (buttonRects[2].right - buttonRects[2].left)/3;
				triHeight = (buttonRects[2].bottom - buttonRects[2].top)/3;
				arrowPaths[2].moveTo(buttonRects[2].right - triWidth, buttonRects[2].top + triHeight);
				arrowPaths[2].lineTo(buttonRects[2].right - triWidth - triWidth, buttonRects[2].top + triHeight + (triHeight / 2));
				arrowPaths[2].lineTo(buttonRects[2].right - triWidth, buttonRects[2].top + triHeight + triHeight);
				arrowPaths[2].close();
				//up
				triWidth = (buttonRects[0].right - buttonRects[0].left)/3;
				triHeight = (buttonRects[0].bottom - buttonRects[0].top)/3;
				arrowPaths[0].moveTo(buttonRects[0].left + triWidth, buttonRects[0].bottom - triHeight);
				arrowPaths[0].lineTo(buttonRects[0].left + (triWidth / 2) + triWidth, buttonRects[0].bottom - triHeight - triHeight);
				arrowPaths[0].lineTo(buttonRects[0].left + triWidth + triWidth, buttonRects[0].bottom - triHeight);
				arrowPaths[0].close();
				//down
				triWidth = (buttonRects[1].right - buttonRects[1].left)/3;
				triHeight = (buttonRects[1].bottom - buttonRects[1].top)/3;
				arrowPaths[1].moveTo(buttonRects[1].left + triWidth, buttonRects[1].top + triHeight);
				arrowPaths[1].lineTo(buttonRects[1].left + (triWidth / 2) + triWidth, buttonRects[1].top + triHeight + triHeight);
				arrowPaths[1].lineTo(buttonRects[1].left + triWidth + triWidth, buttonRects[1].top + triHeight);
				arrowPaths[1].close();
				//centre
				float centerBubbleRadius = (buttonRects[4].right - buttonRects[4].left) / 2;
				float centerBubbleCenterX = buttonRects[4].left + centerBubbleRadius;
				float centerBubbleCenterY = buttonRects[4].top + centerBubbleRadius;
				arrowPaths[4].addCircle(centerBubbleCenterX, centerBubbleCenterY, centerBubbleRadius, Path.Direction.CW);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "JSV002" + ex);
		}		
	}
	
	public void setNavButtons(int buttonsMode) {
		try {
			// The value is stored as given. Any mode other than the two states leaves the overlay
			// off for drawing and hit-testing while navActive keeps its old value. Each known
			// state also logs its own event.
			navMode = buttonsMode;
			switch(buttonsMode) {
				case NAV_STATE_ON:
					navActive = true;
					AppState.log(16, 21, null, 0);
					break;
				case NAV_STATE_OFF:
					navActive = false;
					AppState.log(16, 22, null, 0);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DBV005" + ex);			
		}
	}
	
}

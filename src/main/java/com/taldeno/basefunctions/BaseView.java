package com.taldeno.basefunctions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Base of the custom views. A view sizes itself from widthFactor and heightFactor: a factor up
 * to 1 is a fraction of BaseFunctionsData.display_width, a larger one is pixels. Once the size
 * is known, setDrawingParameters lays out the drawing.
 * The constructors only store the context: subclasses set their fields after super() and then
 * call initView() themselves, which ends with finishInit().
 */
public class BaseView extends View {
	public Context context = null;
	public int viewWidth = 0;
	public int viewHeight = 0;
	public RectF bounds = new RectF(0, 0, 0, 0);
	public Paint textPaint = null;
	public Paint mainPaint = null;
	public Paint navPaint = null;
	public float widthFactor = 0.98f;
	public float heightFactor = 0.18f;
	public float marginX = 0;
	public float marginY = 0;
	/** Fill colour of the view. */
	public int backgroundColor = 0xff808080;

	public BaseView(Context context) {
		super(context);
		this.context = context;
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/** A factor up to 1 is a fraction of the display width, a larger one is pixels. */
	protected static int toPixels(float factor) {
		return (int) (factor > 1 ? factor : factor * BaseFunctionsData.display_width);
	}

	public void initView() {
		try {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.WHITE);
		} catch (Exception ex) {Log.e("BFLIB", "BV001" + ex);}
	}

	/** Ends initView; lays the drawing out at once if the size is already known. */
	public void finishInit() {
		try {
			if (viewWidth != 0) {
				setDrawingParameters(0);
				invalidate();
			}
		} catch (Exception ex) {Log.e("BFLIB", "BV002" + ex);}
	}

	/** Bounds cover the view; the margins keep frames and shadows inside it. */
	public void setDrawingParameters(int mode) {
		try {
			bounds.set(0, 0, viewWidth, viewHeight);
			marginX = BaseFunctions.scaleForDensity(3);
			marginY = BaseFunctions.scaleForDensity(3);
		} catch (Exception ex) {Log.e("BFLIB", "BV003" + ex);}
	}

	/** Hook for subclasses to change settings before their layout. */
	public void setCustomParameters() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(toPixels(widthFactor), toPixels(heightFactor));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		setDrawingParameters(0);
	}
}

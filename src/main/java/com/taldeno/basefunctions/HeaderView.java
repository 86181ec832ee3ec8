package com.taldeno.basefunctions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

/**
 * A rounded bar in backgroundColor with a centred title; the base of the display view.
 * Its height is the height factor times scaleFactor plus scaleOffset pixels. Hook order:
 * initView, setupPaints, then once the size is known setCustomParameters and
 * setCustomDrawingParameters (which calls layoutText); onDraw draws the bar, then drawContent.
 */
public class HeaderView extends BaseView {
	/** Height ratio of a header, passed to ButtonView.computeHeightRatio. */
	public static float relation = 0.1f;

	public boolean borderEnabled = false;
	public float borderWidth = 2;
	public float scaleFactor = 1;
	public float scaleOffset = 0;
	/** Area for the content, centred in bounds. */
	public RectF contentRect = new RectF(0, 0, 0, 0);
	/** A coloured header is drawn with a shade over its colour. */
	public boolean colored = false;
	public String title = "";
	private Paint fillPaint = null;
	private Paint borderPaint = null;
	private RectF frameRect = new RectF(0, 0, 0, 0);
	private PointF titlePosition = new PointF(0, 0);
	private float titleSize = 0;
	private LinearGradient shade = null;

	/** Sets the default height and colour only: the caller sets its fields, then calls initView(). */
	public HeaderView(Context context) {
		super(context);
		heightFactor = relation;
		backgroundColor = 0x88000000;
	}

	public HeaderView(Context context, float width, float height, String title) {
		this(context);
		widthFactor = width;
		heightFactor = height;
		this.title = title;
		initView();
	}

	@Override
	public void initView() {
		try {
			super.initView();
			setupPaints();
			finishInit();
		} catch (Exception ex) {Log.e("BFLIB", "HV001" + ex);}
	}

	public void setupPaints() {
		try {
			textPaint.setColor(0xddffffff);
			textPaint.setShadowLayer(BaseFunctions.scaleForDensity(1), 0, BaseFunctions.scaleForDensity(1), Color.BLACK);
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(Color.argb(200, 0, 0, 0));
		} catch (Exception ex) {Log.e("BFLIB", "HV002" + ex);}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(toPixels(widthFactor), (int) (toPixels(heightFactor) * scaleFactor + scaleOffset));
	}

	@Override
	public void setDrawingParameters(int mode) {
		try {
			if (viewWidth != 0) {
				super.setDrawingParameters(mode);
				setCustomParameters();
				frameRect.set(bounds.left + marginX, bounds.top + marginY, bounds.right - marginX, bounds.bottom - marginY);
				float dx = viewWidth * 0.04f;
				float dy = viewHeight * 0.07f;
				contentRect.set(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy);
				shade = new LinearGradient(0, frameRect.top, 0, frameRect.bottom, 0x30ffffff, 0x60000000, Shader.TileMode.CLAMP);
				setCustomDrawingParameters(mode);
			}
		} catch (Exception ex) {Log.e("BFLIB", "HV003" + ex);}
	}

	/** Called once bounds and contentRect are set. */
	public void setCustomDrawingParameters(int mode) {
		layoutText();
	}

	/** Fits the title into contentRect. */
	public void layoutText() {
		try {
			if (viewWidth != 0) {
				titlePosition = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(26), 8, contentRect, title, textPaint, 0.9f, 0.6f);
				titleSize = textPaint.getTextSize();
			}
		} catch (Exception ex) {Log.e("BFLIB", "HV004" + ex);}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			float radius = BaseFunctions.scaleForDensity(4);
			fillPaint.setShader(null);
			fillPaint.setColor(backgroundColor);
			canvas.drawRoundRect(frameRect, radius, radius, fillPaint);
			if (colored) {
				fillPaint.setShader(shade);
				canvas.drawRoundRect(frameRect, radius, radius, fillPaint);
			}
			if (borderEnabled) {
				borderPaint.setStrokeWidth(borderWidth);
				canvas.drawRoundRect(frameRect, radius, radius, borderPaint);
			}
			drawContent(canvas);
		} catch (Exception ex) {Log.e("BFLIB", "HV005" + ex);}
	}

	/** Draws what lies on the bar: the title. */
	public void drawContent(Canvas canvas) {
		try {
			textPaint.setTextSize(titleSize);
			canvas.drawText(title, titlePosition.x, titlePosition.y, textPaint);
		} catch (Exception ex) {Log.e("BFLIB", "HV006" + ex);}
	}

	/** Sets the bar colour; active redraws at once. */
	public void setBackColor(int color, boolean active) {
		backgroundColor = color;
		if (active) {
			invalidate();
		}
	}
}

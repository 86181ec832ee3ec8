/*
 * Draws a single rounded switch with a lamp at its left and the on or off text beside it, and
 * reports presses to a handler. It never changes status itself: a release inside the frame sends
 * the current status, and the caller decides the new state and applies it through setStatus.
 * setDrawingParameters lays out the lamp and text area from the frame height, and onDraw reads
 * status, pressed and the stored text layout.
 */
package com.taldeno.basefunctions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

/**
 * An on/off switch: status 0 is on (green lamp, on text), 1 is off. A press sends
 * tag + "SET_BUTTON" with what = status; the status itself is set by the caller (setStatus),
 * usually once the device has answered.
 */
public class SetButtonView extends BaseView {
	public static final String TYPE_NAME = "SET_BUTTON";
	/**
	 * Starts at 1, so a new switch shows off.
	 */
	public int status = 1;
	private String[] texts = {"ON", "OFF"};
	private PointF[] textPositions = {new PointF(0, 0), new PointF(0, 0)};
	private float[] textSizes = {0, 0};
	private boolean pressed = false;
	private String tag = "";
	private Handler messageHandler = null;
	private Paint fillPaint = null;
	private Paint framePaint = null;
	private LinearGradient shade = null;
	private RectF frameRect = new RectF(0, 0, 0, 0);
	private RectF textRect = new RectF(0, 0, 0, 0);
	private float lampX = 0;
	private float lampRadius = 0;
	private float radius = 0;

	public SetButtonView(Context context, float width, float height, String tag, Handler messageHandler) {
		super(context);
		widthFactor = width;
		heightFactor = height;
		this.tag = tag;
		this.messageHandler = messageHandler;
		initView();
	}

	@Override
	public void initView() {
		try {
			super.initView();
			textPaint.setShadowLayer(BaseFunctions.scaleForDensity(1), 0, -BaseFunctions.scaleForDensity(1), Color.BLACK);
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			framePaint = new Paint();
			framePaint.setAntiAlias(true);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setColor(Color.argb(200, 0, 0, 0));
			finishInit();
		} catch (Exception ex) {Log.e("BFLIB", "SBV001" + ex);}
	}

	@Override
	public void setDrawingParameters(int mode) {
		try {
			if (viewWidth != 0) {
				super.setDrawingParameters(mode);
				frameRect.set(marginX, marginY, viewWidth - marginX, viewHeight - marginY);
				// The lamp is sized and placed from the frame height. For example, a frame 40 high
				// gives a lamp of radius 6 centred 16 from the left, and the text area starts 22
				// from the left.
				lampRadius = frameRect.height() * 0.15f;
				lampX = frameRect.left + frameRect.height() * 0.4f;
				textRect.set(lampX + lampRadius, frameRect.top, frameRect.right, frameRect.bottom);
				radius = BaseFunctions.scaleForDensity(3);
				framePaint.setStrokeWidth(BaseFunctions.scaleForDensity(1.5f));
				shade = new LinearGradient(0, frameRect.top, 0, frameRect.bottom, 0x0, 0x90000000, Shader.TileMode.CLAMP);
				layoutText();
			}
		} catch (Exception ex) {Log.e("BFLIB", "SBV002" + ex);}
	}

	private void layoutText() {
		try {
			if (viewWidth != 0) {
				// Both texts are fitted in advance, so a status change needs only a redraw, not a
				// new layout.
				for (int i = 0; i < 2; i++) {
					textPositions[i] = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(22), 8, textRect, texts[i], textPaint, 0.8f, 0.5f);
					textSizes[i] = textPaint.getTextSize();
				}
			}
		} catch (Exception ex) {Log.e("BFLIB", "SBV003" + ex);}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			fillPaint.setShader(null);
			// The frame turns green while it is pressed; status only affects the lamp colour and
			// the text.
			fillPaint.setColor(pressed ? Color.GREEN : backgroundColor);
			canvas.drawRoundRect(frameRect, radius, radius, fillPaint);
			fillPaint.setShader(shade);
			canvas.drawRoundRect(frameRect, radius, radius, fillPaint);
			canvas.drawRoundRect(frameRect, radius, radius, framePaint);
			fillPaint.setShader(null);
			fillPaint.setColor(status == 0 ? 0xff32ff32 : 0xff303030);
			canvas.drawCircle(lampX, frameRect.centerY(), lampRadius, fillPaint);
			// Any status other than 0 shows the off text.
			int i = (status == 0) ? 0 : 1;
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textSizes[i]);
			canvas.drawText(texts[i], textPositions[i].x, textPositions[i].y, textPaint);
		} catch (Exception ex) {Log.e("BFLIB", "SBV004" + ex);}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// A DOWN outside the frame leaves pressed false, so the matching UP sends nothing;
				// the event is still consumed.
				pressed = frameRect.contains(event.getX(), event.getY());
				invalidate();
				handled = true;
			} else if (action == MotionEvent.ACTION_UP) {
				if (pressed && frameRect.contains(event.getX(), event.getY())) {
					// The status sent is the state before the press, and the receiver of the
					// message works out what to do.
					BaseFunctions.sendMessage(tag + TYPE_NAME, messageHandler, status);
				}
				pressed = false;
				invalidate();
				handled = true;
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
				pressed = false;
				invalidate();
				handled = true;
			}
		} catch (Exception ex) {Log.e("BFLIB", "SBV005" + ex);}
		return handled;
	}

	/** 0 = on, 1 = off. */
	public void setStatus(int status) {
		this.status = status;
		invalidate();
	}

	/** Texts shown for on and off. */
	public void setButtonText(int onResource, int offResource) {
		try {
			// Both texts are replaced and re-fitted together; a missing resource throws, the
			// exception is logged, and the layout keeps the old fit.
			texts[0] = context.getString(onResource);
			texts[1] = context.getString(offResource);
			layoutText();
			invalidate();
		} catch (Exception ex) {Log.e("BFLIB", "SBV006" + ex);}
	}
}

/*
 * Draws a row of count equal rounded buttons and turns a finger lifted on the slot it pressed into
 * a handler message. The constructor allocates every per-slot array before initView runs, because
 * finishInit may call setDrawingParameters, which fills regions, and layoutText, which fills
 * textPositions and textSizes. onSizeChanged then re-lays out the slots. onDraw and onTouchEvent
 * share pressedIndex: a touch sets it, the next draw shows it in activeColor, and release or
 * cancel clears it.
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
 * A row of 1 to 3 buttons side by side. Releasing a finger on the slot it pressed sends
 * tag + "BUTTON_" + (slot + 1) with what = buttonValues[slot] to the message handler. A
 * disabled slot, or one without text, sends nothing.
 */
public class ButtonView extends BaseView {
	public static final String TYPE_NAME = "BUTTON_";
	private static final int DISABLED_COLOR = Color.argb(120, 180, 180, 180);
	/** Message values of the slots, by default the slot index. */
	public int[] buttonValues;
	public String[] labels;
	private boolean[] enabled;
	private RectF[] regions;
	private PointF[] textPositions;
	private float[] textSizes;
	private int count;
	private boolean active = true;
	private int pressedIndex = -1;
	private int activeColor = Color.GREEN;
	private String tag = "";
	private Handler messageHandler = null;
	private Paint fillPaint = null;
	private Paint framePaint = null;
	private LinearGradient shade = null;
	private float radius = 0;

	/**
	 * The factors follow BaseView.toPixels, so 0.5 is half the display width and 120 is 120
	 * pixels; count is not checked and fixes the size of every per-slot array.
	 */
	public ButtonView(Context context, float width, float height, String tag, Handler messageHandler, int count) {
		super(context);
		widthFactor = width;
		heightFactor = height;
		this.tag = tag;
		this.messageHandler = messageHandler;
		this.count = count;
		buttonValues = new int[count];
		labels = new String[count];
		enabled = new boolean[count];
		regions = new RectF[count];
		textPositions = new PointF[count];
		textSizes = new float[count];
		for (int i = 0; i < count; i++) {
			buttonValues[i] = i;
			labels[i] = "";
			enabled[i] = true;
			regions[i] = new RectF(0, 0, 0, 0);
			textPositions[i] = new PointF(0, 0);
		}
		initView();
	}

	/**
	 * Height/width ratio for a button of the given ratio on a display of the given width: above
	 * the reference width (480 density-scaled pixels) the ratio shrinks so the height stays that
	 * of the reference.
	 */
	public static float computeHeightRatio(int displayWidth, float ratio) {
		// For example, with a reference of 480 pixels, a 960-pixel display turns a ratio of 0.18
		// into 0.09, which keeps the same absolute height; displays up to the reference keep the
		// ratio unchanged.
		float reference = BaseFunctions.scaleForDensity(480);
		return displayWidth > reference ? ratio * reference / displayWidth : ratio;
	}

	@Override
	public void initView() {
		try {
			super.initView();
			// The shadow is offset upward by one density-scaled pixel.
			textPaint.setShadowLayer(BaseFunctions.scaleForDensity(1), 0, -BaseFunctions.scaleForDensity(1), Color.BLACK);
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			framePaint = new Paint();
			framePaint.setAntiAlias(true);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setColor(Color.argb(200, 0, 0, 0));
			finishInit();
		} catch (Exception ex) {Log.e("BFLIB", "BTV001" + ex);}
	}

	@Override
	public void setDrawingParameters(int mode) {
		try {
			if (viewWidth != 0) {
				super.setDrawingParameters(mode);
				// The gap between slots is twice the side margin. For example, with viewWidth 300,
				// marginX 3 and count 3, gap is 6 and slotWidth is (300 - 6 - 12) / 3 = 94, giving
				// slots 3..97, 103..197 and 203..297.
				float gap = 2 * marginX;
				float slotWidth = (viewWidth - 2 * marginX - (count - 1) * gap) / count;
				for (int i = 0; i < count; i++) {
					regions[i].left = marginX + i * (slotWidth + gap);
					regions[i].top = marginY;
					regions[i].right = regions[i].left + slotWidth;
					regions[i].bottom = viewHeight - marginY;
				}
				radius = BaseFunctions.scaleForDensity(3);
				framePaint.setStrokeWidth(BaseFunctions.scaleForDensity(1.5f));
				shade = new LinearGradient(0, marginY, 0, viewHeight - marginY, 0x0, 0x90000000, Shader.TileMode.CLAMP);
				layoutText();
			}
		} catch (Exception ex) {Log.e("BFLIB", "BTV002" + ex);}
	}

	private void layoutText() {
		try {
			if (viewWidth != 0) {
				for (int i = 0; i < count; i++) {
					// The text size is read back from textPaint right after each fit and stored
					// per slot, because one paint serves all slots and onDraw restores each slot's
					// size before drawing it.
					textPositions[i] = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(22), 8, regions[i], labels[i], textPaint, 0.85f, 0.5f);
					textSizes[i] = textPaint.getTextSize();
				}
			}
		} catch (Exception ex) {Log.e("BFLIB", "BTV003" + ex);}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			for (int i = 0; i < count; i++) {
				// A slot with an empty label is not drawn at all, and onTouchEvent also refuses to
				// press it.
				if (labels[i].length() == 0) {
					continue;
				}
				fillPaint.setShader(null);
				fillPaint.setColor(i == pressedIndex ? activeColor : backgroundColor);
				canvas.drawRoundRect(regions[i], radius, radius, fillPaint);
				// The gradient, transparent at the top and dark at the bottom, is laid over the
				// solid fill using the same rectangle.
				fillPaint.setShader(shade);
				canvas.drawRoundRect(regions[i], radius, radius, fillPaint);
				canvas.drawRoundRect(regions[i], radius, radius, framePaint);
				textPaint.setColor(active && enabled[i] ? Color.WHITE : DISABLED_COLOR);
				textPaint.setTextSize(textSizes[i]);
				canvas.drawText(labels[i], textPositions[i].x, textPositions[i].y, textPaint);
			}
		} catch (Exception ex) {Log.e("BFLIB", "BTV004" + ex);}
	}

	private int hitTestButton(float x, float y) {
		for (int i = 0; i < count; i++) {
			// The first slot containing the point wins; a point in a gap or margin gives -1.
			if (regions[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				int index = hitTestButton(event.getX(), event.getY());
				if (index >= 0 && enabled[index] && labels[index].length() > 0) {
					pressedIndex = index;
					invalidate();
				}
				// DOWN is consumed even when no slot is hit, so the view still receives the UP of
				// the gesture and can clear its state.
				handled = true;
			} else if (action == MotionEvent.ACTION_UP) {
				// The message is sent only if the finger is lifted over the slot it pressed. The
				// slot number in the message is 1-based, while what carries buttonValues.
				if (pressedIndex >= 0 && hitTestButton(event.getX(), event.getY()) == pressedIndex) {
					BaseFunctions.sendMessage(tag + TYPE_NAME + (pressedIndex + 1), messageHandler, buttonValues[pressedIndex]);
				}
				pressedIndex = -1;
				invalidate();
				handled = true;
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
				pressedIndex = -1;
				invalidate();
				handled = true;
			}
		} catch (Exception ex) {Log.e("BFLIB", "BTV005" + ex);}
		return handled;
	}

	public void setButtonText(String text) {
		setButtonText(text, 0);
	}

	public void setButtonText(int resource) {
		setButtonText(resource, 0);
	}

	public void setButtonText(int resource, int index) {
		try {setButtonText(context.getString(resource), index);}
		catch (Exception ex) {Log.e("BFLIB", "BTV006" + ex);}
	}

	public void setButtonText(String text, int index) {
		try {
			// An index outside 0..count-1 throws, and the exception is caught and logged; the
			// slot's text is then re-fitted to its region.
			labels[index] = text;
			layoutText();
			invalidate();
		} catch (Exception ex) {Log.e("BFLIB", "BTV007" + ex);}
	}

	/** A disabled slot is drawn grey and sends nothing. */
	public void setButtonEnabled(int index, boolean enable) {
		try {
			enabled[index] = enable;
			invalidate();
		} catch (Exception ex) {Log.e("BFLIB", "BTV008" + ex);}
	}

	/** An inactive button draws its labels grey; it still sends. */
	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

	/** Sets the fill of a pressed slot; active redraws at once. */
	public void setActiveColor(int color, boolean active) {
		activeColor = color;
		// With active false, the colour is only stored and appears at the next redraw.
		if (active) {
			invalidate();
		}
	}
}

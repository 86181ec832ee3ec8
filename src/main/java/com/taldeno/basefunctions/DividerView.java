package com.taldeno.basefunctions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

/**
 * A horizontal line of the given stroke width in backgroundColor, centred in a view of the
 * given width and height.
 */
public class DividerView extends BaseView {
	private Paint linePaint = null;

	public DividerView(Context context, float width, float height, float stroke) {
		super(context);
		widthFactor = width;
		heightFactor = height;
		backgroundColor = 0x80ffffff;
		linePaint = new Paint();
		linePaint.setStrokeWidth(stroke);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			linePaint.setColor(backgroundColor);
			canvas.drawLine(marginX, viewHeight / 2f, viewWidth - marginX, viewHeight / 2f, linePaint);
		} catch (Exception ex) {Log.e("BFLIB", "DV001" + ex);}
	}
}

package com.fenribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewCircleBackground extends ImageView {
	
	private Path clipPath = new Path();
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	{
		// DST_OUT clears the already drawn image wherever the paint covers it: the path is filled
		// outside the circle. The view's own layer keeps the clearing off the window behind it.
		// setWillNotDraw(false) ensures onDraw runs.
		circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		clipPath.setFillType(Path.FillType.INVERSE_WINDING);
		setLayerType(LAYER_TYPE_HARDWARE, null);
		setWillNotDraw(false);
	}

	public ImageViewCircleBackground(Context context) {
		super(context);
	}

	public ImageViewCircleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewCircleBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// These use integer division before the float conversion: a width of 101 gives cx 50.0. On
		// a 100x60 canvas the radius is min(50, 30) = 30.
		float cx = canvas.getWidth() / 2;
		float cy = canvas.getHeight() / 2;
		float radius = Math.min(cx, cy);
		
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CCW);
		
		canvas.drawPath(clipPath, circlePaint);
	}
}

package com.torvivel.id2.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A determinate ProgressBar drawn as a circle: a grey disc that fills clockwise from the top in
 * red as the progress grows towards the maximum.
 */
public class CircularProgressBar extends ProgressBar {
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		// The horizontal style is the determinate one; the default style only spins.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		trackPaint.setColor(Color.LTGRAY);
		progressPaint.setColor(Color.RED);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		canvas.drawOval(bounds, trackPaint);
		canvas.drawArc(bounds, -90, 360f * getProgress() / getMax(), true, progressPaint);
	}
}

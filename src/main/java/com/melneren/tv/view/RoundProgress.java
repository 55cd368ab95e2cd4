/*
 * Draws a dark grey full ring, then a cyan arc for the stored percent starting at the top, with
 * the percent as text in the middle. setProgerss stores the value and asks for a redraw.
 */
package com.melneren.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring with its percent in the middle, shown while the tuner initialises.
 */
public class RoundProgress extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress = 0;

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes a percent from 0 to 100 and redraws the ring.
	 */
	public void setProgerss(int progress) {
		// Stored as given, with no range check. onDraw turns it into the sweep angle.
		mProgress = progress;
		// Schedules onDraw on the UI thread, so the ring changes on the next frame, not during
		// this call.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the shorter side, so a 200x100 view draws in the 100x100 square at its top-left.
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		// Insets the oval by one stroke so the thick line stays inside the square. For size 100
		// the stroke is 10 and the oval spans 10 to 90.
		mOval.set(stroke, stroke, size - stroke, size - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.CYAN);
		// Starts at -90 (twelve o'clock) and sweeps clockwise. 360f makes the product float, so 25
		// gives 90 degrees and 1 gives 3.6 instead of 0.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(size / 4);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits size/12 below the centre, so text of height size/4 looks roughly
		// centred vertically.
		canvas.drawText(mProgress + "%", size / 2, size / 2 + size / 12, mPaint);
	}
}

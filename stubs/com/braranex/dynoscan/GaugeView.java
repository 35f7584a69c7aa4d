package com.braranex.dynoscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the third-party dial widget that gauge.xml holds, which no package registry serves:
 * a small working replacement with only what Gauge calls. It draws a 270 degree scale over the
 * range set by setRange, a needle at the current value and the value as text; the needle moves a
 * part of the way to the target value on each frame.
 */
public class GaugeView extends View {
	private static final float START_ANGLE = 135;
	private static final float SWEEP = 270;

	private float mMin = 0;
	private float mMax = 100;
	private float mValue = 0;
	private float mTarget = 0;
	private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mNeedlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScalePaint.setStyle(Paint.Style.STROKE);
		mScalePaint.setColor(Color.LTGRAY);
		mNeedlePaint.setColor(Color.RED);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public GaugeView(Context context) {
		this(context, null);
	}

	public void setRange(float min, float max) {
		mMin = min;
		mMax = max > min ? max : min + 1;
		invalidate();
	}

	public void setTargetValue(float value) {
		mTarget = Math.max(mMin, Math.min(mMax, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size * 0.42f;
		mScalePaint.setStrokeWidth(size * 0.05f);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, START_ANGLE, SWEEP, false, mScalePaint);

		mValue += (mTarget - mValue) * 0.3f;
		double angle = Math.toRadians(START_ANGLE + SWEEP * (mValue - mMin) / (mMax - mMin));
		mNeedlePaint.setStrokeWidth(size * 0.03f);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.9f,
				cy + (float) Math.sin(angle) * radius * 0.9f, mNeedlePaint);

		mTextPaint.setTextSize(size * 0.14f);
		canvas.drawText(String.format("%.1f", mTarget), cx, cy + radius * 0.7f, mTextPaint);
		if (Math.abs(mTarget - mValue) > (mMax - mMin) / 1000f) {
			postInvalidateDelayed(30);
		}
	}
}

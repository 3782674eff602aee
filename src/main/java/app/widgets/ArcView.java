/*
 * Draws a ring indicator in a custom view: onDraw paints a filled oval, then a full-circle track,
 * then an arc on top, all in one rectangle inset from the view edges. Each setter stores its value
 * in a Paint or angle field and calls invalidate so the next draw uses it. The fill stays
 * transparent until setFillColor is called.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A progress ring: an optional filled disc, a full circle as the track (the shadow) and over it
 * an arc of sweepAngle degrees from startAngle, drawn inside the view's bounds.
 */
public class ArcView extends View {
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float startAngle = 0;
	private float sweepAngle = 0;

	public ArcView(Context context) {
		super(context);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		shadowPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setColor(Color.TRANSPARENT);
	}

	public void setStartAngle(float angle) {
		startAngle = angle;
		invalidate();
	}

	public void setSweepAngle(float angle) {
		sweepAngle = angle;
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(int width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setShadowWidth(int width) {
		shadowPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setShadowColor(int color) {
		shadowPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The wider of the two strokes is kept inside the view.
		float inset = Math.max(strokePaint.getStrokeWidth(), shadowPaint.getStrokeWidth()) / 2f;
		// For a 200×100 view with stroke width 10 and shadow width 6, inset is 5 and the rectangle
		// runs from 5,5 to 195,95, so a view that is not square draws an ellipse.
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(bounds, fillPaint);
		canvas.drawOval(bounds, shadowPaint);
		// With useCenter false only the curve is drawn, not a wedge; angles are in degrees, 0 at
		// three o'clock, increasing clockwise.
		canvas.drawArc(bounds, startAngle, sweepAngle, false, strokePaint);
	}
}

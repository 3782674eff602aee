/*
 * A view whose background is a single GradientDrawable; each setter changes that drawable in
 * place.
 */
package app.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A plain view painted by a GradientDrawable: one colour or a two-stop gradient, optional rounded
 * corners and border.
 */
public class BubbleView extends View {
	private final GradientDrawable shape = new GradientDrawable();

	public BubbleView(Context context) {
		super(context);
		setBackground(shape);
	}

	public void setColor(int color) {
		shape.setColor(color);
	}

	public void setColors(int[] colors) {
		shape.setColors(colors);
	}

	public void setGradientOrientation(GradientDrawable.Orientation orientation) {
		shape.setOrientation(orientation);
	}

	/**
	 * Radii in pixels, clockwise from the top-left corner.
	 */
	public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
		// GradientDrawable takes eight values, an x and a y radius per corner; each corner gets
		// the same value twice, so every corner is a circular arc.
		shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
	}

	public void setBorder(int width, int color) {
		shape.setStroke(width, color);
	}
}

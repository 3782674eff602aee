/*
 * Draws a horizontal progress bar. A grey gradient track fills the view, a lighter fill on top
 * grows from the left to the given percentage, and a centred label shows the number with a percent
 * sign. Widths are set in pixels from the view's width, so they are recomputed whenever the size
 * changes.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;

import app.widgets.BubbleView;

public class PercentBar extends RelativeLayout {
	private final TextView label;
	private final BubbleView fill, track;
	private int percent;

	public PercentBar(Context context) {
		super(context);
		int dp5 = Dimens.dpToPx(context, 5);

		LayoutParams fullScreenParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		track = new BubbleView(context);
		track.setLayoutParams(fullScreenParams);
		track.setColors(new int[]{
				ThemeColors.adjustBrightness(Color.argb(255, 180, 180, 180), 0.1f),
				ThemeColors.adjustBrightness(Color.argb(255, 180, 180, 180), -0.1f)
		});
		track.setCornerRadii(dp5, dp5, dp5, dp5);

		LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fillParams.width = 0;
		fill = new BubbleView(context);
		fill.setLayoutParams(fillParams);
		fill.setColors(new int[]{
				ThemeColors.adjustBrightness(ThemeColors.LIGHT_GREY, 0.1f),
				ThemeColors.adjustBrightness(ThemeColors.WHITE, -0.1f)
		});
		fill.setCornerRadii(dp5, 0, 0, dp5);

		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.addRule(CENTER_HORIZONTAL);
		labelParams.addRule(CENTER_VERTICAL);
		label = new TextView(context);
		label.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
		label.setTextSize(13);
		label.setLayoutParams(labelParams);

		addView(track);
		addView(fill);
		addView(label);
	}

	private void updateFill() {
		// With a width of 300 pixels and 40 percent, the fill becomes 120 pixels wide.
		fill.getLayoutParams().width = (int) (getWidth() * percent / 100f);
		label.setText(percent + "%");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		track.getLayoutParams().width = w;
		track.getLayoutParams().height = h;
		fill.getLayoutParams().height = h;
		fill.getLayoutParams().width = (int) (w * percent / 100f);
	}

	public void setPercent(int value) {
		// Values below 0 or above 100 are clamped and always redrawn. An in-range value equal to
		// the current one returns early without redrawing.
		if(value < 0) value = percent = 0;
		else if(value > 100) value = percent = 100;
		else if(value == percent) return;
		percent = value;
		updateFill();
	}
}

/*
 * Shows a row of equal-width rating segments. Clicking one lights it and every segment to its
 * left, then reports the rate as a fraction of the segment count.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import app.core.Dimens;
import app.core.ThemeColors;

import app.widgets.BubbleView;

public class RateBar extends LinearLayout {
	private final int segmentCount;
	private final int[] activeColors, inactiveColors;
	private final OnClickListener clickListener;
	private RateListener listener;
	private float rate;

	public RateBar(Context context, int rates) {
		super(context);
		rate = 0;
		clickListener = this::onSegmentClick;
		setOrientation(HORIZONTAL);
		segmentCount = rates;
		activeColors = new int[] {
				ThemeColors.getThemeColorLight(),
				ThemeColors.getThemeColorDark()
		};
		inactiveColors = new int[] { Color.argb(255, 120, 120, 120), Color.argb(255, 100, 100, 100) };

		int dp5 = Dimens.dpToPx(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(Dimens.dpToPx(context, 1), dp5, 0, dp5);
		params.weight = 1;
		params.height = Dimens.dpToPx(context, 35);

		for(int i = 0; i < rates; i++) {
			BubbleView rateView = new BubbleView(context);
			rateView.setLayoutParams(params);
			rateView.setColors(inactiveColors);
			rateView.setOnClickListener(clickListener);
			// The tag holds the segment index that onSegmentClick reads back.
			rateView.setTag(i);
			// Only the first and last segments get rounded outer corners.
			if(i == 0) {
				rateView.setCornerRadii(dp5, 0, 0, dp5);
			} else if(i == (rates - 1)) {
				rateView.setCornerRadii(0, dp5, dp5, 0);
			}
			addView(rateView);
		}
	}

	private void onSegmentClick(View view) {
		int index = (int) view.getTag();
		selectSegment(index);
	}

	private void selectSegment(int segment) {
		for(int i = 0; i < getChildCount(); ++i) {
			BubbleView v = (BubbleView) getChildAt(i);
			v.setColors(i <= segment ? activeColors : inactiveColors);
		}
		// With 5 segments, clicking index 2 lights three segments and gives a rate of 3/5 = 0.6.
		rate = (segment + 1) / (segmentCount * 1.0f);
		if(listener != null) {
			listener.onRateChanged(rate);
		}
	}

	public void setOnValueChangedListener(RateListener listener) {
		this.listener = listener;
	}

	public void setRate(float value) {
		rate = value;
		// Turns a fraction back into an index: 0.5 with 5 segments gives (int)2.5 - 1 = 1, which
		// lights two segments and recomputes the rate to 0.4. A value of 0 gives -1, which lights
		// none.
		int segment = (int) (value * segmentCount) - 1;
		if(segment >= segmentCount) segment = segmentCount - 1;
		selectSegment(segment);
	}

	public interface RateListener {
		void onRateChanged(float rate);
	}
}

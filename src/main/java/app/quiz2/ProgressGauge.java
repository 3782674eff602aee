/*
 * Draws a horizontal gauge whose value is held between 0 and 100. It stacks a bordered frame, a
 * gradient bar and the number centered on top. The bar's width and end color follow the value.
 * setValue and add both go through refresh, which clamps the value, recolors and resizes the bar,
 * updates the text and calls the empty listener when the value is 0.
 */
package app.quiz2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;

import app.widgets.BubbleView;

class ProgressGauge extends RelativeLayout {
    private final TextView valueText;
    /**
     * Gradient strip laid over the border frame; its width is the share of the gauge's width given
     * by progress.
     */
    private final BubbleView bar;

    /**
     * Starts full; refresh keeps it within 0 to 100.
     */
    private int progress = 100;
    private OnEmptyListener emptyListener;

    public ProgressGauge(Context context) {
        super(context);
        int borderWidth = Dimens.dpToPx(context, 1),
                borderRadius = Dimens.dpToPx(context, 5);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = Dimens.dpToPx(context, 37);

        BubbleView border = new BubbleView(context);
        border.setBorder(borderWidth, ThemeColors.getFontColor());
        border.setLayoutParams(lp);
        border.setCornerRadii(borderRadius, borderRadius, borderRadius, borderRadius);

        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same fixed 37 dp height as the border, so the bar fills the frame vertically.
        lp.height = Dimens.dpToPx(context, 37);
        lp.addRule(ALIGN_PARENT_LEFT);

        bar = new BubbleView(context);
        bar.setGradientOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // The gradient runs from the color for 0 at the left to the color for the current value,
        // so a full gauge shades from red toward green.
        bar.setColors(new int[]{colorFor(0), colorFor(progress)});
        bar.setBorder(borderWidth, ThemeColors.TRANSPARENT);
        bar.setLayoutParams(lp);
        bar.setCornerRadii(borderRadius, 0, 0, borderRadius);

        LayoutParams lpValue = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpValue.addRule(CENTER_HORIZONTAL);
        lpValue.addRule(CENTER_VERTICAL);

        valueText = new TextView(context);
        valueText.setTextSize(23);
        valueText.setText(String.valueOf(progress));
        valueText.setTextColor(ThemeColors.getFontColor());
        valueText.setLayoutParams(lpValue);

        addView(border);
        addView(bar);
        addView(valueText);
    }

    /**
     * Maps the value onto a red-to-green ramp: red falls and green rises by 2 per point. For 0 it
     * gives (230, 30, 5), for 50 (130, 130, 5) and for 100 (30, 230, 5). Nothing is clamped here,
     * so callers pass values already within 0 to 100.
     */
    private int colorFor(int value) {
        int red = 30 + 2 * (100 - value),
                green = 30 + 2 * value;

        return Color.argb(255, red, green, 5);
    }

    private void refresh() {
        // Clamps overshoot from add: at 99, add(2) gives 101, which becomes 100; at 5, add(-8)
        // gives -3, which becomes 0.
        if (progress > 100)
            progress = 100;
        else if (progress < 0)
            progress = 0;

        bar.setColors(new int[]{colorFor(0), colorFor(progress)});
        // Width is the measured width times the fraction, e.g. 300 px at 50 gives 150 px.
        bar.getLayoutParams().width = (int) (getMeasuredWidth() * (progress / 100.0f));

        valueText.setText(String.valueOf(progress));

        // Fires on every refresh that ends at 0, not only the first, so the listener must tolerate
        // repeated calls.
        if (progress == 0 && emptyListener != null)
            emptyListener.onEmpty();
    }

    public interface OnEmptyListener {
        void onEmpty();
    }

    public void add(int number) {
        setValue(progress + number);
    }

    public void setValue(int value) {
        progress = value;
        refresh();
    }

    public void setEmptyListener(OnEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int margin = 4;
        // For w = 300 and progress 100 this gives 300 - 4 = 296 px.
        bar.getLayoutParams().width = (int) (w * progress / 100f) - margin;
    }

}

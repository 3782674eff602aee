/*
 * Draws one labelled row of a verb card: a smaller, faded label beside a larger value. The value
 * text view uses IrregularVerbView's shared touch listener, so tapping or holding a form speaks or
 * copies it just like the base form.
 */
package lorvilin;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

public class VerbFormRow extends LinearLayout {
    private final TextView label;
    private final TextView value;
    /**
     * The first row builds these three parameter objects and every later row shares them, so their
     * pixel margins come from the first row's context.
     */
    private static LayoutParams rowParams;
    private static LayoutParams labelParams;
    private static LayoutParams valueParams;

    public VerbFormRow(Context context) {
        this(context, ThemeColors.getFontColor());
    }

    /**
     * Returns the row so that calls can be chained.
     */
    public VerbFormRow setValues(String l, String v) {
        label.setText(l);
        value.setText(v);
        return this;
    }

    public VerbFormRow(Context context, int fontColor) {
        super(context);

        // With a weight sum of 3.3, the label takes 1.3 and the value takes 2 of the row's width.
        setWeightSum(3.3f);
        setOrientation(HORIZONTAL);

        int padding = Dimens.dpToPx(context, 5f);

        if (rowParams == null) {
            rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowParams.gravity = Gravity.LEFT;
            rowParams.setMargins(padding * 3, padding, 0, 0);
        }
        setLayoutParams(rowParams);

        if (labelParams == null) {
            labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            // A zero width makes the weight alone decide the width of each text view.
            labelParams.width = 0;
            labelParams.setMargins(0, 0, 0, 0);
            labelParams.weight = 1.3f;
        }

        if (valueParams == null) {
            valueParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            valueParams.gravity = Gravity.CENTER_VERTICAL;
            valueParams.width = 0;
            valueParams.setMargins(padding, 0, 0, 0);
            valueParams.weight = 2;
        }

        label = new TextView(context);
        // Text sizes follow the font preference read at construction: the label is 5 below it and
        // the value is 1 above it.
        label.setTextSize(Prefs.getFontSize() - 5);
        label.setTextColor(fontColor);
        label.setAlpha(0.7f);
        label.setLayoutParams(labelParams);
        addView(label);

        value = new TextView(context);
        value.setLayoutParams(valueParams);
        value.setTextSize(Prefs.getFontSize() + 1);
        value.setTextColor(fontColor);
        value.setClickable(true);
        value.setOnTouchListener(IrregularVerbView.touchListener);
        addView(value);
    }
}

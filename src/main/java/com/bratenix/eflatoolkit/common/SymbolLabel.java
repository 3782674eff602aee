/*
 * A horizontal row that centres a fixed-size glyph and a text vertically; each setter only passes
 * its value to the matching child.
 */
package com.bratenix.eflatoolkit.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

/**
 * A glyph from the symbol font followed by a short text, in one row.
 */
public class SymbolLabel extends LinearLayout {
    private final IconTextView symbolView;
    private final TextView textView;

    public SymbolLabel(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        symbolView = new IconTextView(context);
        // The glyph size is 30 dp, converted to pixels.
        symbolView.setSize(Dimens.dpToPx(context, 30));

        textView = new TextView(context);
        textView.setTextColor(ThemeColors.getFontColor());
        // A fixed 20 sp in the theme's font colour, not the user's font-size preference.
        textView.setTextSize(20);

        addView(symbolView);
        addView(textView);
    }

    public void setSymbol(Icon symbol) {
        symbolView.setSymbol(symbol);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

/*
 * Draws a clickable vertical tile with an icon glyph, rendered in the icon typeface, above a
 * caption of up to two lines. A touch listener recolours the tile while pressed and restores it on
 * release or cancel, while clicks are left to the normal click listener. setEnabled and
 * setForeground recolour both text views. setForeground also changes the colour that a release
 * restores.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

/**
 * A tile-style item for the overflow strip: icon above a small caption.
 */
public class SymbolButton extends LinearLayout implements SymbolView {
  private final int backgroundColor = ThemeColors.TRANSPARENT;
  /**
   * Not final because setForeground replaces it; the touch and enable handlers restore whatever
   * value it holds.
   */
  private int foregroundColor = ThemeColors.withAlpha(180,
      ThemeColors.getFontColor());
  private final int disabledColor = ThemeColors.withAlpha(80,
      ThemeColors.getFontColor());
  private final int pressedBackground = ThemeColors
      .withAlpha(120, ThemeColors.getThemeColor());
  private final int pressedForeground = ThemeColors.getBackColor();

  private final TextView symbolView;
  private final TextView textView;
  private Icon symbol;

  public SymbolButton(Context context) {
    super(context);
    setClickable(true);
    setBackgroundColor(backgroundColor);
    setOrientation(LinearLayout.VERTICAL);
    // Example: at a density of 3 the 42dp icon box is 126px, giving a 72px glyph and a 33.6px
    // caption.
    int iconSize = Dimens.dpToPx(context, 42);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_HORIZONTAL;

    symbolView = new TextView(context);
    symbolView.setGravity(Gravity.CENTER);
    symbolView.setLayoutParams(params);
    symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 1.75f);
    symbolView.setWidth(iconSize);
    symbolView.setHeight(iconSize);
    symbolView.setTypeface(IconTextView.loadTypeface(context));
    symbolView.setTextColor(foregroundColor);
    addView(symbolView);

    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    textParams.gravity = Gravity.CENTER_HORIZONTAL;

    textView = new TextView(context);
    textView.setGravity(Gravity.CENTER);
    textView.setLayoutParams(textParams);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 3.75f);
    textView.setMaxLines(2);
    textView.setTextColor(foregroundColor);
    addView(textView);
    setOnTouchListener((v, e) -> onTouch(v, e));
  }

  /**
   * Returning false leaves the event unconsumed, so the tile's click listener still fires after
   * the colour change.
   */
  private boolean onTouch(View v, MotionEvent e) {
    if (e.getAction() == MotionEvent.ACTION_DOWN) {
      setBackgroundColor(pressedBackground);
      symbolView.setTextColor(pressedForeground);
      textView.setTextColor(pressedForeground);
    } else if (e.getAction() == MotionEvent.ACTION_UP
        || e.getAction() == MotionEvent.ACTION_CANCEL) {
      setBackgroundColor(backgroundColor);
      symbolView.setTextColor(foregroundColor);
      textView.setTextColor(foregroundColor);
    }
    return false;
  }

  @Override
  public int getDefaultForeground() {
    return ThemeColors.withAlpha(180, ThemeColors.getFontColor());
  }

  @Override
  public Icon getSymbol() {
    return symbol;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Disabled text uses the 80-alpha font colour; re-enabling restores the current
    // foregroundColor.
    if (enabled) {
      symbolView.setTextColor(foregroundColor);
      textView.setTextColor(foregroundColor);
    } else {
      symbolView.setTextColor(disabledColor);
      textView.setTextColor(disabledColor);
    }
  }

  @Override
  public void setForeground(int color) {
    foregroundColor = color;
    symbolView.setTextColor(color);
    textView.setTextColor(foregroundColor);
  }

  @Override
  public void setSymbol(Icon symbol) {
    // Keeps the Icon for getSymbol and displays its glyph; a null symbol fails on the field
    // access.
    this.symbol = symbol;
    symbolView.setText(symbol.glyph);
  }

  @Override
  public void setText(String label) {
    textView.setText(label);
  }
}

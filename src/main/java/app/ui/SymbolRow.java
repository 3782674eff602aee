/*
 * Draws a clickable horizontal list row: an icon glyph in the icon typeface followed by a label,
 * both vertically centred. Touch handling recolours the row while pressed and restores background
 * and text on release or cancel without consuming the event, so the click listener set by
 * SymbolPanel still runs. setEnabled and setForeground recolour both text views. setForeground
 * also replaces the colour restored after a press.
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
 * A list-row item for the scrollable strip: icon and label in a horizontal row.
 */
public class SymbolRow extends LinearLayout implements SymbolView {
  private final int backgroundColor = ThemeColors.TRANSPARENT;
  /**
   * Not final because setForeground replaces it; press release and setEnabled(true) restore
   * whatever it holds.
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

  public SymbolRow(Context context) {
    super(context);
    setClickable(true);
    setBackgroundColor(backgroundColor);
    setOrientation(LinearLayout.HORIZONTAL);
    int iconSize = Dimens.dpToPx(context, 42);
    // Example: at density 3, gap is 15px, so the icon gets 60px margins left and right and 15px
    // above and below.
    int gap = Dimens.dpToPx(context, 5);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_VERTICAL;
    params.setMargins(gap * 4, gap, gap * 4, gap);
    symbolView = new TextView(context);
    symbolView.setGravity(Gravity.CENTER);
    // Drops the font's extra top and bottom padding, so the glyph's height follows its text size.
    symbolView.setIncludeFontPadding(false);
    symbolView.setLayoutParams(params);
    symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 1.5f);
    symbolView.setTypeface(IconTextView.loadTypeface(context));
    symbolView.setTextColor(foregroundColor);

    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    textParams.gravity = Gravity.CENTER_VERTICAL;

    textView = new TextView(context);
    textView.setLayoutParams(textParams);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2.0f);
    textView.setTextColor(foregroundColor);

    addView(symbolView);
    addView(textView);
    setOnTouchListener((v, e) -> onTouch(v, e));
  }

  /**
   * Returns false so the press colours do not stop the click listener from firing.
   */
  private boolean onTouch(View v, MotionEvent e) {
    updateTouchState(e);
    return false;
  }

  /**
   * ACTION_DOWN switches to the pressed colours, and ACTION_UP or ACTION_CANCEL restores them.
   * Moves leave the colours unchanged.
   */
  private void updateTouchState(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      setBackgroundColor(pressedBackground);
      symbolView.setTextColor(pressedForeground);
      textView.setTextColor(pressedForeground);
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      symbolView.setTextColor(foregroundColor);
      textView.setTextColor(foregroundColor);
      setBackgroundColor(backgroundColor);
    }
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
    // Updating the field makes later press releases and setEnabled(true) restore this colour.
    foregroundColor = color;
    symbolView.setTextColor(color);
    textView.setTextColor(foregroundColor);
  }

  @Override
  public void setSymbol(Icon symbol) {
    // Stored for getSymbol; only the glyph is displayed, and a null symbol fails on the field
    // access.
    this.symbol = symbol;
    symbolView.setText(symbol.glyph);
  }

  @Override
  public void setText(String label) {
    textView.setText(label);
  }
}

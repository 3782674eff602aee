package app.ui;

import app.icons.Icon;

/**
 * A drawer item that pairs an icon with an optional label. Both the tile shown
 * in the overflow strip and the row shown in the list implement this interface.
 */
public interface SymbolView {
  /** Returns the default foreground color. */
  int getDefaultForeground();

  /** Returns the associated symbol. */
  Icon getSymbol();

  /** Returns stored metadata. */
  Object getTag();

  /** Enables or disables the item. */
  void setEnabled(boolean enabled);

  /** Updates the foreground color. */
  void setForeground(int color);

  /** Sets the displayed icon. */
  void setSymbol(Icon symbol);

  /** Sets the caption text. */
  void setText(String text);
}

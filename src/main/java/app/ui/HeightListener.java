package app.ui;

/**
 * Told the height the drawer now takes at the bottom of the screen.
 */
public interface HeightListener {
  /** Called with the new height in pixels. */
  void onHeightChanged(int heightInPx);
}

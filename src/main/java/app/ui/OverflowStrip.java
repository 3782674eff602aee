/*
 * Builds the bottom strip of the drawer: a right-aligned horizontal row of tiles, with a
 * fixed-width overflow button pinned to the right edge, both inside one clickable RelativeLayout.
 * A click on the button is forwarded to the registered OverflowListener, which SymbolPanel uses to
 * toggle the drawer. The widths of the tiles and the button come from the shared
 * SymbolPanel.keyWidth, so refreshLayout must run after that value changes. expand and collapse
 * switch the container between 72dp and 42dp, and both require layout params to have been assigned
 * through setLayoutParams first.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;

class OverflowStrip {
  /** Callback for overflow button toggle. */
  public interface OverflowListener {
    void onClick();
  }

  private final Context context;
  private final RelativeLayout container;
  private final LinearLayout tileRow;
  private final SymbolButton overflowButton;
  private OverflowListener listener;
  /**
   * Tracks the height state so setExpanded can skip redundant calls; it stays false when expand
   * refuses an empty row.
   */
  private boolean expanded = false;

  OverflowStrip(Context context) {
    this.context = context;

    container = new RelativeLayout(context);
    container.setClickable(true);
    container.setBackgroundColor(ThemeColors.getBackColor());

    RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // The right margin equals the button width, so the right-aligned tiles end exactly where the
    // overflow button begins.
    rowParams.setMargins(0, 0, SymbolPanel.keyWidth, 0);

    tileRow = new LinearLayout(context);
    tileRow.setOrientation(LinearLayout.HORIZONTAL);
    tileRow.setLayoutParams(rowParams);

    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    buttonParams.height = Dimens.dpToPx(context, 72);
    buttonParams.width = SymbolPanel.keyWidth;
    overflowButton = new SymbolButton(context);
    overflowButton.setSymbol(Icon.ThreePointsHori);
    overflowButton.setLayoutParams(buttonParams);
    overflowButton.setOnClickListener(view -> onOverflowClick(view));

    container.addView(tileRow);
    container.addView(overflowButton);
  }

  /**
   * Does nothing until a listener has been registered with setOverflowListener.
   */
  private void onOverflowClick(View view) {
    if (listener != null) {
      listener.onClick();
    }
  }

  void addTile(SymbolButton tile) {
    tileRow.addView(tile);
  }

  /**
   * Reapplies SymbolPanel.keyWidth to the button, to the row's right margin and to every existing
   * tile. Each setLayoutParams call with the same mutated object is what requests a new layout,
   * since changing the fields alone does not.
   */
  void refreshLayout() {
    overflowButton.getLayoutParams().width = SymbolPanel.keyWidth;
    overflowButton.setLayoutParams(overflowButton.getLayoutParams());
    ((RelativeLayout.LayoutParams) tileRow.getLayoutParams()).rightMargin = SymbolPanel.keyWidth;
    tileRow.setLayoutParams(tileRow.getLayoutParams());
    for (int i = 0; i < tileRow.getChildCount(); i++) {
      tileRow.getChildAt(i).getLayoutParams().width = SymbolPanel.keyWidth;
      tileRow.getChildAt(i).setLayoutParams(tileRow.getChildAt(i).getLayoutParams());
    }
  }

  /** Returns the strip view. */
  public View getView() {
    return container;
  }

  /** Resource id of the strip. */
  public int getViewId() {
    return container.getId();
  }

  /** Looks for a tile in the strip. */
  public SymbolView findTile(String tag) {
    // Linear scan by tag that returns the first matching tile, or null when no tile carries the
    // tag.
    for (int i = 0; i < tileRow.getChildCount(); i++) {
      if (tileRow.getChildAt(i).getTag().equals(tag)) {
        return (SymbolView) tileRow.getChildAt(i);
      }
    }
    return null;
  }

  /** Shrinks the strip back to its collapsed height. */
  public void collapse() {
    // The collapsed height matches the 42dp that SymbolPanel gives its root and this strip.
    this.container.getLayoutParams().height = Dimens.dpToPx(context, 42);
    this.container.setLayoutParams(this.container.getLayoutParams());
    expanded = false;
  }

  public void setViewId(int viewId) {
    this.container.setId(viewId);
  }

  /** Expands or collapses the strip. */
  public void setExpanded(boolean isExpanded) {
    // When asked to expand an empty row, neither branch runs and expanded stays false, so a later
    // call can try again.
    if (expanded == isExpanded) {
      return;
    }
    if (isExpanded && tileRow.getChildCount() > 0) {
      expand();
    } else if (!isExpanded) {
      collapse();
    }
  }

  public void setLayoutParams(ViewGroup.LayoutParams params) {
    this.container.setLayoutParams(params);
  }

  void setOverflowListener(OverflowListener listener) {
    this.listener = listener;
  }

  /** Raises the strip to its expanded height when it holds tiles. */
  public void expand() {
    // Refuses to grow an empty strip, so no bare 72dp bar appears.
    if (tileRow.getChildCount() == 0) {
      return;
    }
    this.container.getLayoutParams().height = Dimens.dpToPx(context, 72);
    this.container.setLayoutParams(this.container.getLayoutParams());
    expanded = true;
  }
}

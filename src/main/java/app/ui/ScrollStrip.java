/*
 * Holds the scrollable list of drawer rows: a vertical LinearLayout inside a ScrollView inside a
 * RelativeLayout whose height alone decides visibility. collapse sets that height to zero, and
 * expand sizes it to fit the rows up to four, leaving the ScrollView to scroll the rest. Both rely
 * on layout params having been given through setLayoutParams beforehand.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.core.Dimens;
import app.core.ThemeColors;

class ScrollStrip {
  private final RelativeLayout root;
  private final ScrollView scrollView;
  private final LinearLayout rowContainer;
  private boolean expanded = false;

  ScrollStrip(Context context) {
    root = new RelativeLayout(context);
    root.setClickable(true);
    root.setBackgroundColor(ThemeColors.getBackColorDark());

    FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    rowContainer = new LinearLayout(context);
    rowContainer.setOrientation(LinearLayout.VERTICAL);
    rowContainer.setLayoutParams(rowParams);

    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    scrollView = new ScrollView(context);
    scrollView.setLayoutParams(scrollParams);
    scrollView.addView(rowContainer);

    root.addView(scrollView);
  }

  /**
   * Mutates the existing params and reassigns them, so the new height triggers a layout pass.
   */
  private void setHeight(int height) {
    this.root.getLayoutParams().height = height;
    this.root.setLayoutParams(this.root.getLayoutParams());
  }

  void addRow(SymbolRow row) {
    rowContainer.addView(row);
  }

  /** Returns the strip view. */
  public View getView() {
    return root;
  }

  /** Looks for an item in the strip. */
  public SymbolView findItem(String tag) {
    // Returns the first row whose tag equals the argument, or null when none matches.
    for (int i = 0; i < rowContainer.getChildCount(); i++) {
      if (rowContainer.getChildAt(i).getTag().equals(tag)) {
        return (SymbolView) rowContainer.getChildAt(i);
      }
    }
    return null;
  }

  /** Hides the strip by shrinking it to zero height. */
  public void collapse() {
    // Zero height hides the strip while keeping its rows in place for the next expand.
    setHeight(0);
    expanded = false;
  }

  public void setExpanded(boolean isExpanded) {
    if (expanded == isExpanded) {
      return;
    }
    if (isExpanded && rowContainer.getChildCount() > 0) {
      expand();
    } else if (!isExpanded) {
      collapse();
    }
  }

  public void setLayoutParams(ViewGroup.LayoutParams params) {
    this.root.setLayoutParams(params);
  }

  /** Sizes the strip for the current number of rows, showing at most four. */
  public void expand() {
    if (rowContainer.getChildCount() == 0) {
      return;
    }
    // Starts each opening from the first row instead of the last scroll position.
    scrollView.scrollTo(0, 0);
    LinearLayout.LayoutParams child = (LinearLayout.LayoutParams) rowContainer.getChildAt(0)
        .getLayoutParams();
    // The first row's margins stand in for every row. With the 5dp top and bottom margins from
    // SymbolPanel.createRow, each row counts as 52dp.
    int rowHeight = Dimens.dpToPx(root.getContext(), 42) + child.bottomMargin
        + child.topMargin;
    int maxRows = 4;
    // Example: six rows give 4 × 52dp = 208dp and the other two scroll; two rows give 104dp.
    setHeight(
        rowContainer.getChildCount() > maxRows
            ? rowHeight * maxRows
            : rowHeight * rowContainer.getChildCount());
    expanded = true;
  }
}

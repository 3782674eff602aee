/*
 * Assembles the symbol drawer: a root RelativeLayout anchored to the bottom of its parent, holding
 * an OverflowStrip pinned to the bottom and a ScrollStrip placed above it at zero height. The
 * overflow button toggles expansion. Expanding stretches the root to the parent's measured height,
 * opens both strips and reports a height to the HeightListener; collapsing reverses this. Every
 * tile and row click goes through one shared listener to selectItem, which informs the
 * SymbolListener and closes the drawer. The static keyWidth, derived from screen width and column
 * count, sizes the overflow button and tiles, and refreshWidth and setColumns recompute it.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Dimens;
import app.icons.Icon;

/**
 * The symbol drawer with an always-visible overflow strip and a scrollable
 * secondary strip that appears when the overflow button opens.
 */
public class SymbolPanel {
  /**
   * Shared with OverflowStrip, which reads it at construction and in refreshLayout; the
   * constructor sets it before creating that strip. Being static, it takes the value from
   * whichever panel last constructed or resized.
   */
  static int keyWidth = 48;
  /** Columns shown on one row in the overflow strip. */
  private int columns = 4;
  private final Context context;
  private int screenWidth;
  private final RelativeLayout root;
  private final ScrollStrip scrollStrip;
  private final OverflowStrip overflowStrip;
  private SymbolListener listener;
  private HeightListener heightListener;
  private boolean expanded = false;
  /**
   * A single instance reused by every tile and row, so all selections reach onItemClick.
   */
  private final View.OnClickListener clickListener = view -> onItemClick(view);

  /** Builds the two-strip drawer. */
  public SymbolPanel(Context context) {
    this.context = context;
    // Example: a 1080px-wide screen with four columns gives keyWidth 1080 / 5 = 216px.
    this.screenWidth = context.getResources()
        .getDisplayMetrics().widthPixels;
    // One extra column is reserved for the overflow button.
    keyWidth = screenWidth / (columns + 1);

    RelativeLayout.LayoutParams paneParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    paneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    paneParams.height = Dimens.dpToPx(context, 42);
    root = new RelativeLayout(context);
    root.setLayoutParams(paneParams);
    root.setClickable(true);
    root.setOnTouchListener((view, event) -> onRootTouch(view, event));

    RelativeLayout.LayoutParams overflowParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    overflowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    overflowParams.height = Dimens.dpToPx(context, 42);
    overflowStrip = new OverflowStrip(context);
    overflowStrip.setLayoutParams(overflowParams);
    // The generated id is needed so the scroll strip can be placed ABOVE the overflow strip.
    overflowStrip.setViewId(View.generateViewId());
    overflowStrip.setOverflowListener(() -> toggleExpanded());
    root.addView(overflowStrip.getView());

    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    scrollParams.addRule(RelativeLayout.ABOVE, overflowStrip.getViewId());
    // Zero height keeps the list hidden until setExpanded opens it.
    scrollParams.height = 0;
    scrollStrip = new ScrollStrip(context);
    scrollStrip.setLayoutParams(scrollParams);
    root.addView(scrollStrip.getView());
  }

  private SymbolButton createTile(Icon symbol, String label, String tag) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.height = Dimens.dpToPx(context, 72);
    params.width = keyWidth;
    SymbolButton item = new SymbolButton(context);
    item.setTag(tag);
    item.setSymbol(symbol);
    item.setText(label);
    item.setLayoutParams(params);
    item.setOnClickListener(clickListener);
    return item;
  }

  private SymbolRow createRow(Icon symbol, String label, String tag) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, Dimens.dpToPx(context, 5), 0,
        Dimens.dpToPx(context, 5));
    SymbolRow item = new SymbolRow(context);
    item.setTag(tag);
    item.setSymbol(symbol);
    item.setText(label);
    item.setLayoutParams(params);
    item.setOnClickListener(clickListener);
    return item;
  }

  private void selectItem(SymbolView item) {
    if (item == null) {
      return;
    }
    if (listener != null) {
      // The tag given to addTile or addRow comes back as the symbol name. The drawer is closed
      // only when a listener is set.
      listener.onSymbolSelected(item, item.getTag().toString());
      setExpanded(false);
    }
  }

  private void notifyHeight(int heightInPx) {
    if (heightListener != null) {
      heightListener.onHeightChanged(heightInPx);
    }
  }

  private boolean onRootTouch(View v, MotionEvent e) {
    // A release on the root while expanded closes the drawer; returning false lets the event
    // continue to normal handling.
    if (e.getAction() == MotionEvent.ACTION_UP && expanded) {
      setExpanded(false);
    }
    return false;
  }

  private void toggleExpanded() {
    setExpanded(!expanded);
  }

  private void onItemClick(View view) {
    selectItem((SymbolView) view);
  }

  /** Adds a grid tile to the overflow strip. */
  public void addTile(Icon symbol, String label, String tag) {
    overflowStrip.addTile(createTile(symbol, label, tag));
  }

  /** Adds a list row to the scrollable strip. */
  public void addRow(Icon symbol, String label, String tag) {
    scrollStrip.addRow(createRow(symbol, label, tag));
  }

  /**
   * Recomputes keyWidth and resizes the overflow strip only when the display width has changed.
   * Scroll rows use MATCH_PARENT width and need no update.
   */
  public void refreshWidth() {
    if (screenWidth != context.getResources().getDisplayMetrics().widthPixels) {
      screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      keyWidth = context.getResources().getDisplayMetrics().widthPixels
          / (columns + 1);
      overflowStrip.refreshLayout();
    }
  }

  /** Returns the panel root view. */
  public View getView() {
    return root;
  }

  /** Collapsed height of the panel, or 0 when it is gone. */
  public int getVisibleHeight() {
    // Reports the 42dp collapsed height whether or not the drawer is expanded.
    if (root.getVisibility() == View.GONE) {
      return 0;
    }
    return Dimens.dpToPx(context, 42);
  }

  /** Looks for an item in either strip. */
  public SymbolView findItem(String tag) {
    // Tiles are searched first, so a tag used in both strips resolves to the tile.
    SymbolView item = overflowStrip.findTile(tag);
    if (item != null) {
      return item;
    }
    return scrollStrip.findItem(tag);
  }

  public boolean isExpanded() {
    return expanded;
  }

  /** Expands or collapses the secondary scrollable strip. */
  public void setExpanded(boolean expand) {
    if (this.expanded == expand) {
      return;
    }
    this.expanded = expand;
    // When expanded, the root takes the parent's measured height, so the parent must already be
    // attached and measured; when collapsed, it returns to 42dp.
    root.getLayoutParams().height = this.expanded
        ? ((ViewGroup) root.getParent()).getMeasuredHeight()
        : Dimens.dpToPx(context, 42);
    root.setLayoutParams(root.getLayoutParams());
    overflowStrip.setExpanded(this.expanded);
    scrollStrip.setExpanded(this.expanded);
    // The listener receives 72dp when expanded and 42dp when collapsed, matching the overflow
    // strip's heights rather than the root height set above.
    notifyHeight(Dimens.dpToPx(context, this.expanded ? 72 : 42));
  }

  /** Sets how many columns fit in the overflow strip. */
  public void setColumns(int count) {
    // Example: five columns on a 1080px screen give 1080 / 6 = 180px per key, which refreshLayout
    // applies to the button and every tile.
    if (columns != count) {
      columns = count;
      keyWidth = context.getResources().getDisplayMetrics().widthPixels
          / (columns + 1);
      overflowStrip.refreshLayout();
    }
  }

  /** Registers a selection listener. */
  public void setListener(SymbolListener listener) {
    this.listener = listener;
  }

  public void setHeightListener(HeightListener listener) {
    this.heightListener = listener;
  }
}

package app.ui;

/**
 * Given the item chosen and its tag as a string; the drawer has already been asked to collapse.
 */
public interface SymbolListener {
  /** Called when an item is chosen from the drawer. */
  void onSymbolSelected(SymbolView item, String symbolName);
}

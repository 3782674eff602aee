package app.state;

/**
 * Holds the view tag id used when a saved state owner is attached to a view.
 */
public abstract class ViewTagKeys {
  // View tag id under which the saved state owner is stored
  public static int tagKey = 2131230952;
}

package vellenix.client;

/** Clamps a stored aspect amount to the 0..100 range used for node sizes. */
public class NodeVisualSize {
  /**
   * Negative amounts become 0 and anything above 100 becomes 100.
   */
  public static int amount(int stored) {
    return Math.max(0, Math.min(100, stored));
  }

  private NodeVisualSize() {}
}

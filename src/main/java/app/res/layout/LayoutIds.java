package app.res.layout;

/**
 * View id resource.
 */
public final class LayoutIds {
  /**
   * This is a fixed id. It must match the id its resource was built with.
   */
  public static final int viewId = 0x7f09079d;
}

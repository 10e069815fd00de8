package app.resources.ids;

/**
 * Stores constant resource ids to be used in the code
 */
public final class MenuIds {
    /**
     * A compile-time int constant, so callers inline it; changing it means recompiling them.
     */
    public static final int menuId = 2130969563;
}

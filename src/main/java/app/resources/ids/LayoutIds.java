package app.resources.ids;

/**
 * Stores constant resource ids to be used in the code
 */
public final class LayoutIds {
    /**
     * A compile-time int constant, so callers inline it; changing it means recompiling them.
     */
    public static final int pageTransitionEffects = 2130903044;
}

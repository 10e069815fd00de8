package app.resources.ids;

/**
 * Stores constant resource ids to be used in the code
 */
public final class ColorIds {
    /**
     * Compile-time constants: callers inline these, so edits need those callers recompiled.
     */
    public static final int colorPrimary = 2131034114;

    public static final int colorSecondary = 2131034115;

    public static final int enableCrashHandler = 2131034127;
}

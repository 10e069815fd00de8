package app.resources.ids;

/**
 * Stores constant resource ids to be used in the code
 */
public final class DimenIds {
    /**
     * Compile-time constants: callers inline these, so edits need those callers recompiled.
     */
    public static final int dialogTheme = 2131820756;

    public static final int dimenPadding = 2131821126;
}

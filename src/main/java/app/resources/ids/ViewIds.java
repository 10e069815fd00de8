package app.resources.ids;

/**
 * Stores constant resource ids to be used in the code
 */
public final class ViewIds {
    /**
     * Compile-time constants: callers inline these, so edits need those callers recompiled.
     */
    public static final int pageSessionCapSeconds = 2131361801;

    public static final int viewButton = 2131361807;

    public static final int viewList = 2131361835;
}

/*
 * Holds two fixed integer resource IDs assigned in a static initializer.
 */
package app.resources;

public final class DrawableIds {

    public static final int thumbnailDrawable;
    public static final int iconDrawable;

    static {
        thumbnailDrawable = 2131099763;
        iconDrawable = 2131099764;
    }
}

/*
 * Holds one fixed integer resource ID assigned in a static initializer.
 */
package app.resources;

public final class LayoutIds {

    public static final int mainLayout;

    static {
        mainLayout = 2130968708;
    }
}

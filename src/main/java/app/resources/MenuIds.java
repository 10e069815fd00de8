/*
 * Holds one fixed integer resource ID assigned in a static initializer.
 */
package app.resources;

public final class MenuIds {

    public static final int optionsMenu;

    static {
        optionsMenu = 2131820751;
    }
}

/*
 * Fixed integer ids for two dimension resources, used by name.
 */
package app.res.ids;

/**
 * Dimension resource ids.
 */
public final class DimenIds {
    public static final int firstDimen = 0x7f07010d;
    public static final int secondDimen = 0x7f07010e;
}

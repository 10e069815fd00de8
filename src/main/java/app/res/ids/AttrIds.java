/*
 * Fixed integer ids for three attribute resources, used by constant name.
 */
package app.res.ids;

/**
 * Attribute resource ids.
 */
public final class AttrIds {
    public static final int firstAttr = 0x7f04002c;
    public static final int secondAttr = 0x7f0401e9;
    public static final int thirdAttr = 0x7f040290;
}

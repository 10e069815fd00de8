package app.color;

/**
 * Avatar colours: a fixed palette indexed by a number (a list position), so the same number always
 * gives the same colour. The shades are dark enough for white initials.
 */
public final class ColorPalette {

    private static final int[] COLORS = {
            0xFFD32F2F, 0xFFC2185B, 0xFF7B1FA2, 0xFF512DA8, 0xFF303F9F, 0xFF1976D2, 0xFF0288D1,
            0xFF00796B, 0xFF388E3C, 0xFFF57C00, 0xFFE64A19, 0xFF5D4037, 0xFF455A64};

    /** The conversation rows read the palette through this instance. */
    public static final ColorPalette generator = new ColorPalette();

    private ColorPalette() {
    }

    public int colorFor(int key) {
        return ColorGenerator.colorFor(key);
    }

    public static final class ColorGenerator {
        private ColorGenerator() {
        }

        public static int colorFor(int key) {
            return COLORS[Math.abs(key % COLORS.length)];
        }
    }
}

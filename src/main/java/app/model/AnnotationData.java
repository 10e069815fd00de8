/*
 * Holds one annotation's data in nested Rect, Options, Properties and Style objects. None of these
 * classes has setters, so the shown code only reads values that whatever builds the object fills
 * in.
 */
package app.model;

/**
 * One annotation of a book page, as the book's data describes it: its type ("Weblink", "Video",
 * "Review" ...), where it sits (frame, in page points), the value it links to, and how it looks.
 */
public class AnnotationData {
    private String type;
    private String linkValue;
    private String fileName;
    private String comment;
    /**
     * Defaults to 1 (fully opaque) when no value is filled in.
     */
    private float opacity = 1f;
    /**
     * The nested objects start as empty instances, so a chain such as getFrame().getX() on a new
     * object returns 0 rather than throwing.
     */
    private Rect frame = new Rect();
    private Rect bounds = new Rect();
    private Options options = new Options();
    private Properties properties = new Properties();

    public String getType() {
        return type;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public String getFileName() {
        return fileName;
    }

    public String getComment() {
        return comment;
    }

    public float getOpacity() {
        return opacity;
    }

    public Rect getFrame() {
        return frame;
    }

    public Rect getBounds() {
        return bounds;
    }

    public Options getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public static class Rect {
        /**
         * All four values default to 0 until filled in.
         */
        private float x, y, width, height;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    public static class Options {
        /**
         * Defaults to false.
         */
        private boolean customSize;

        public boolean hasCustomSize() {
            return customSize;
        }
    }

    public static class Properties {
        private String text;
        private boolean highlight;
        /**
         * Pre-created so that getStyle().getColor() returns null instead of throwing when no style
         * is given.
         */
        private Style style = new Style();

        public String getText() {
            return text;
        }

        public boolean isHighlight() {
            return highlight;
        }

        public Style getStyle() {
            return style;
        }
    }

    public static class Style {
        private String color;

        public String getColor() {
            return color;
        }
    }
}

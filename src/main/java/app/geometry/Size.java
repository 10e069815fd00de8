/*
 * Immutable width and height pair with value equality, a hash derived from both dimensions, and a
 * "WxH" string form such as "640x480".
 */
package app.geometry;

public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof Size)) {
            return false;
        } else {
            Size size = (Size) other;
            return this.width == size.width && this.height == size.height;
        }
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits and XORed with height, so swapped dimensions usually hash
        // differently; for example, width 1 and height 2 give 65536 ^ 2 = 65538.
        return this.height ^ ((this.width << (Integer.SIZE / 2)) | (this.width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}

/*
 * Ask an ordered list of image header parsers for an orientation or an image type, returning the
 * first definite answer. A null input returns the "unknown" value without consulting any parser.
 * The stream variants mark the stream once and reset it after each parser, so every parser reads
 * from the same start. A stream that cannot mark is first wrapped in a
 * RecyclableBufferedInputStream drawing on the given pool. The buffer variant hands the same
 * buffer to each parser in turn.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 {

    /**
     * Mark read limit of 5 × 1024 × 1024 = 5,242,880 bytes; under InputStream's contract, a parser
     * that reads past it may invalidate the mark, and reset can then throw IOException.
     */
    private static final int MARK_POSITION = 5 * 1024 * 1024;

    /**
     * Returns the orientation reported by the first parser that knows it, or -1.
     */
    public static int a(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        // Wrapping gives mark/reset support to streams that lack it; the local variable then
        // refers to the wrapper, not the caller's stream.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // One mark before the loop; every reset returns to this same position.
        is.mark(MARK_POSITION);
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            final int orientation;
            try {
                orientation = parser.getOrientation(is, byteArrayPool);
            } finally {
                is.reset();
            }

            // Order decides the result: with parsers returning -1 and then 6, the answer is 6 and
            // later parsers are never asked.
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Returns the image type reported by the first parser that recognizes the stream.
     */
    public static ImageHeaderParser.ImageType b(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        is.mark(MARK_POSITION);
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            final ImageHeaderParser.ImageType type;
            try {
                type = parser.getType(is);
            } finally {
                is.reset();
            }

            // UNKNOWN means "try the next parser"; the first other type wins.
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Returns the image type reported by the first parser that recognizes the buffer.
     */
    public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // No mark or reset here; each parser is given the same buffer object.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser.ImageType type = parsers.get(i).getType(byteBuffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}

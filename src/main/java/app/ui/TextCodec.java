package app.ui;

import android.util.Base64;

/**
 * Base64 text for binary data (encrypted question texts at rest, the encrypted score upload), on
 * one line.
 */
public class TextCodec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}

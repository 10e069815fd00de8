package app.ui;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS7 padding; decrypt needs the same key and IV strings that encrypt used.
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, String key , String iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Both strings are forced to 16 characters, so any longer ones share the same first 16.
        key = padKey(key);
        iv = padKey(iv);
        // getBytes uses the default charset; only single-byte characters give the 16 bytes the key
        // and IV need, else init throws.
        SecretKeySpec k = new SecretKeySpec(key.getBytes(), "AES");
        byte[] ivv = iv.getBytes();
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, k, ivSpec);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key , String iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        key = padKey(key);
        iv = padKey(iv);
        SecretKeySpec k = new SecretKeySpec(key.getBytes(), "AES");
        byte[] ivv = iv.getBytes();
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, k, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * Right-pads with '0' or cuts to exactly 16 characters, e.g. "abc" becomes "abc0000000000000".
     * A null key throws.
     */
    public static String padKey(String key) {
        int key_len = 16;
        StringBuilder builder = new StringBuilder(key);
        if (builder.length() < key_len) {
            while (builder.length() < key_len) {
                builder.append("0");
            }
            key = builder.toString();
        } else if (builder.length() > key_len) {
            key = builder.substring(0, key_len);
        } else {
            key = builder.toString();
        }
        return key;
    }
}

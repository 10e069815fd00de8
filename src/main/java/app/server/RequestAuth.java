package app.server;

import android.content.Context;

import app.ui.AesCipher;
import app.ui.AppUtils;

/**
 * The key a content request is unlocked with: the file's unblock key from the licence database,
 * with the IV of the user's product; protected content is AES (app.ui.AesCipher) under both.
 */
public class RequestAuth {

	final String key;
	final Context context;

	public RequestAuth(String key, Context context) {
		this.key = key;
		this.context = context;
	}

	byte[] decrypt(byte[] data) throws Exception {
		return AesCipher.decrypt(data, key, AppUtils.getDecryptionIv(context));
	}
}

package iconfont;

import android.util.Log;

class IconNameFixer {

	static boolean hasEnabledState(int[] stateSet) {
		for (int state : stateSet) {
			if (state == android.R.attr.state_enabled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces every "{fa...}" placeholder with its inner name, with dashes
	 * turned into underscores, as long as one is found.
	 * 
	 * @param buffer
	 *            StringBuilder to process
	 * @return the processed StringBuilder; unchanged if no placeholder found
	 */

	public static StringBuilder replaceIconNames(StringBuilder buffer) {
		// For example, "{fa-home}" gives word "fa_home", and the call repeats on the rest of the
		// buffer until no "{fa" remains.
		final int begin = buffer.indexOf("{fa");
		if (begin == -1)
			return buffer;

		final int close = buffer.indexOf("}", begin);
		if (close == -1)
			return buffer;
		final int end = close + 1;

		String word = buffer.substring(begin + 1, end - 1);


		word = word.replaceAll("-", "_");
		try {
			buffer = buffer.replace(begin, end, word);
			return replaceIconNames(buffer);
		} catch (IllegalArgumentException e) {
			Log.w(FontApplier.tag,"Wrong icon name: " + word);
			return buffer;
		}
	}
}

package util;

/**
 * Codes for the licence manager: a product code built from its parts joined by dashes, and
 * device identifiers fitted to a fixed size (size G, 16 characters, the length of an Android ID;
 * size H, 20 characters, for a hardware serial), right-padded with '0' or cut.
 */
public final class CodeFormatter {

	public enum Category { A }

	private static final int SIZE_G = 16;
	private static final int SIZE_H = 20;

	/** The parts joined by dashes, e.g. "A-P01-RA-U01-0123abcd". */
	public static String buildCode(String category, String productCode, String label, String upcCode, String deviceId) {
		return category + "-" + productCode + "-" + label + "-" + upcCode + "-" + deviceId;
	}

	public static String removeDashes(String text) {
		return text.replace("-", "");
	}

	public static String fitToSizeG(String text) {
		return fitToSize(text, SIZE_G);
	}

	public static String fitToSizeH(String text) {
		return fitToSize(text, SIZE_H);
	}

	/** A null or empty text stays as it is: there is no identifier to fit. */
	private static String fitToSize(String text, int size) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text);
		while (sb.length() < size) {
			sb.append('0');
		}
		return sb.substring(0, size);
	}
}

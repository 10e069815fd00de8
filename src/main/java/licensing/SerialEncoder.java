package licensing;

/**
 * This class is used to encode the device serial number.
 * 
 */

public final class SerialEncoder {
	public enum CodeType { HW, SW }
	static final int[] hwLetterShifts = new int[] { 19, 3, 7, 11, 8, 13,
			12, 6, 20, 4, 16, 9, 5, 15, 2, 14, 18, 10, 17, 1 };
	static final int[] hwSymbolShifts = new int[] { 2, 5, 6, 3, 4, 1 };
	static final int[] hwNumberShifts = new int[] { 10, 8, 6, 1, 7, 5, 3, 4,
			9, 2 };

	static final int[] swLetterShifts = new int[] { 18, 3, 10, 20, 4, 9, 5,
			17, 11, 8, 13, 12, 6, 15, 1, 19, 16, 7, 2, 14 };
	static final int[] swSymbolShifts = new int[] { 6, 1, 5, 2, 4, 3 };
	static final int[] swNumberShifts = new int[] { 5, 4, 3, 2, 9, 10, 6, 8,
			7, 4, 1 };
	

	/**
	 * Encode the device serial number. Use different algorithms depend on TypeCode used as key.
	 * 
	 * @param str - Device serial number string to encode.
	 * @param typeCode - Either SW or HW.
	 * @return String - Encoded device serial number, or an empty string for an unknown type code.
	 */
	public static String encodeSerial(String str, String typeCode) {
		String retStr = "";
		int circShiftLetters, circShiftAlphanum, circShiftNumbers;
		String letters = "";
		String alphanums = "";
		int[] letterShifts = new int[] {};
		int[] alphanumsShifts = new int[] {};
		int[] numberShifts = new int[] {};

		fn: {
			
			if (CodeType.HW.toString().equals(typeCode.toUpperCase())) {
				letters = "abdefgijklnopqstuvxy";
				alphanums = "chmrwz";
				letterShifts = hwLetterShifts;
				alphanumsShifts = hwSymbolShifts;
				numberShifts = hwNumberShifts;
			}  else if (CodeType.SW.toString().equals(typeCode.toUpperCase())) {
				letters = "acdefhijklopqrstvwxz";// total of 20 letters
				alphanums = "bgmnuy"; // total of 6 alphanums
				letterShifts = swLetterShifts;
				alphanumsShifts = swSymbolShifts;
				numberShifts = swNumberShifts;
			} else {
				break fn;
			}
			
			char[] encoded = new char[str.length()];
			
			circShiftLetters = (str.length() - 1) % letters.length();
			circShiftAlphanum = (str.length() - 1) % alphanums.length();
			// only the first ten number shifts are used
			circShiftNumbers = (str.length() - 1) % 10;

			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i); //retrieve each character from given string

				int alphanumIdx = alphanums.indexOf(ch); 
				if (alphanumIdx > -1) { //lower alphanumeric
					int shiftAmt = alphanumsShifts[
					                    (i + circShiftAlphanum) % alphanumsShifts.length];
					int newIndx = alphanumIdx + shiftAmt;
					
					if (newIndx > alphanums.length() - 1) {
						newIndx = newIndx - alphanums.length();
					}
					
					encoded[i] = alphanums.charAt(newIndx);
					continue;
				} 
				
				int letterIdx = letters.indexOf(ch); 
				if (letterIdx > -1) { //lower letter
					int shiftAmt = letterShifts[
					                    (i + circShiftLetters) % letterShifts.length];
					int newIndx = letterIdx + shiftAmt;
					
					if (newIndx > letters.length() - 1) {
						newIndx = newIndx - letters.length();
					}
					
					encoded[i] = letters.charAt(newIndx);
					continue;
				} 
				
				alphanumIdx = alphanums.toUpperCase().indexOf(ch); 
				if (alphanumIdx > -1) { //upper alphanumeric
					int shiftAmt = alphanumsShifts[
					                    (i + circShiftAlphanum) % alphanumsShifts.length];
					int newIndx = alphanumIdx + shiftAmt;
					
					if (newIndx > alphanums.length() - 1) {
						newIndx = newIndx - alphanums.length();
					}
					
					encoded[i] = alphanums.toUpperCase().charAt(newIndx);
					continue;
				} 
				
				letterIdx = letters.toUpperCase().indexOf(ch); 
				if (letterIdx > -1) { //upper letter
					int shiftAmt = letterShifts[
					                    (i + circShiftLetters) % letterShifts.length];
					int newIndx = letterIdx + shiftAmt;
					
					if (newIndx > letters.length() - 1) {
						newIndx = newIndx - letters.length();
					}
					
					encoded[i] = letters.toUpperCase().charAt(newIndx);
					continue;
				} 
				 
				if (ch >= '0' && ch <= '9') { //number
					int shiftAmt = numberShifts[
					                    (i + circShiftNumbers) % 10];
					int newIdx = ch + shiftAmt;
					
					if (newIdx > '9') {
						newIdx -= 10;
					}
										
					encoded[i] = (char) newIdx;
					continue;
				} 
				
				encoded[i] = ch;
			}

			retStr = new String(encoded);
		}
		return retStr;
	}

}

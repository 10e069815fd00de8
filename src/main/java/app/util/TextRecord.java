/*
 * Fifteen public string slots, text1 to text15, all null until set. Each slot has a setter and can
 * also be written directly. Only text2 and text11 have getters, so the rest can only be read by
 * field access. The class gives no meaning to any slot, so callers must agree on which position
 * holds what.
 */
package app.util;

public class TextRecord {

	public String text1;
	public String text2;
	public String text3;
	public String text4;
	public String text5;
	public String text6;
	public String text7;
	public String text8;
	public String text9;
	public String text10;
	public String text11;
	public String text12;
	public String text13;
	public String text14;
	public String text15;

	/**
	 * Returns the field as it stands; a direct write to text2 is seen here, since no copy is kept.
	 */
	public String getText2() {
		return text2;
	}

	public String getText11() {
		return text11;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public void setText6(String text6) {
		this.text6 = text6;
	}

	public void setText5(String text5) {
		this.text5 = text5;
	}

	public void setText10(String text10) {
		this.text10 = text10;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public void setText9(String text9) {
		this.text9 = text9;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public void setText8(String text8) {
		this.text8 = text8;
	}

	public void setText11(String text11) {
		this.text11 = text11;
	}

	public void setText12(String text12) {
		this.text12 = text12;
	}

	public void setText13(String text13) {
		this.text13 = text13;
	}

	public void setText14(String text14) {
		this.text14 = text14;
	}

	public void setText15(String text15) {
		this.text15 = text15;
	}

	public void setText7(String text7) {
		this.text7 = text7;
	}

	public void setText4(String text4) {
		this.text4 = text4;
	}

}

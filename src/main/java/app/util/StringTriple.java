/*
 * Three public string fields with setters. They can also be read or written directly, and all
 * start null.
 */
package app.util;

public class StringTriple {
	public String first;
	public String second;
	public String third;

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }
}

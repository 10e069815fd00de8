package com.turingtechnologies.materialscrollbar;

/**
 * Stand-in for a part of the MaterialScrollBar library (not served), under the name its callers
 * use: an adapter that tells the scroll bar its own row geometry. i(rowHeight) is called first;
 * f() is the list's full height, c(position) a row's top, h(fraction) the row at a scroll fraction.
 */
public interface e_2 {
    void i(int rowHeight);

    int f();

    int c(int position);

    int h(float fraction);
}

package com.turingtechnologies.materialscrollbar;

/**
 * Stand-in for a part of the MaterialScrollBar library (not served), under the name its callers
 * use: extra padding (a() top, g() bottom, in pixels) and whether a row starts a new section.
 */
public interface d_2 {
    int a();

    int g();

    boolean b(int position);
}

package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's view-port state (the library is not served). It is handed to
 * value formatters; the stand-in chart keeps no zoom or offsets, so it holds nothing.
 */
public class ViewPortHandler {
}

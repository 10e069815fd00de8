package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's axis (the library is not served). It is handed to axis value
 * formatters; the stand-in draws only pie charts, which have no axes, so it holds nothing.
 */
public class AxisBase {
}

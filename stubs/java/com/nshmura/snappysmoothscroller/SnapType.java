package com.nshmura.snappysmoothscroller;

/**
 * Stand-in for the snappy smooth scroller library (not served): where the target item comes to
 * rest in the list.
 */
public enum SnapType {
    START, CENTER, END
}

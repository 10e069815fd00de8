package com.artifex.mupdfdemo;

/**
 * Stand-in for MuPDF's tap result (MuPDF is not served): what a tap on a page landed on.
 */
public enum Hit {
    Nothing, Widget, Annotation
}

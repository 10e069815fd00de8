package com.artifex.mupdfdemo;

/**
 * Stand-in for MuPDF's table-of-contents state (MuPDF is not served): the outline kept for the
 * open document, dropped when another opens.
 */
public class OutlineActivityData {
    private static OutlineActivityData sData;

    public static void set(OutlineActivityData data) {
        sData = data;
    }
}

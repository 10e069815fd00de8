package com.artifex.mupdfdemo;

/**
 * Stand-in for MuPDF's text-search state (MuPDF is not served): the last search result, dropped
 * when another document opens.
 */
public class SearchTaskResult {
    private static SearchTaskResult sResult;

    public static void set(SearchTaskResult result) {
        sResult = result;
    }
}

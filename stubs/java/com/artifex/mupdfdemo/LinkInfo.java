package com.artifex.mupdfdemo;

/**
 * Stand-in for MuPDF's page link (MuPDF is not served). The stand-in core finds no links, so
 * nothing here is read.
 */
public class LinkInfo {
}

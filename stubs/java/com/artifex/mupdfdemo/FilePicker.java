package com.artifex.mupdfdemo;

/**
 * Stand-in for MuPDF's file picker (MuPDF is not served): the stand-in pages hold no file
 * fields, so nothing asks a host to pick a file.
 */
public class FilePicker {

    /** A host that can pick a file for a picker. */
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}

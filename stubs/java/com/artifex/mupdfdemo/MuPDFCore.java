package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for MuPDF's document core (MuPDF and its native library are not served). It reads the
 * PDF's page objects to count pages, treats an encrypted PDF as unopenable (it cannot check a
 * password), finds no links, and draws a page with Android's PdfRenderer where the platform can,
 * else as a blank sheet with its number.
 */
public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final File mFile;
    private final boolean mEncrypted;
    private final int mPageCount;

    public MuPDFCore(Context context, String path) throws IOException {
        this(new File(path), Files.readAllBytes(new File(path).toPath()));
    }

    public MuPDFCore(Context context, byte[] buffer, String magic) {
        this(null, buffer);
    }

    private MuPDFCore(File file, byte[] content) {
        mFile = file;
        String text = new String(content, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IllegalArgumentException("Not a PDF document");
        }
        mEncrypted = text.contains("/Encrypt");
        int count = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            count++;
        }
        mPageCount = count;
    }

    public boolean needsPassword() {
        return mEncrypted;
    }

    /** The stand-in cannot decrypt, so no password opens an encrypted document. */
    public boolean authenticatePassword(String password) {
        return !mEncrypted;
    }

    public int countPages() {
        return mEncrypted ? 0 : mPageCount;
    }

    public LinkInfo[] getPageLinks(int page) {
        return new LinkInfo[0];
    }

    /** Draws page (0-based) to fill the bitmap. */
    public void drawPage(Bitmap bitmap, int page) {
        bitmap.eraseColor(Color.WHITE);
        if (mFile != null) {
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY));
                 PdfRenderer.Page pdfPage = renderer.openPage(page)) {
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return;
            } catch (Throwable e) {
                // No platform renderer here: the page stays a blank sheet with its number.
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(bitmap.getHeight() / 20f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(bitmap).drawText(String.valueOf(page + 1), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
    }
}

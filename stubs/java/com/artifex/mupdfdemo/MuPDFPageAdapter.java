package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Stand-in for MuPDF's page adapter (MuPDF is not served): one view a page, the page drawn by
 * the core into a bitmap of A4 proportions as wide as the list.
 */
public class MuPDFPageAdapter extends BaseAdapter {
    private static final int WIDTH = 840;
    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    public int getCount() {
        return mCore.countPages();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView page = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        page.setAdjustViewBounds(true);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH * 842 / 595, Bitmap.Config.ARGB_8888);
        mCore.drawPage(bitmap, position);
        page.setImageBitmap(bitmap);
        return page;
    }
}

package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for a part of the MaterialScrollBar library (not served), under the name its callers
 * use: the indicator bubble shown beside the scroll bar's thumb while it is dragged, with the
 * text the list's adapter gives for the row at the thumb (b_2.d_2.e, else the row number).
 */
public class a_2 {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public a_2(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws the bubble with its right edge at right, centred on centerY. */
    void draw(Canvas canvas, String text, float right, float centerY) {
        float size = 48 * density;
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(new RectF(right - size, centerY - size / 2, right, centerY + size / 2), size / 2, size / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, right - size / 2, centerY - (paint.ascent() + paint.descent()) / 2, paint);
    }
}

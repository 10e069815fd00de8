package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one fixed string in dark gray, 30px, anti-aliased.
 */
public class TextDrawable extends Drawable {

    public TextDrawable(String text) {

        this.text = text;

        this.paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(30f);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void draw(Canvas canvas) {
        // The text starts at x 0 with its baseline at y 6; the drawable's bounds are not used.
        canvas.drawText(text, 0, 6f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent, since only the glyph pixels are painted.
        return PixelFormat.TRANSLUCENT;
    }

    private final String text;
    private final Paint paint;
}

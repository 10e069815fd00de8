/*
 * The constructor fixes the badge colour from the style and sets a white glyph in the icon-font
 * typeface. draw sizes both the badge and the glyph from the current bounds each time it runs.
 */
package iconfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import linkstyle.LinkDrawableStyle;
import res.StringRes;

/**
 * A link's icon: a round badge in the style's colour with the glyph of the app's icon font.
 */
public class LinkDrawable extends Drawable {
    private final Paint mBadge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGlyph = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;

    public LinkDrawable(Context context, LinkDrawableStyle style, String glyph) {
        mText = glyph;
        mBadge.setColor(style.color);
        mGlyph.setColor(Color.WHITE);
        mGlyph.setTextAlign(Paint.Align.CENTER);
        mGlyph.setTypeface(TypefaceCache.loadTypeface(context, context.getString(StringRes.icon_font)));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The radius is half the shorter side, and the text size equals it; bounds of 48x40 give
        // radius 20 and text size 20.
        float radius = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, mBadge);
        mGlyph.setTextSize(radius);
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyph's height on the badge rather than its baseline.
        canvas.drawText(mText, b.exactCenterX(), b.exactCenterY() - (mGlyph.descent() + mGlyph.ascent()) / 2, mGlyph);
    }

    @Override
    public void setAlpha(int alpha) {
        mBadge.setAlpha(alpha);
        mGlyph.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the glyph takes the colour filter; the badge keeps its style colour.
        mGlyph.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

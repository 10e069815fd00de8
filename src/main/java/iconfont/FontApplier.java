/*
 * Applies an icon font to TextViews. Each view gets the typeface loaded through TypefaceCache and
 * has all-caps turned off. Its text is then rewritten by IconNameFixer, so "{fa...}" placeholders
 * become icon names. Styled text is converted to HTML and back so that its supported spans survive
 * the rewrite. The loaded typeface is kept in one static field shared by every call.
 */
package iconfont;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public final class FontApplier {

    public static final String tag = "b";
    private static Typeface typeface;

    public static final void applyFont(String fontPath, final TextView... views) {

        for (TextView view : views) {
            view.setTypeface(getTypeface(view.getContext(), fontPath));
            view.setAllCaps(false);
            view.setText(processIconText(view.getText()));
        }
    }

    public static CharSequence processIconText(CharSequence charSequence) {

        if (charSequence instanceof Spanned) {

            final Spanned spanned = (Spanned) charSequence;
            final String html = Html.toHtml(spanned);

            // The HTML round trip lets the placeholder search run over plain markup while bold,
            // italic and similar spans come back as spans.
            return Html.fromHtml(IconNameFixer.replaceIconNames(new StringBuilder(html)).toString());
        } else {

            String text = charSequence.toString();
            return IconNameFixer.replaceIconNames(new StringBuilder(text));
        }
    }

    public static final Typeface getTypeface(final Context context, final String fontPath) {
        // The first non-null typeface is reused for every later call, whatever fontPath is passed.
        // If a load returns null, the next call tries again.
        if (typeface == null) {
            typeface = TypefaceCache.loadTypeface(context, fontPath);
        }
        return typeface;
    }
}

/*
 * A text view that, when constructed, reads the bold font name from a string resource and sets the
 * typeface that TypefaceCache.loadTypeface returns for it.
 */
package lorritra;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import res.StringRes;

import app.ui.TypefaceCache;

public class OpenSansBoldTextView extends AppCompatTextView {
	public OpenSansBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String custom_font = context.getString(StringRes.font_open_sans_bold);
		Typeface tf = TypefaceCache.loadTypeface(context, custom_font);
		setTypeface(tf);
	}
}

/*
 * A text view that shows its text in an icon font. Outside layout preview it applies the font
 * named by a string resource via FontApplier, and each text passes through
 * FontApplier.processIconText before display.
 */
package lorritra;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import res.StringRes;

import iconfont.FontApplier;

public class IconTextView extends AppCompatTextView {

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIcons();
	}

	private void initIcons() {
		if (!isInEditMode()) {
			String iconFontName = getResources().getString(StringRes.icon_font);
			FontApplier.applyFont(iconFontName, this);
		} else {
			// Re-setting the current text sends it through the setText override below.
			setText(getText());
		}
	}

	public void setIconTypeFace(String relativePathToAsset) {
		FontApplier.applyFont(relativePathToAsset, this);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(FontApplier.processIconText(text), type);
	}
}

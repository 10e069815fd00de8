/*
 * A button that shows its text in an icon font. Outside layout preview it applies the font named
 * by a string resource through FontApplier, and every text it is given passes through
 * FontApplier.processIconText first.
 */
package lorritra;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import res.StringRes;

import iconfont.FontApplier;

public class IconButton extends AppCompatButton {
	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIcons();
	}

	private void initIcons() {
		if (!isInEditMode()) {
			String iconFontName = getResources().getString(StringRes.icon_font);
			FontApplier.applyFont(iconFontName, this);
		} else {
			// In preview only the current text is re-set, which runs it through the setText
			// override below.
			setText(getText());
		}

	}

	public void setIconTypeFace(String relativePathToAsset) {
		FontApplier.applyFont(relativePathToAsset, this);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		this.setAllCaps(false);
		super.setText(FontApplier.processIconText(text), type);
	}
}

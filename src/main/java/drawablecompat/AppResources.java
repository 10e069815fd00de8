/*
 * Provides two static resource lookups: color state lists come from ContextCompat, and drawables
 * come from the appcompat ResourceManagerInternal singleton, which is why the class suppresses the
 * RestrictedAPI lint check.
 */
package drawablecompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

@SuppressLint("RestrictedAPI")
public final class AppResources {

	public static ColorStateList getColorStateList(Context context, int id) {
		return ContextCompat.getColorStateList(context, id);
	}

	public static Drawable getDrawable(Context context, int id) {
		return ResourceManagerInternal.get().getDrawable(context, id);
	}
}

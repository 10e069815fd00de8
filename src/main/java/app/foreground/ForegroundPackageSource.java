package app.foreground;

import android.content.Context;

public interface ForegroundPackageSource {

	/**
	 * Returns null when no foreground package can be determined.
	 */
	public String getForegroundPackage(Context context);
}
